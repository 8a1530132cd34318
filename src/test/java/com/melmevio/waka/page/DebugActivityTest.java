/*
 * Robolectric tests of the debug screen. It can be opened from the Mine tab or started directly,
 * and stays open only in dev or staging mode, which the tests set through AppConfig's static
 * flags. The screen adjusts the logged-in user's points on the server, switches the API and H5
 * hosts, turns request encryption off and on, and clears cached data. The helpers open the screen,
 * enter text and press a button, read the server's point count, and capture the query of a branch
 * search. Results are checked both in the app and in the stub server's store and request log.
 */
package com.melmevio.waka.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.page.account.LoginActivityTest;
import com.melmevio.waka.page.branch.BranchSearchActivity;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DebugActivityTest {

    /**
     * Settles before starting, so work left from earlier steps such as a login is done before the
     * screen's checks run.
     */
    private static DebugActivity open() {
        Host.settle(5000);
        return (DebugActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class));
    }

    /**
     * Puts text in the given field, presses the given button, then settles so the request and its
     * toast complete before the caller checks them.
     */
    private static void type(Activity screen, int edit, String text, int button) {
        ((EditText) screen.findViewById(edit)).setText(text);
        screen.findViewById(button).performClick();
        // a garbage collection may come while the request runs
        System.gc();
        Host.settle(5000);
    }

    private static int serverPoint() {
        // Reads the points straight from the stub server's store for this phone, independent of
        // what the app displays.
        return StubServer.get().store().registeredUser("13800138000").point;
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The query of the search request that a keyword typed on the branch search screen sends
     */
    private static JsonObject searchQuery() {
        // Searches for a fixed keyword by sending the IME search action, the way a keyboard would.
        // It then returns the query object of the last request to the search path, so callers can
        // see whether that request was encrypted.
        BranchSearchActivity search = (BranchSearchActivity) Host.start(
                new Intent(RuntimeEnvironment.getApplication(), BranchSearchActivity.class));
        EditText edit = search.findViewById(R.id.view_branch_hot_search_title_edit);
        edit.setText("火锅");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle(8000);
        return StubServer.get().lastRequest(AppConfig.searchShopPath).getAsJsonObject("query");
    }

    @Test
    public void fromTheMineTabAPointAdjustmentReachesTheUsersPoints() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        AppConfig.devMode = true;
        LoginActivityTest.login("13800138000", "waka123");
        Activity main = Host.run(Host.launcher());
        main.findViewById(R.id.main_tab_3).performClick();
        Host.settle(5000);
        // The user starts with 120 points. Adding 30 must leave 120 + 30 = 150 both on the server
        // and on the Mine tab.
        assertEquals("120个", text(main, R.id.fragment_mine_point_text));
        main.findViewById(R.id.fragment_mine_item_debug).performClick();
        DebugActivity screen = (DebugActivity) Host.startRequested().get(0);
        assertEquals("DEBUG", text(screen, R.id.debug_title_text));

        type(screen, R.id.debug_edit_adjust_point, "30", R.id.debug_adjust_point);

        assertEquals("调整成功", LoginActivityTest.latestToast());
        assertEquals(150, serverPoint());
        screen.findViewById(R.id.debug_title_back).performClick();
        assertTrue(screen.isFinishing());
        // Leaving the Mine tab and coming back makes it load the points again, so the 150 shown
        // comes from a fresh load.
        main.findViewById(R.id.main_tab_1).performClick();
        main.findViewById(R.id.main_tab_3).performClick();
        Host.settle(5000);
        assertEquals("150个", text(main, R.id.fragment_mine_point_text));
    }

    @Test
    public void aNonIntegerOrAnUnknownTokenLeavesThePointsAsTheyAre() {
        AppConfig.devMode = true;
        LoginActivityTest.login("13800138000", "waka123");
        DebugActivity screen = open();
        int requests = StubServer.get().requests().size();

        // "3.5" is not an integer, so the screen refuses it with a toast and sends no request; the
        // request count is unchanged.
        type(screen, R.id.debug_edit_adjust_point, "3.5", R.id.debug_adjust_point);
        assertEquals("请输入一个正/负整数", LoginActivityTest.latestToast());
        assertEquals(requests, StubServer.get().requests().size());

        // the server forgets every session: the app's token is unknown to it
        StubServer.get().reset();
        // With the session gone, the adjustment fails and the store still holds the starting 120.
        type(screen, R.id.debug_edit_adjust_point, "30", R.id.debug_adjust_point);
        assertEquals("调整失败", LoginActivityTest.latestToast());
        assertEquals(120, serverPoint());
    }

    @Test
    public void onlyDevAndStagingModesKeepTheScreenOpen() {
        // With neither dev nor staging mode set, the screen finishes as soon as it opens. In
        // staging mode it stays and its title reads "BATE", while in dev mode the title reads
        // "DEBUG".
        assertTrue(open().isFinishing());

        AppConfig.stagingMode = true;
        DebugActivity staging = open();
        assertFalse(staging.isFinishing());
        assertEquals("BATE", text(staging, R.id.debug_title_text));
    }

    @Test
    public void customApiAndH5HostsTakeEffect() {
        AppConfig.devMode = true;
        Host.settle(5000);
        // the app is now on a host where nothing answers
        AppConfig.setApiHost("127.0.0.1:1");
        DebugActivity screen = open();
        EditText apiEdit = screen.findViewById(R.id.debug_edit_api_server);
        assertTrue(apiEdit.isShown());
        // The field starts out filled with the current API host.
        assertEquals("127.0.0.1:1", apiEdit.getText().toString());

        // An empty host is refused with a toast and the configured host stays as it was.
        type(screen, R.id.debug_edit_api_server, "", R.id.debug_api_server_save);
        assertEquals("请输入Api服务器地址", LoginActivityTest.latestToast());
        assertEquals("127.0.0.1:1", AppConfig.getApiHost());

        // The token from before the switch, compared below to show that a new session began.
        String token = AccountUtil.getToken(screen);
        type(screen, R.id.debug_edit_api_server, StubServer.get().host(), R.id.debug_api_server_save);
        // the switch logs out; the guest login that follows goes to the typed host
        assertNotEquals(token, AccountUtil.getToken(screen));
        // The new token is known to the stub server, which shows that the guest login reached the
        // host typed in.
        assertNotNull(StubServer.get().store().userByToken(AccountUtil.getToken(screen)));

        String h5Host = StubServer.get().baseUrl() + "/h5";
        type(screen, R.id.debug_edit_h5_server, h5Host, R.id.debug_h5_server_save);
        screen.findViewById(R.id.debug_waka).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page URL is the saved H5 host followed by the page's own path and query.
        assertEquals(h5Host + "/waka_plus.html?source=app#/jump", page.getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void theEncryptionSwitchTurnsRequestEncryptionOffAndOn() {
        AppConfig.devMode = true;
        DebugActivity screen = open();
        Switch encrypt = screen.findViewById(R.id.debug_api_encrypt);
        // Encryption is on when the screen opens, and each click on the switch flips it and shows
        // a toast.
        assertTrue(encrypt.isChecked());

        encrypt.performClick();
        assertEquals("关闭接口加密", LoginActivityTest.latestToast());
        // A query without the "r" key is taken here as a plain request, and one with it as an
        // encrypted request.
        assertFalse(searchQuery().has("r"));

        encrypt.performClick();
        assertEquals("启动接口加密", LoginActivityTest.latestToast());
        assertTrue(searchQuery().has("r"));
    }

    @Test
    public void clearingTheRobotTalkKeepsThePreferencesAndClearingAllEmptiesThem() {
        AppConfig.devMode = true;
        LoginActivityTest.login("13800138000", "waka123");
        DebugActivity screen = open();
        // Reads the app's preferences file directly to see which keys survive each clear.
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("waka_sp", 0);

        // Clearing the robot talk keeps the account and uuid entries. Clearing everything then
        // leaves the file empty.
        screen.findViewById(R.id.debug_cache_clear_Robot_talk).performClick();
        assertTrue(preferences.contains("SP_KEY_CURRENT_ACCOUNT"));
        assertTrue(preferences.contains("uuid"));

        screen.findViewById(R.id.debug_cache_clear_all).performClick();
        assertTrue(preferences.getAll().isEmpty());
    }
}
