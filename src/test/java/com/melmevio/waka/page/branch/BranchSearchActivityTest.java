/*
 * End-to-end tests of the branch search screen, opened from the home tab's search bar or a home
 * function and run against a stub server. Before each test, a launch is recorded and the launcher
 * activity started. Searches are typed and submitted with the IME search action, or spoken through
 * the robot icon. The tests then read the shown texts and the shop-search body the stub server
 * recorded. Filters, paging, retry and row clicks are checked through those bodies and through the
 * WebViewActivity intents they start.
 */
package com.melmevio.waka.page.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class BranchSearchActivityTest {
    /**
     * The launcher activity started before each test; every test opens the search from it.
     */
    private Activity main;

    @Before
    public void fromTheHomeTab() {
        // Records a launch for the current version code in preferences before the launcher starts,
        // then settles.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        Host.settle(5000);
        main = Host.run(Host.launcher());
    }

    @After
    public void noVoice() {
        // voice.text is a process-wide system property, so it is cleared after every test to keep
        // the robot test's value from reaching the others.
        System.clearProperty("voice.text");
    }

    private BranchSearchActivity openFromSearchBar() {
        main.findViewById(R.id.fragment_main_search).performClick();
        return (BranchSearchActivity) Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Submits the keyword the way the keyboard's search key does, then settles for up to 8 seconds
     * so the results can load.
     */
    private static void type(BranchSearchActivity screen, String keyword) {
        EditText edit = screen.findViewById(R.id.view_branch_hot_search_title_edit);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle(8000);
    }

    private static List<String> results(Activity screen) {
        return Host.texts(screen.findViewById(R.id.search_result_recycler_view));
    }

    private static JsonObject lastSearch() {
        return StubServer.get().lastRequest("waka/search/api/search/shop").getAsJsonObject("body");
    }

    @Test
    public void aKeywordListsTheCitysMatchingBranchesUnderTheHeaderRowsAndIsKeptInHistory() {
        // the home config's hot words, not the built-in ones, in the home hint and the hot chips
        List<String> hotWords = java.util.Arrays.asList("火锅", "咖啡", "电影", "超市", "牛排", "KTV");
        assertTrue(hotWords.contains(((TextView) main.findViewById(R.id.fragment_main_search_text)).getHint().toString()));
        BranchSearchActivity screen = openFromSearchBar();
        assertEquals("热门搜索", ((TextView) screen.findViewById(R.id.view_branch_hot_search_hot_title)).getText().toString());
        assertEquals(hotWords, Host.texts(screen.findViewById(R.id.view_branch_hot_search_hot_layout)));
        // No search has been made yet, so the history section is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.view_branch_hot_search_history_layout).getVisibility());

        type(screen, "火锅");

        // the encrypted search reached the server as JSON, with the located point
        assertEquals("火锅", lastSearch().get("keyword").getAsString());
        assertEquals("北京", lastSearch().get("cityName").getAsString());
        List<String> results = results(screen);
        assertTrue(results.containsAll(java.util.Arrays.asList("招商银行", "中信银行")));
        // Counts names that end in the keyword, leaving out the keyword itself, so the title and
        // chip texts are not counted.
        assertEquals(9, count(results, "火锅") - 0);
        // The nearer branch is listed first: 280m comes before 1.1km.
        assertTrue(results.indexOf("280m") < results.indexOf("1.1km"));
        assertFalse(results.contains("麦乐迪KTV"));
        assertTrue(PreferenceHelper.getInstance(screen).getSearchHistory().contains("火锅"));
    }

    @Test
    public void anEmptyKeywordPagesThroughAllTheCitysBranches() {
        BranchSearchActivity screen = openFromSearchBar();
        type(screen, "");
        RecyclerView list = screen.findViewById(R.id.search_result_recycler_view);
        // Counts the rows after the first page, header and filter rows included.
        int firstPage = list.getAdapter().getItemCount();

        list.smoothScrollToPosition(firstPage - 1);
        Host.settle(10000);

        assertEquals(2, lastSearch().get("pageIndex").getAsInt());
        // Scrolling to the end loads page 2, which adds 7 rows.
        assertEquals(firstPage + 7, list.getAdapter().getItemCount());
    }

    @Test
    public void aKeywordWithNoMatchShowsTheNoResultView() {
        BranchSearchActivity screen = openFromSearchBar();
        type(screen, "寿司");

        assertTrue(screen.findViewById(R.id.view_feature_search_no_result_text).isShown());
    }

    @Test
    public void aFailureShowsRetryAndRetryLoads() {
        BranchSearchActivity screen = openFromSearchBar();
        // The server is stopped before submitting, so the search fails and the retry view shows.
        StubServer.get().stop();
        type(screen, "火锅");
        View failed = screen.findViewById(R.id.search_result_net_failed);
        assertEquals(View.VISIBLE, failed.getVisibility());

        StubServer.get().start();
        // Clicking the failure view searches again once the server is back.
        failed.performClick();
        Host.settle(8000);

        assertEquals(View.GONE, failed.getVisibility());
        assertTrue(results(screen).contains("小龙坎火锅"));
    }

    @Test
    public void eachFilterPanelReloadsThePageWithItsSelectionAndTheServerAppliesIt() {
        BranchSearchActivity screen = openFromSearchBar();
        type(screen, "");
        View filter = screen.findViewById(R.id.search_result_filter_view);

        // banks: pick 中信银行 and confirm
        openTab(screen, R.id.branch_search_filter_view_0_layout);
        Host.clickText(filter.findViewById(R.id.branch_search_filter_view_bank_layout), "中信银行");
        filter.findViewById(R.id.branch_search_filter_view_btn).performClick();
        Host.settle(8000);
        // Confirming resets to page 1 with bankIds [6].
        assertEquals("[6]", lastSearch().get("bankIds").toString());
        assertEquals(1, lastSearch().get("pageIndex").getAsInt());
        // Each shown branch name must appear somewhere in the stub store's branches list.
        for (String name : branchNames(screen)) {
            assertTrue(name, StubServer.get().store().list("branches").toString().contains(name));
        }
        int withBank6 = branchNames(screen).size();
        // A nonempty page with fewer than 20 rows shows that the bank filter narrowed the results.
        assertTrue(withBank6 > 0 && withBank6 < 20);

        // dates: 周六 as well
        openTab(screen, R.id.branch_search_filter_view_1_layout);
        Host.clickText(filter.findViewById(R.id.branch_search_filter_view_date_layout), "周六");
        filter.findViewById(R.id.branch_search_filter_view_btn).performClick();
        Host.settle(8000);
        assertEquals("[6]", lastSearch().get("weeks").toString());

        // district and category commit at once
        openTab(screen, R.id.branch_search_filter_view_2_layout);
        Host.clickText(filter.findViewById(R.id.branch_search_filter_view_district_layout), "海淀区");
        Host.clickText(filter.findViewById(R.id.branch_search_filter_view_district_layout), "海淀区全部");
        Host.settle(8000);
        assertEquals(1312, lastSearch().get("districtId").getAsInt());
        openTab(screen, R.id.branch_search_filter_view_3_layout);
        Host.clickText(filter.findViewById(R.id.branch_search_filter_view_category_layout), "购物");
        Host.clickText(filter.findViewById(R.id.branch_search_filter_view_category_layout), "超市");
        Host.settle(8000);
        assertEquals(301, lastSearch().get("categoryId").getAsInt());
        // bank 6 and Saturday and 海淀区 and 超市 together: the seed has no such branch, so the
        // no-result row leads the server's suggestions
        List<String> texts = results(screen);
        // With all four filters combined, the fifth text in the list is the no-result message,
        // followed by 3 branches the server suggests.
        assertTrue(texts.toString(), texts.get(4).startsWith("对不起，没有挖掘到符合条件的结果"));
        assertEquals(3, branchNames(screen).size());
    }

    @Test
    public void aResultRowOpensItsPromotionPage() {
        BranchSearchActivity screen = openFromSearchBar();
        type(screen, "火锅");
        // Climbs from the matched text to the view whose parent is the RecyclerView, so the click
        // lands on the whole row.
        View row = Host.findText(screen.findViewById(R.id.search_result_recycler_view), "东城区一店");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();

        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(StubServer.get().baseUrl() + "/app-embed/promotion.html#/detail/1",
                web.getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void aSceneOrAShopOfTheHeaderOpensItsPage() {
        BranchSearchActivity screen = openFromSearchBar();
        type(screen, "");
        Host.clickText(screen.findViewById(R.id.search_result_recycler_view), "周末观影");
        assertEquals(StubServer.get().baseUrl() + "/app-embed/themes.html#/themes/3", nextWebUrl());

        // fewer than two scenes match: the online shops take the row
        type(screen, "外卖");
        Host.clickText(screen.findViewById(R.id.search_result_recycler_view), "6折");
        assertEquals(StubServer.get().baseUrl() + "/app-embed/promotion.html#/detail/40", nextWebUrl());
    }

    /**
     * Asserts that the next started activity is WebViewActivity and returns the URL passed in
     * EXTRA_URL.
     */
    private static String nextWebUrl() {
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra(WebViewActivity.EXTRA_URL);
    }

    @Test
    public void aHomeFunctionOpensTheSearchWithItsFilter() {
        // The home function's click opens the search with firstCategoryIds [3] and only shopping
        // branches.
        Host.clickText(main.findViewById(R.id.fragment_main_recycler_view), "购物");
        Activity screen = Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertTrue(screen instanceof BranchSearchActivity);
        assertEquals("[3]", lastSearch().get("firstCategoryIds").toString());
        List<String> names = branchNames(screen);
        assertTrue(names.contains("家乐福") && names.contains("万象城"));
        assertFalse(names.contains("小龙坎火锅"));
    }

    @Test
    public void theRobotSearchesForWhatTheVoiceRecognizerHeard() {
        BranchSearchActivity screen = openFromSearchBar();
        // The voice text is set before the press; the assertions below show the search uses it.
        System.setProperty("voice.text", "电影");
        View robot = screen.findViewById(R.id.view_robot_icon);
        // a long press records (the start comes one second after the press), the release ends it
        robot.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_robot_voice_input).getVisibility());
        robot.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Host.settle(8000);

        assertEquals("电影", lastSearch().get("keyword").getAsString());
        assertEquals("电影", ((TextView) screen.findViewById(R.id.search_result_title_text)).getText().toString());
        assertTrue(results(screen).contains("万达影城"));
    }

    /**
     * Taps a tab of the filter row in the list, which opens the floating filter on that tab.
     */
    private static void openTab(Activity screen, int tab) {
        screen.findViewById(R.id.search_result_recycler_view).findViewById(tab).performClick();
        Host.settle(2000);
    }

    /**
     * A text is taken as a branch's name when the text after it ends in "店". For ["小龙坎火锅",
     * "东城区一店", "280m"], only "小龙坎火锅" is taken.
     */
    private static List<String> branchNames(Activity screen) {
        List<String> texts = results(screen);
        List<String> names = new ArrayList<>();
        for (int i = 0; i + 1 < texts.size(); i++) {
            if (texts.get(i + 1).endsWith("店")) {
                names.add(texts.get(i));
            }
        }
        return names;
    }

    /**
     * A text counts when it ends with part and is not equal to it: "小龙坎火锅" counts for "火锅", while
     * "火锅" alone does not.
     */
    private static int count(List<String> texts, String part) {
        int n = 0;
        for (String text : texts) {
            if (text.endsWith(part) && !text.equals(part)) {
                n++;
            }
        }
        return n;
    }
}
