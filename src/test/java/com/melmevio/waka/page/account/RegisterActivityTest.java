/*
 * Robolectric tests of registering a new phone with an SMS code. openWithCode opens
 * RegisterActivity for a phone that has no account and requests a code, which disables the code
 * button while its countdown runs. The submit helper fills both password fields and the code, and
 * asserts the submit button is enabled before pressing it. With the code the server stored, the
 * screen finishes with RESULT_OK, a registered account and a working login. With any other code it
 * stays open and the account remains a guest.
 */
package com.melmevio.waka.page.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.entities.model.account.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * A phone with no account, which the phone check screen sends to registration.
     */
    private static final String PHONE = "13900139000";

    private static RegisterActivity openWithCode() {
        Host.settle(5000);
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("EXTRA_KEY_PHONE", PHONE)).setup().get();
        TextView codeButton = screen.findViewById(R.id.register_sms_code_button);
        codeButton.performClick();
        Host.settle(5000);
        // The code button stays disabled while its countdown runs after a code was sent.
        assertFalse(codeButton.isEnabled());
        return screen;
    }

    private static void submit(RegisterActivity screen, String password, String code) {
        ((EditText) screen.findViewById(R.id.register_edittext)).setText(password);
        ((EditText) screen.findViewById(R.id.register_edittext_confirm)).setText(password);
        ((EditText) screen.findViewById(R.id.register_sms_code)).setText(code);
        assertTrue(screen.findViewById(R.id.register_submit_button).isEnabled());
        screen.findViewById(R.id.register_submit_button).performClick();
        Host.settle(5000);
    }

    @Test
    public void theCodeTheServerSentRegistersThePhone() throws InterruptedException {
        RegisterActivity screen = openWithCode();
        String code = StubServer.get().store().smsCode(PHONE);
        assertNotNull(code);
        TextView codeButton = screen.findViewById(R.id.register_sms_code_button);
        // The countdown depends on real time, so the loop sleeps and then runs the main looper. It
        // tries up to 30 times at 100 ms each, about 3 s in total, until the button text starts
        // with "58".
        for (int i = 0; i < 30 && !codeButton.getText().toString().startsWith("58"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("58秒后重新获取", codeButton.getText().toString());

        submit(screen, "abc12345", code);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        AccountInfo account = AccountUtil.getAccountInfo(RuntimeEnvironment.getApplication());
        assertTrue(account.isRegister());
        assertEquals(PHONE, account.getPhone());
        assertEquals("注册成功", LoginActivityTest.latestToast());
        assertTrue(LoginActivityTest.login(PHONE, "abc12345").isFinishing());
    }

    @Test
    public void aWrongCodeIsRefused() {
        RegisterActivity screen = openWithCode();
        // Picks a code guaranteed to differ from the real one: "111111" if the server sent
        // "000000", otherwise "000000".
        String wrong = "000000".equals(StubServer.get().store().smsCode(PHONE)) ? "111111" : "000000";

        submit(screen, "abc12345", wrong);

        assertFalse(screen.isFinishing());
        assertEquals("验证码错误", LoginActivityTest.latestToast());
        assertFalse(AccountUtil.getAccountInfo(RuntimeEnvironment.getApplication()).isRegister());
    }
}
