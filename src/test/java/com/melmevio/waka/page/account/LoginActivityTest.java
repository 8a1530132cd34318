/*
 * Robolectric tests of the login screen, together with two helpers that the other tests share. The
 * login helper opens LoginActivity for a phone, enters the password, submits, and returns the
 * screen. Callers read success from isFinishing, and LoginActivityTest.login leaves the app with
 * that account stored. The latestToast helper returns the text of the latest toast, including
 * toasts that carry a custom view. The tests check that the right password stores a registered
 * account and the wrong one shows the server's message.
 */
package com.melmevio.waka.page.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.entities.model.account.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Settles before building the screen and again after submitting, so the login request and any
     * account storage are complete when it returns.
     */
    public static LoginActivity login(String phone, String password) {
        Host.settle(5000);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phone", phone)).setup().get();
        ((EditText) screen.findViewById(R.id.login_password_edittext)).setText(password);
        screen.findViewById(R.id.login_submit_button).performClick();
        Host.settle(5000);
        return screen;
    }

    public static String latestToast() {
        String text = ShadowToast.getTextOfLatestToast();
        // A toast built with a custom view has no plain text, so the text is read from that view's
        // toast_text field instead. The result is null when no toast was shown.
        if (text == null && ShadowToast.getLatestToast() != null) {
            text = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
        }
        return text;
    }

    @Test
    public void theRightPasswordStoresTheRegisteredAccountAndReturns() {
        LoginActivity screen = login("13800138000", "waka123");

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("登录成功", latestToast());
        AccountInfo account = AccountUtil.getAccountInfo(RuntimeEnvironment.getApplication());
        assertTrue(account.isRegister());
        assertEquals("13800138000", account.getPhone());
        assertEquals("小卡", account.getNickname());
        // The account the app reports and the one saved in preferences share the same token.
        AccountInfo stored = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getAccountInfo();
        assertEquals(account.getToken(), stored.getToken());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity screen = login("13800138000", "wrong-password");

        assertFalse(screen.isFinishing());
        assertEquals("手机号或密码错误", latestToast());
        // After a refused login the app still holds a guest account.
        assertFalse(AccountUtil.getAccountInfo(RuntimeEnvironment.getApplication()).isRegister());
    }
}
