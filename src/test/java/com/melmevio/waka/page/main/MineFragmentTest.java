/*
 * Drives the main screen's Mine tab under Robolectric and checks what it shows and which Activity
 * each entry starts. It covers a guest, a user logged in through LoginActivityTest.login, and
 * AppConfig.devMode turned on. Each test records a launch, then starts the launcher Activity
 * through Host, clicks the tab and settles before it reads any view. Clicks are checked by popping
 * the next started Intent from the shadow Application, so each assertion sees the Activity its own
 * click asked for.
 */
package com.melmevio.waka.page.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.page.DebugActivity;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.page.account.LoginActivityTest;
import com.melmevio.waka.page.calendar.MineCalendarActivity;
import com.melmevio.waka.page.mine.FeedbackActivity;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MineFragmentTest {

    /**
     * Runs before each test, so every launch below starts with one launch of the current version
     * code already counted in the preferences.
     */
    @Before
    public void laterLaunch() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        Host.settle(5000);
    }

    private static Activity mineTab() {
        Activity main = Host.run(Host.launcher());
        // The tab's views are read right after this, so the click is followed by a settle that
        // lets the tab load before any view is looked up.
        main.findViewById(R.id.main_tab_3).performClick();
        Host.settle(5000);
        return main;
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns the class name of the Activity that a click on the view with this id started.
     * getNextStartedActivity removes that Intent from the queue; if nothing was started it returns
     * null, and the call then fails with a NullPointerException.
     */
    private static String opened(Activity main, int id) {
        main.findViewById(id).performClick();
        Host.settle(2000);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void aGuestSeesTheLoginPromptThatOpensCheckPhone() {
        Activity main = mineTab();

        assertEquals("请登录", text(main, R.id.fragment_mine_user_name));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_mine_card_text).getVisibility());
        assertEquals(CheckPhoneActivity.class.getName(), opened(main, R.id.fragment_mine_user_name));
        // The debug entry stays hidden here because AppConfig.devMode is set to true only in
        // theDebugItemShowsOnlyInDevMode.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_mine_item_debug).getVisibility());
    }

    @Test
    public void aRegisteredUserSeesTheCountsTheServerHolds() {
        LoginActivityTest.login("13800138000", "waka123");

        Activity main = mineTab();

        assertEquals("小卡", text(main, R.id.fragment_mine_user_name));
        assertEquals("2张", text(main, R.id.fragment_mine_card_text));
        // the seed gives 小卡 three alarms, two of them still to come
        assertEquals("2项日程", text(main, R.id.fragment_mine_calendar_text));
        assertEquals("120个", text(main, R.id.fragment_mine_point_text));
        assertEquals(MineCalendarActivity.class.getName(), opened(main, R.id.fragment_mine_calendar_layout));
        assertEquals(FeedbackActivity.class.getName(), opened(main, R.id.fragment_mine_item_feedback));
        // The About entry is clicked directly rather than through opened(), because the whole
        // Intent is needed to check its EXTRA_URL extra as well as its class.
        main.findViewById(R.id.fragment_mine_item_about).performClick();
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(AppConfig.aboutUrl, about.getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void theDebugItemShowsOnlyInDevMode() {
        // Set before mineTab(), so the flag is already on when the tab is built.
        AppConfig.devMode = true;
        Activity main = mineTab();

        assertEquals("DEBUG", text(main, R.id.fragment_mine_item_debug_text));
        assertEquals(DebugActivity.class.getName(), opened(main, R.id.fragment_mine_item_debug));
    }
}
