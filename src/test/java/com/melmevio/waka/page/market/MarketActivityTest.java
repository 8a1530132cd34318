/*
 * Tests the market screens against StubServer: the paged and filtered market list, its failed
 * view, a market's detail with watching and branch filters, the rank screen, and paging after a
 * failed refresh. Before each test the preferences hold 北京 as a manually saved city, so list
 * requests go out for 北京 unless a test starts the app in another city. Assertions read the body of
 * the latest list or detail request through lastBody, the text views on screen, the Intents popped
 * from the shadow Application, and the users kept in the StubServer store. The 4000dp-tall screen
 * lets lists lay out many rows at once, so texts far down a list can be read without scrolling.
 */
package com.melmevio.waka.page.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.entities.model.market.Market;
import com.melmevio.waka.page.bank.BankSelectActivity;
import com.melmevio.waka.page.branch.BranchAdapter;
import com.melmevio.waka.page.card.BankDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class MarketActivityTest {
    /**
     * Request paths of the list and detail calls; lastBody reads the body of the latest recorded
     * request to either one.
     */
    private static final String LIST = "waka/data/api/market/list";
    private static final String DETAIL = "waka/data/api/market/detail";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void aCityChosenOnAnEarlierRun() {
        // Stored with CityController.MODE_MANUAL before each test, so openList finds 北京 already
        // saved, as it would be after an earlier run.
        PreferenceHelper.getInstance(app).saveCity("北京", CityController.MODE_MANUAL);
    }

    /**
     * Reads the request StubServer recorded last for the path. Call it only after the request
     * under test has been made and the test has settled.
     */
    private static JsonObject lastBody(String path) {
        return StubServer.get().lastRequest(path).getAsJsonObject("body");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so two calls in a row give two
     * different Intents, or null once none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private MarketListActivity openList() {
        return (MarketListActivity) Host.run(new Intent(app, MarketListActivity.class));
    }

    @Test
    public void theListCountsPagesAndNarrowsByDistrictAndKeyword() {
        MarketListActivity screen = openList();
        RecyclerView list = screen.findViewById(R.id.activity_market_list_recycler_view);
        // 23 is the count for 北京. Page 1 holds fewer than that, so the second page arrives only
        // once the list is scrolled to its end, as the pageIndex 2 below shows.
        assertEquals("共找到23个商场", text(screen, R.id.activity_market_list_count_view));
        // nearest first, then the second page at the end of the first
        assertEquals("三里屯天街", Host.texts(list).get(0));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle(8000);
        assertEquals(2, lastBody(LIST).get("pageIndex").getAsInt());
        // getDataCount counts the markets the adapter holds, here both pages together, for all 23.
        assertEquals(23, ((BranchAdapter) list.getAdapter()).getDataCount());

        screen.findViewById(R.id.activity_market_list_filter_btn).performClick();
        Host.settle(1000);
        View filter = screen.findViewById(R.id.activity_market_list_filter);
        // A district takes two clicks: the district, then its whole-district item. The request
        // then carries districtId 1311, and the button shows the choice.
        Host.clickText(filter, "朝阳区");
        Host.clickText(filter, "朝阳区全部");
        Host.settle(5000);
        assertEquals(1311, lastBody(LIST).get("districtId").getAsInt());
        assertEquals("共找到10个商场", text(screen, R.id.activity_market_list_count_view));
        assertEquals("朝阳区全部", text(screen, R.id.activity_market_list_filter_btn));

        EditText search = screen.findViewById(R.id.activity_market_list_title_edit);
        search.performClick();
        assertTrue(search.isFocused());
        // Typing alone sends nothing. The search goes out on the IME search action and keeps the
        // district chosen before, so the keyword and districtId 1311 are sent together.
        search.setText("天街");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle(5000);
        assertEquals("天街", lastBody(LIST).get("keyword").getAsString());
        assertEquals(1311, lastBody(LIST).get("districtId").getAsInt());
        assertEquals("共找到2个商场", text(screen, R.id.activity_market_list_count_view));
        assertTrue(Host.texts(list).contains("北苑龙湖天街"));
    }

    @Test
    public void theListOpenedInTheRunningAppIsOfTheCityPickedWithItsFilter() {
        // After Host.appStarted with 上海, the list asks for 上海 rather than the 北京 saved in
        // preferences, and its filter offers 上海 districts such as 黄浦区.
        Host.appStarted("上海");
        MarketListActivity screen = openList();
        assertEquals("上海", lastBody(LIST).get("cityName").getAsString());
        assertEquals("共找到2个商场", text(screen, R.id.activity_market_list_count_view));
        screen.findViewById(R.id.activity_market_list_filter_btn).performClick();
        Host.settle(1000);
        assertTrue(Host.texts(screen.findViewById(R.id.activity_market_list_filter)).contains("黄浦区"));
    }

    @Test
    public void aFailedLoadShowsTheFailedViewWhichReloads() {
        MarketListActivity screen = openList();
        // Stopped after the first load has succeeded, so only the reload started by the title
        // button fails.
        StubServer.get().stop();
        try {
            screen.findViewById(R.id.activity_market_list_title_btn).performClick();
            Host.settle(5000);
            assertTrue(screen.findViewById(R.id.activity_market_list_failed_layout).isShown());
        } finally {
            StubServer.get().start();
        }
        // Clicking the failed layout reloads; the layout hides again and the full count of 23
        // comes back.
        screen.findViewById(R.id.activity_market_list_failed_layout).performClick();
        Host.settle(5000);
        assertFalse(screen.findViewById(R.id.activity_market_list_failed_layout).isShown());
        assertEquals("共找到23个商场", text(screen, R.id.activity_market_list_count_view));
    }

    @Test
    public void aRowOpensItsMarketToWatchItsBanksAndTheToggledBranches() {
        MarketListActivity listScreen = openList();
        RecyclerView list = listScreen.findViewById(R.id.activity_market_list_recycler_view);
        Host.clickText(list, "三里屯天街");
        // Takes the first of the Activities that Host.startRequested gives, the one the row click
        // asked for.
        Activity screen = Host.startRequested().get(0);
        Host.settle(5000);
        // 三里屯天街 goes out as marketId 6.
        assertEquals(6, lastBody(DETAIL).get("marketId").getAsInt());
        List<String> texts = Host.texts(screen.getWindow().getDecorView());
        // 只看关注银行(0) shows that no bank is followed yet, which the last step of this test relies
        // on.
        assertTrue(texts.containsAll(Arrays.asList("三里屯天街", "覆盖6个商家", "100人关注", "招商银行", "4家商户有优惠",
                "只看关注银行(0)", "东城区一店", "朝阳区二店")));

        // watching is the user's on the server; the list's row follows
        Host.clickText(screen.getWindow().getDecorView(), "关注");
        Host.settle(5000);
        // The watch is kept on the server under the user that the saved token names, whose markets
        // now include id 6.
        assertTrue(StubServer.get().store().userByToken(AccountUtil.getToken(app)).markets.contains(6L));
        assertTrue(Host.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("已关注", "101人关注")));
        // The list screen's row shows the same watched state and the count of 101.
        assertTrue(Host.texts(list).containsAll(Arrays.asList("已关注", "101人关注")));

        Host.clickText(screen.getWindow().getDecorView(), "招商银行");
        // The bank row opens BankDetailActivity with bank id 1 under INTENT_EXTRA_NAME_BANK_ID; -1
        // is only the default for a missing extra.
        Intent bank = nextStarted();
        assertEquals(BankDetailActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals(1, bank.getLongExtra("INTENT_EXTRA_NAME_BANK_ID", -1));

        // today's branches only: those of the week day's offers
        Host.clickText(screen.getWindow().getDecorView(), "今日可用");
        Host.settle(5000);
        // Calendar's DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and this maps it to Monday 1
        // through Sunday 7. For example, Wednesday 4 becomes 3 and Sunday 1 becomes 7.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int weekDay = day == Calendar.SUNDAY ? 7 : day - 1;
        // weeks is a JSON array whose first entry must be today's number.
        assertEquals(weekDay, lastBody(DETAIL).getAsJsonArray("weeks").get(0).getAsInt());
        texts = Host.texts(screen.getWindow().getDecorView());
        // As asserted, 海淀区三店 shows only on days 1 to 5 and 海淀区六店 only on days 6 and 7, so the
        // expected rows change with the day the test runs.
        assertEquals(weekDay <= 5, texts.contains("海淀区三店"));
        assertEquals(weekDay > 5, texts.contains("海淀区六店"));

        // no bank followed: none listed, and the way to choose some
        Host.clickText(screen.getWindow().getDecorView(), "只看关注银行(0)");
        // The filter is sent as userBank true. With no bank followed, no branch is listed, and a
        // confirm dialog offers a way to choose banks.
        assertTrue(lastBody(DETAIL).get("userBank").getAsBoolean());
        assertFalse(Host.texts(screen.getWindow().getDecorView()).contains("东城区一店"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("还未选择关注银行", ((TextView) dialog.findViewById(R.id.dialog_confirm_title)).getText().toString());
        // The dialog's positive button opens BankSelectActivity.
        dialog.findViewById(R.id.dialog_confirm_positive).performClick();
        assertEquals(BankSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theRankListsTheMostWatchedWithTheirBranchesAndMoreOpensTheList() {
        Activity screen = Host.run(new Intent(app, MarketRankActivity.class));
        RecyclerView list = screen.findViewById(R.id.activity_market_rank_recycler_view);
        // the header keeps its height, the title bar showing only once it has scrolled away
        assertEquals(180 * screen.getResources().getDisplayMetrics().density, list.getChildAt(0).getHeight(), 1);
        assertFalse(screen.findViewById(R.id.activity_market_rank_title).isShown());
        List<String> texts = Host.texts(list);
        // The rank order is checked by position: 清河万象汇 must come before 五道口购物中心.
        assertTrue(texts.indexOf("清河万象汇") < texts.indexOf("五道口购物中心"));
        assertTrue(texts.containsAll(Arrays.asList("940人关注", "16条信用卡优惠，低至8折", "家乐福", "超市")));

        Host.clickText(list, "清河万象汇");
        // Each click is checked right away, because nextStarted removes the Intent it reads.
        assertEquals(MarketDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        Host.clickText(list, "查看更多商场");
        assertEquals(MarketListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedRefreshAfterTwoPagesGoesOnWithTheThirdPage() {
        // 20 more markets in 北京: three pages
        JsonArray markets = StubServer.get().store().list("markets");
        // Twenty copies of the first market get ids 301 to 320 and names 新开商场1 to 新开商场20, which
        // brings the markets from 23 to 43.
        for (int i = 1; i <= 20; i++) {
            // deepCopy leaves the first market untouched; without it, each addProperty would
            // rename the same object.
            JsonObject market = markets.get(0).getAsJsonObject().deepCopy();
            market.addProperty("id", 300 + i);
            market.addProperty("marketFullName", "新开商场" + i);
            markets.add(market);
        }
        MarketListActivity screen = openList();
        RecyclerView list = screen.findViewById(R.id.activity_market_list_recycler_view);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle(8000);
        assertEquals(2, lastBody(LIST).get("pageIndex").getAsInt());

        // The refresh fails with the server stopped, after two pages have already loaded.
        StubServer.get().stop();
        try {
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                    screen.findViewById(R.id.activity_market_list_refresh_layout), "mListener").onRefresh();
            Host.settle(5000);
        } finally {
            StubServer.get().start();
        }
        // The next scroll must ask for page 3 rather than start over, even though the refresh
        // before it failed.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle(8000);
        assertEquals(3, lastBody(LIST).get("pageIndex").getAsInt());
        // Names go into a set, so any market loaded twice would leave the set smaller than
        // getDataCount.
        Set<String> names = new HashSet<>();
        for (Object market : ((BranchAdapter) list.getAdapter()).getData()) {
            names.add(((Market) market).getMarketFullName());
        }
        // 43 is the 23 markets first counted plus the 20 added. Equality with getDataCount shows
        // the failed refresh neither lost a market nor added one twice.
        assertEquals(43, names.size());
        assertEquals(names.size(), ((BranchAdapter) list.getAdapter()).getDataCount());
    }
}
