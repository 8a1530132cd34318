/*
 * Robolectric tests of the bank page. One test reaches it from the home tab's bank row, checks its
 * info, offers and cards, then pages its news by scrolling. The others cover the hotline with and
 * without a phone number, a missing or unknown bank id, and a failed load that is retried. They
 * also show that a pull reload picks up data changed in the stub server's store. Static helpers
 * let other tests in the package open the page, read the next started intent and trigger a pull.
 */
package com.melmevio.waka.page.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.page.account.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BankDetailActivityTest {

    /**
     * Returns null when nothing was started since the last call, which the hotline test relies on.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static List<String> list(Activity page) {
        return Host.texts(page.findViewById(R.id.activity_bank_detail_recycler_view));
    }

    /**
     * The bank page as the later bank views open it
     */
    static Activity open(long bankId) {
        // Builds the page's intent with createIntent, passing null as the last argument.
        return Host.run(BankDetailActivity.createIntent(RuntimeEnvironment.getApplication(), bankId, null));
    }

    /**
     * A pull on the refresh layout, as a user's swipe ends
     */
    static void pull(SwipeRefreshLayout refresh) throws ReflectiveOperationException {
        // SwipeRefreshLayout keeps its listener in the private mListener field; reflection reads
        // it so onRefresh can be called as a released swipe would, and it throws if that field is
        // absent.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Host.settle(5000);
    }

    @Test
    public void theHomeTabsBankOpensItsPageWithInfoOffersCardsAndPagedNews() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        Host.settle(5000);
        // every news item tells of the bank, so its news run to a second page
        for (JsonElement news : StubServer.get().store().list("news")) {
            // The store is changed before launch so the bank's news fill more than one page.
            news.getAsJsonObject().addProperty("bankTag", "招商银行");
        }
        Activity main = Host.run(Host.launcher());
        RecyclerView home = main.findViewById(R.id.fragment_main_recycler_view);
        // as a user scrolls down to the banks
        View banks;
        // Scrolls at most ten times by 300 px, settling each time, until the bank pager exists and
        // shows the bank; the assignment inside the condition finds the pager again after each
        // scroll, since it may be bound only once scrolled into view.
        for (int i = 0; i < 10 && ((banks = main.findViewById(R.id.view_home_feature_bank_view_page)) == null || Host.findText(banks, "招商银行") == null); i++) {
            home.scrollBy(0, 300);
            Host.settle(1000);
        }
        Host.clickText(main.findViewById(R.id.view_home_feature_bank_view_page), "招商银行");
        Activity page = Host.run(next());

        assertTrue(page instanceof BankDetailActivity);
        assertEquals("招商银行", ((TextView) page.findViewById(R.id.activity_bank_detail_title)).getText().toString());
        assertTrue(list(page).containsAll(Arrays.asList("1860咖迷关注", "覆盖全市59%优惠商家，低至6.0折", "美食五折",
                "优惠商户", "麦乐迪KTV")));
        RecyclerView recycler = page.findViewById(R.id.activity_bank_detail_recycler_view);
        ((LinearLayoutManager) recycler.getLayoutManager()).scrollToPositionWithOffset(2, 0);
        Host.settle(1000);
        assertTrue(list(page).containsAll(Arrays.asList("推荐信用卡", "更多卡片", "招商青春白金卡", "立即申请")));
        // Adapter item count after the first news page, kept to measure what page two adds.
        int firstPage = recycler.getAdapter().getItemCount();
        // Scrolls to the last item at most five times, until a second news request has been made.
        for (int i = 0; i < 5 && StubServer.get().requests("waka/data/api/news/list").size() < 2; i++) {
            recycler.smoothScrollToPosition(recycler.getAdapter().getItemCount() - 1);
            Host.settle(5000);
        }

        // 5 cards, the news title and 20 news on page 1, the last 5 on page 2
        assertEquals(firstPage + 5, recycler.getAdapter().getItemCount());
        assertEquals("2", StubServer.get().lastRequest("waka/data/api/news/list").getAsJsonObject("query").get("pageIndex").getAsString());
        assertEquals("1", StubServer.get().lastRequest("waka/data/api/news/list").getAsJsonObject("query").get("bankIds").getAsString());
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        Host.settle(1000);
        // At the end, the last news item and the footer showing the list is exhausted are both
        // laid out.
        assertTrue(list(page).containsAll(Arrays.asList("资讯24：周末活动", "没有更多了")));
    }

    @Test
    public void theHotlineDialsTheBanksPhoneOrSaysThereIsNone() {
        Activity page = open(1);
        page.findViewById(R.id.activity_bank_detail_hot_service).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Bank 1 has a hotline, so the tap opens the dialer with its number as a tel: URI.
        assertEquals("tel:95555", dial.getData().toString());

        page = open(6);
        page.findViewById(R.id.activity_bank_detail_hot_service).performClick();
        // Bank 6 has no number: nothing is started and a toast asks for a refresh.
        assertNull(next());
        assertEquals("未获取到客服电话，请刷新页面~", LoginActivityTest.latestToast());
    }

    @Test
    public void aPageWithNoIdClosesAndAnUnknownBankIsRefused() {
        // Host.start is used because, with no bank id, the page finishes itself with a toast
        // instead of loading.
        Activity page = Host.start(new Intent(RuntimeEnvironment.getApplication(), BankDetailActivity.class));
        assertTrue(page.isFinishing());
        assertEquals("数据异常~", LoginActivityTest.latestToast());

        // An id unknown to the server gives the failure layout plus a not-found toast.
        page = open(99);
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_bank_detail_failed_layout).getVisibility());
        assertEquals("没有找到这家银行", LoginActivityTest.latestToast());
    }

    @Test
    public void aFailedLoadIsRetriedAndAPullShowsWhatTheServerHasNow() throws Exception {
        StubServer.get().stop();
        Activity page = open(2);
        View failed = page.findViewById(R.id.activity_bank_detail_failed_layout);
        assertEquals(View.VISIBLE, failed.getVisibility());

        StubServer.get().start();
        // Tapping the failure layout retries the load; once the server is back it hides and the
        // bank's description is listed.
        failed.performClick();
        Host.settle(5000);
        assertEquals(View.GONE, failed.getVisibility());
        assertTrue(list(page).contains("中国工商银行信用卡优惠"));

        // Bank 2's description is changed in the store, so only a reload can show the new text.
        for (JsonElement bank : StubServer.get().store().list("banks")) {
            if (bank.getAsJsonObject().get("bankId").getAsInt() == 2) {
                bank.getAsJsonObject().addProperty("description", "工商银行周末加油返现");
            }
        }
        pull((SwipeRefreshLayout) page.findViewById(R.id.activity_bank_detail_refresh_layout));
        assertFalse(list(page).contains("中国工商银行信用卡优惠"));
        assertTrue(list(page).contains("工商银行周末加油返现"));
    }
}
