/*
 * Robolectric test of resetting a password with an SMS code. It requests a code for a registered
 * phone and reads that code from the stub server's store. It then submits a new password, its
 * confirmation and the code, and expects the screen to finish with a success toast. A login with
 * the old password must then fail and a login with the new one must succeed.
 */
package com.melmevio.waka.page.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.melmevio.waka.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    @Test
    public void aNewPasswordSetWithTheSmsCodeReplacesTheOldOne() {
        Host.settle(5000);
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class)
                        .putExtra("EXTRA_KEY_PHONE", "13800138000")).setup().get();
        screen.findViewById(R.id.forget_password_sms_code_button).performClick();
        Host.settle(5000);
        // Reads the code the server stored for this phone when the code button was pressed.
        String code = StubServer.get().store().smsCode("13800138000");

        ((EditText) screen.findViewById(R.id.forget_password_edittext)).setText("newpass88");
        ((EditText) screen.findViewById(R.id.forget_password_edittext_confirm)).setText("newpass88");
        ((EditText) screen.findViewById(R.id.forget_password_sms_code)).setText(code);
        screen.findViewById(R.id.forget_password_submit_button).performClick();
        Host.settle(5000);

        assertTrue(screen.isFinishing());
        assertEquals("修改成功", LoginActivityTest.latestToast());
        // LoginActivityTest.login reports success by whether its screen finished, so the old
        // password must now fail and the new one succeed.
        assertFalse(LoginActivityTest.login("13800138000", "waka123").isFinishing());
        assertTrue(LoginActivityTest.login("13800138000", "newpass88").isFinishing());
    }
}
