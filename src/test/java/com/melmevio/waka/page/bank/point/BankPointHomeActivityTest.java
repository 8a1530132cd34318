/*
 * Tests for the point-mall screens, run under Robolectric against a stub server. Each test drives
 * the home, search, small-point list and detail activities by clicking views, then reads the
 * started intents and the request parameters the stub server recorded. Tests that change the stub
 * store's data do it before the screen loads, or before a refresh that reads it again. Every
 * activity started by a click is picked up with next() and started with Host.run, in the order the
 * clicks happen.
 */
package com.melmevio.waka.page.bank.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.page.account.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BankPointHomeActivityTest {

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns and returns null when
     * nothing was started, so each intent is read once and the invalid-product check can assert
     * null.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns the "query" object of the most recent request to the mall search path; the tests
     * compare its values as strings, for example bankIds "2".
     */
    private static JsonObject lastSearch() {
        return StubServer.get().lastRequest("waka/data/api/point/mall/search").getAsJsonObject("query");
    }

    private static Activity openHome() {
        return Host.run(new Intent(RuntimeEnvironment.getApplication(), BankPointHomeActivity.class));
    }

    private static List<String> results(Activity search) {
        return Host.texts(search.findViewById(R.id.activity_bank_point_search_recycler));
    }

    /**
     * Counts the adapter's data items rather than getItemCount, so the number matches the products
     * the server returned. The scrolls below use getItemCount because they need the last position.
     */
    private static int count(Activity search) {
        return ((ConvenientRecyclerAdapter) ((RecyclerView) search.findViewById(R.id.activity_bank_point_search_recycler)).getAdapter()).getDataCount();
    }

    /**
     * The seed's races that have not opened yet open a minute from now, so no countdown outlives
     * the test by long
     */
    private static void racesOpenInAMinute() {
        // Edits the stub store's seed in place, so it must run before the list opens. Only races
        // with a positive opensInMinutes change; open ones and products without the field keep
        // their values. A race due in 30 minutes becomes due in 1, so its countdown's leading
        // digits read zero.
        JsonObject points = StubServer.get().store().object("points");
        for (JsonElement product : points.getAsJsonArray("products")) {
            if (product.getAsJsonObject().has("opensInMinutes") && product.getAsJsonObject().get("opensInMinutes").getAsInt() > 0) {
                product.getAsJsonObject().addProperty("opensInMinutes", 1);
            }
        }
    }

    /**
     * A finger's tap at the middle of the view, as the screen's views on top of it take it
     */
    private static void tapOn(View view) {
        // Uses window coordinates of the view's centre: a view at (0, 1200) sized 360×48 gives x =
        // 180, y = 1224.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // The event goes to the root, not to the view itself, so whichever view is on top at that
        // point receives it. This is what lets the invalid-product check show that a covering view
        // swallows the tap.
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down at the same point 50 ms later, so it reads as a short tap rather than a
        // long press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle(1000);
    }

    @Test
    public void theHomeShowsProductsByCategoryAndForEachBankFollowedAndSearchesByKeyword() {
        // Logs in first so a token exists. The next line adds bank 2 to that token's user in the
        // stub store before the home loads, which makes bank 2 the second nav tab.
        LoginActivityTest.login("13800138000", "waka123");
        StubServer.get().store().userByToken(AccountUtil.getToken(RuntimeEnvironment.getApplication())).banks.add(2);
        Activity home = openHome();
        List<String> header = Host.texts(home.findViewById(R.id.activity_bank_point_home_header_layout));
        assertTrue(header.containsAll(Arrays.asList("美食", "母婴", "小积分抢兑", "招商星巴克中杯", "199积分", "热门兑换", "喜茶")));
        assertEquals(Arrays.asList("推荐", "工商"), Host.texts(home.findViewById(R.id.activity_bank_point_home_nav)).subList(0, 2));
        ViewPager pager = home.findViewById(R.id.activity_bank_point_home_view_pager);
        assertTrue(Host.texts(pager).contains("浦发加湿器"));

        // the followed bank's tab loads its products
        pager.setCurrentItem(1);
        Host.settle(5000);
        assertEquals("2", lastSearch().get("bankIds").getAsString());
        assertTrue(Host.texts(pager).contains("工商餐具套装"));

        // a category opens the search for it
        Host.clickText(home.findViewById(R.id.activity_bank_point_home_header_layout), "数码");
        // The category click has started the search activity, so next() returns its intent.
        Activity search = Host.run(next());
        assertEquals("2", lastSearch().get("categoryIds").getAsString());
        assertEquals(5, count(search));
        assertTrue(results(search).containsAll(Arrays.asList("工商蓝牙耳机", "工商咖啡券")));

        EditText edit = home.findViewById(R.id.activity_bank_point_home_search_edit);
        // The keyword has spaces on both sides, and the request must carry it trimmed.
        edit.setText(" 保温杯 ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search = Host.run(next());
        assertEquals("保温杯", lastSearch().get("keyword").getAsString());
        assertEquals(3, count(search));
        assertTrue(results(search).containsAll(Arrays.asList("招商保温杯", "浦发保温杯", "建设保温杯")));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theSearchPagesAndItsFilterChangesTheResults() {
        // the home's nav "more" opens it
        openHome().findViewById(R.id.view_home_branch_nav_more).performClick();
        Activity search = Host.run(next());
        // The first page holds 20 products.
        assertEquals(20, count(search));
        RecyclerView recycler = search.findViewById(R.id.activity_bank_point_search_recycler);
        // reaching the list's end asks for the next page; after a failure, a tap on the footer
        StubServer.get().stop();
        try {
            recycler.smoothScrollToPosition(recycler.getAdapter().getItemCount() - 1);
            Host.settle(5000);
        } finally {
            StubServer.get().start();
        }
        // Tapping the failure footer retries. 29 = 20 + 9, and pageIndex "2" shows the retry asked
        // again for the page that failed.
        Host.clickText(recycler, "加载失败，点击重试");
        Host.settle(5000);
        assertEquals(29, count(search));
        assertEquals("2", lastSearch().get("pageIndex").getAsString());
        // No third page exists, so scrolling to the end shows the end-of-list footer.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        Host.settle(1000);
        assertTrue(results(search).contains("没有更多了"));

        View filter = search.findViewById(R.id.activity_bank_point_search_filter);
        Host.clickText(filter, "全部银行");
        Host.clickText(search.findViewById(R.id.bank_point_filter_view_bank_layout), "招商银行");
        search.findViewById(R.id.bank_point_filter_view_confirm_btn).performClick();
        Host.settle(5000);
        // Confirming a bank filter starts over at page 1 with bankIds "1" and gives 5 results.
        assertEquals("1", lastSearch().get("bankIds").getAsString());
        assertEquals("1", lastSearch().get("pageIndex").getAsString());
        assertEquals(5, count(search));

        Host.clickText(filter, "筛选");
        Host.clickText(search.findViewById(R.id.bank_point_filter_view_setting_layout), "1万以下");
        search.findViewById(R.id.bank_point_filter_view_confirm_btn).performClick();
        Host.settle(5000);
        // The chosen range is sent as endPoint "9999".
        assertEquals("9999", lastSearch().get("endPoint").getAsString());
        assertTrue(results(search).containsAll(Arrays.asList("招商保温杯", "招商充电宝")));
        assertEquals(2, count(search));
    }

    @Test
    public void theSmallPointsCountDownToEachRaceAndOpenTheirDetails() throws InterruptedException {
        // Runs before the list opens so the list loads the shortened countdowns.
        racesOpenInAMinute();
        Host.clickText(openHome().findViewById(R.id.activity_bank_point_home_header_layout), "更多");
        Activity list = Host.run(next());
        assertTrue(list instanceof BankSmallPointListActivity);
        View rows = list.findViewById(R.id.activity_bank_small_point_list_recycler);
        List<String> texts = Host.texts(rows);
        // The first row's texts start with the countdown label, then single digits and colons.
        assertEquals(Arrays.asList("距开抢还有", "0", "0", ":", "0", "0", ":"), texts.subList(0, 7));
        assertTrue(texts.containsAll(Arrays.asList("招商星巴克中杯", "建设打车券", "浦发奶茶券", "工商洗车券")));

        Host.clickText(rows, "招商星巴克中杯");
        Activity race = Host.run(next());
        TextView buy = race.findViewById(R.id.activity_point_race_detail_btn);
        assertTrue(buy.getText().toString().startsWith("即将开售:00:00:"));
        assertFalse(buy.isEnabled());
        // its text stays readable on the disabled button
        int background = ((GradientDrawable) buy.getBackground().getCurrent()).getColor().getDefaultColor();
        assertTrue(ColorUtils.calculateContrast(buy.getCurrentTextColor(), background) >= 4.5);
        String before = buy.getText().toString();
        // A real 1.5 s sleep spans at least one whole second; after settling, the countdown text
        // must have changed.
        Thread.sleep(1500);
        Host.settle(1000);
        assertFalse(before.equals(buy.getText().toString()));

        // a race that is open
        Host.clickText(rows, "建设打车券");
        buy = Host.run(next()).findViewById(R.id.activity_point_race_detail_btn);
        assertEquals("立即抢购", buy.getText().toString());
        assertTrue(buy.isEnabled());

        Host.clickText(rows, "浦发奶茶券");
        Activity exchange = Host.run(next());
        assertTrue(Host.texts(exchange.getWindow().getDecorView()).containsAll(Arrays.asList("浦发奶茶券", "1000积分", "市场价：15元")));
        exchange.findViewById(R.id.activity_small_point_detail_btn).performClick();
        // The exchange button opens the embedded mall page for small product 104.
        assertEquals(StubServer.get().baseUrl() + "/app-embed/point_mall.html#/small/104", next().getDataString());

        // an unknown product: the invalid view covers the page, a tap where the button was included
        SmallPointExchangeDetailActivity.start(RuntimeEnvironment.getApplication(), 999);
        Activity unknown = Host.run(next());
        assertTrue(unknown.findViewById(R.id.activity_small_point_detail_invalid).isShown());
        tapOn(unknown.findViewById(R.id.activity_small_point_detail_btn));
        // The invalid view is over the button, so the tap at the button's centre starts nothing.
        assertEquals(null, next());

        // an empty reply after the rows: the empty view hides them
        JsonArray products = StubServer.get().store().object("points").getAsJsonArray("products");
        while (products.size() > 0) {
            products.remove(0);
        }
        // Reads SwipeRefreshLayout's private mListener field and calls onRefresh directly. This
        // runs the same reload a pull-to-refresh would, without simulating the drag.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.findViewById(R.id.activity_bank_small_point_list_refresh), "mListener").onRefresh();
        Host.settle(3000);
        View empty = list.findViewById(R.id.activity_bank_small_point_list_empty);
        assertTrue(empty.isShown());
        // An opaque background means the empty view hides any rows left behind it.
        assertEquals(PixelFormat.OPAQUE, empty.getBackground().getOpacity());
    }

    @Test
    public void refreshingTheSmallPointsToNoProductsLeavesNoRowsInTheList() {
        racesOpenInAMinute();
        Host.clickText(openHome().findViewById(R.id.activity_bank_point_home_header_layout), "更多");
        Activity list = Host.run(next());
        View rows = list.findViewById(R.id.activity_bank_small_point_list_recycler);
        assertTrue(Host.texts(rows).containsAll(Arrays.asList("距开抢还有", "招商星巴克中杯", "浦发奶茶券")));

        // neither races nor exchanges are left on the server
        JsonArray products = StubServer.get().store().object("points").getAsJsonArray("products");
        while (products.size() > 0) {
            products.remove(0);
        }
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.findViewById(R.id.activity_bank_small_point_list_refresh), "mListener").onRefresh();
        Host.settle(3000);
        assertTrue(list.findViewById(R.id.activity_bank_small_point_list_empty).isShown());
        // Besides the empty view showing, the recycler itself must hold no texts, so the rows were
        // removed and not just covered.
        assertEquals(Arrays.asList(), Host.texts(rows));
    }

    @Test
    public void aMallsDetailLeadsToItsBankOrSaysItIsGone() {
        // Opens the search directly with a keyword and null as the other argument.
        BankPointSearchActivity.startSearch(RuntimeEnvironment.getApplication(), null, "蓝牙耳机");
        Activity search = Host.run(next());
        Host.clickText(search.findViewById(R.id.activity_bank_point_search_recycler), "工商蓝牙耳机");
        Activity detail = Host.run(next());
        assertTrue(Host.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("工商蓝牙耳机", "8000积分",
                "市场价：199元", "1积分≈0.8分", "中国工商银行")));
        detail.findViewById(R.id.activity_point_mall_detail_btn).performClick();
        // A mall product with a link opens the embedded page for product 2.
        assertEquals(StubServer.get().baseUrl() + "/app-embed/point_mall.html#/product/2", next().getDataString());

        detail = Host.run(PointMallDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 1));
        detail.findViewById(R.id.activity_point_mall_detail_btn).performClick();
        // Product 1 starts nothing; it only shows a toast.
        assertEquals("请下载该商品银行APP进行领取", LoginActivityTest.latestToast());

        // withdrawn
        detail = Host.run(PointMallDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 30));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_point_mall_detail_invalid).getVisibility());

        // with no product named the screen says so and closes, asking the server nothing
        int asked = StubServer.get().requests("waka/data/api/point/mall/detail").size();
        detail = Host.run(new Intent(RuntimeEnvironment.getApplication(), PointMallDetailActivity.class));
        assertTrue(detail.isFinishing());
        assertEquals("数据信息错误，请刷新重试~", LoginActivityTest.latestToast());
        assertEquals(asked, StubServer.get().requests("waka/data/api/point/mall/detail").size());
    }
}
