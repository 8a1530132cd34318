/*
 * Robolectric tests of the phone check screen that comes before login or registration. The next
 * helper enters a phone, presses next, settles, and returns the activity the screen started, or
 * null when none was started. A known phone leads to LoginActivity and an unknown one to
 * RegisterActivity, and each receives the phone under its own extra key. Numbers that are not
 * eleven digits starting with 1 are refused. When the screen was opened with a target activity and
 * bundle, a successful login result opens that target with the bundle's extras, then finishes with
 * RESULT_OK.
 */
package com.melmevio.waka.page.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.page.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.Host;

@RunWith(RobolectricTestRunner.class)
public class CheckPhoneActivityTest {

    /**
     * Settles first so the app's start-up work is done before the screen is built and set up.
     */
    private static CheckPhoneActivity open(Intent intent) {
        Host.settle(5000);
        return Robolectric.buildActivity(CheckPhoneActivity.class, intent).setup().get();
    }

    private static Intent next(CheckPhoneActivity screen, String phone) {
        ((EditText) screen.findViewById(R.id.check_phone_edittext)).setText(phone);
        screen.findViewById(R.id.check_phone_next_button).performClick();
        Host.settle(5000);
        // Returns null when the press started no activity, which the rejected-number case relies
        // on.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aRegisteredPhoneGoesToLoginANewOneToRegister() {
        CheckPhoneActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), CheckPhoneActivity.class));

        Intent login = next(screen, "13800138000");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login receives the phone under "phone", while registration receives it under
        // "EXTRA_KEY_PHONE".
        assertEquals("13800138000", login.getStringExtra("phone"));

        Intent register = next(screen, "13900139000");
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13900139000", register.getStringExtra("EXTRA_KEY_PHONE"));
    }

    @Test
    public void nextNeedsElevenDigitsStartingWithOne() {
        CheckPhoneActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), CheckPhoneActivity.class));
        EditText phone = screen.findViewById(R.id.check_phone_edittext);

        // Ten digits leave the next button disabled.
        phone.setText("1380013800");
        assertFalse(screen.findViewById(R.id.check_phone_next_button).isEnabled());

        // Eleven digits starting with 2 enable the button, but pressing it only shows the error
        // toast, so no activity starts and null comes back.
        assertEquals(null, next(screen, "23800138000"));
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterLoginItOpensTheTargetWithItsBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("push_extras_key", "{}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckPhoneActivity.class)
                .putExtra(BasicActivity.EXTRA_TARGET_ACTIVITY, MainActivity.class)
                .putExtra(BasicActivity.EXTRA_TARGET_ACTIVITY_BUNDLE, bundle);
        CheckPhoneActivity screen = open(intent);
        Intent login = next(screen, "13800138000");

        // Feeds the login's result back to the screen as if the login had succeeded.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, null);

        Intent target = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        // The bundle's entries arrive as extras on the target intent. The screen then finishes and
        // passes RESULT_OK on to its caller.
        assertEquals("{}", target.getStringExtra("push_extras_key"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
