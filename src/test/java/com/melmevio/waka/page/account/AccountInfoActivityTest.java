/*
 * Robolectric tests of the account info screen for a registered user, who is logged in and shown
 * the screen before each test. Renaming goes through a single edit button, pressed once to edit
 * and once to submit. A new nickname must reach the server's store, and the app must keep both the
 * nickname and the new token the server returns. An empty nickname is refused without a request.
 * Logging out finishes the screen and leaves a fresh guest account that the server knows.
 */
package com.melmevio.waka.page.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.entities.model.account.AccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.host.Host;
import stub.server.Store;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {
    /**
     * A new screen is built for each test by the setup method, after the login.
     */
    private AccountInfoActivity screen;

    @Before
    public void registeredUserOpensAccountInfo() {
        LoginActivityTest.login("13800138000", "waka123");
        screen = Robolectric.buildActivity(AccountInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class)).setup().get();
    }

    private void submitNickname(String nickname) {
        // The first press opens the nickname field for editing, and the second press submits the
        // text entered between them.
        screen.findViewById(R.id.account_info_edit_button).performClick();
        ((EditText) screen.findViewById(R.id.account_info_nickname_edit)).setText(nickname);
        screen.findViewById(R.id.account_info_edit_button).performClick();
        Host.settle(5000);
    }

    @Test
    public void aNewNicknameIsKeptByTheServerAndShownWithTheTokenItReturns() {
        // The user name shows the phone with its middle four digits masked: 13800138000 becomes
        // 138****8000.
        assertEquals("138****8000", ((TextView) screen.findViewById(R.id.account_info_user_name)).getText().toString());
        String oldToken = AccountUtil.getToken(RuntimeEnvironment.getApplication());

        submitNickname("卡神");

        Store.User user = StubServer.get().store().registeredUser("13800138000");
        assertEquals("卡神", user.nickname);
        AccountInfo account = AccountUtil.getAccountInfo(RuntimeEnvironment.getApplication());
        assertEquals("卡神", account.getNickname());
        // The server gives the user a new token on rename, and the app must store that token
        // rather than keep the old one.
        assertEquals(user.token, account.getToken());
        assertNotEquals(oldToken, account.getToken());
        assertEquals("卡神", ((EditText) screen.findViewById(R.id.account_info_nickname_edit)).getText().toString());
        // After a save, the field shows the new nickname and is no longer editable.
        assertFalse(screen.findViewById(R.id.account_info_nickname_edit).isEnabled());
    }

    @Test
    public void anEmptyNicknameIsNotSent() {
        int requests = StubServer.get().requests().size();

        submitNickname("");

        assertEquals("请输入新昵称", ShadowToast.getTextOfLatestToast());
        // An equal request count proves the empty nickname never left the app.
        assertEquals(requests, StubServer.get().requests().size());
    }

    @Test
    public void logOutReturnsToAGuestAccount() {
        screen.findViewById(R.id.account_info_logout_btn).performClick();
        Host.settle(5000);

        assertTrue(screen.isFinishing());
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        AccountInfo account = AccountUtil.getAccountInfo(RuntimeEnvironment.getApplication());
        assertFalse(account.isRegister());
        List<JsonObject> requests = StubServer.get().requests();
        // a guest login, then the push bind for the guest
        assertEquals("api/v1/guest", requests.get(requests.size() - 2).get("path").getAsString());
        assertEquals("api/v1/push/bind", requests.get(requests.size() - 1).get("path").getAsString());
        // The guest token the app now holds belongs to a user in the server's store.
        assertEquals(account.getToken(), StubServer.get().store().userByToken(account.getToken()).token);
    }
}
