/*
 * Checks the main screen's news tab against StubServer: the first load of news and categories,
 * paging to the end, the go-to-top button, pull-to-refresh, the failed view with retry, and a
 * category's own list. Each test acts on the views and settles, then compares what the screen
 * shows with the requests StubServer recorded and with its store. Some tests edit that store
 * before they act. lastPage reads the pageIndex of the latest news list request, so paging is
 * checked on what was asked for and not on row counts alone.
 */
package com.melmevio.waka.page.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.page.newsletter.NewsletterCategoryActivity;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsletterFragmentTest {

    @Before
    public void laterLaunch() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        Host.settle(5000);
    }

    private static Activity newsTab() {
        Activity main = Host.run(Host.launcher());
        main.findViewById(R.id.main_tab_2).performClick();
        Host.settle(5000);
        return main;
    }

    private static int lastPage() {
        return StubServer.get().lastRequest("waka/data/api/news/list").getAsJsonObject("query").get("pageIndex").getAsInt();
    }

    @Test
    public void theTabLoadsNewsAndCategoriesThenPagesToTheLastAndGoesBackToTop() {
        Activity main = newsTab();
        RecyclerView list = main.findViewById(R.id.fragment_newsletter_recycler_view);
        List<String> texts = Host.texts(list);
        assertTrue(texts.containsAll(java.util.Arrays.asList("攻略", "银行优惠", "新店", "活动", "资讯2：刷卡立减")));
        assertEquals(1, StubServer.get().requests("waka/data/api/news/category/list").size());
        // The item count after page 1 includes every row the adapter holds, category rows too, so
        // later counts are compared with it rather than with a bare number of news.
        int firstPage = list.getAdapter().getItemCount();

        // Scrolling to the last row is what makes the list ask for page 2. The settle lets that
        // request be answered before pageIndex is read.
        list.smoothScrollToPosition(firstPage - 1);
        Host.settle(8000);
        assertEquals(2, lastPage());
        // 25 news: 20 on page 1, 5 on page 2, after which nothing more is asked for
        int all = list.getAdapter().getItemCount();
        assertEquals(firstPage + 5, all);
        // A second scroll to the new end checks that the list stops asking: the request count
        // stays at 2.
        list.smoothScrollToPosition(all - 1);
        Host.settle(8000);
        assertEquals(2, StubServer.get().requests("waka/data/api/news/list").size());

        View top = main.findViewById(R.id.fragment_newsletter_goto_top);
        // The button is visible now that the list has scrolled down. Clicking it must bring the
        // first row back into view, at position 0.
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        Host.settle(2000);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void pullingToRefreshReloadsPageOneWithWhatTheServerHasNow() {
        Activity main = newsTab();
        // The store is edited in place before the refresh, so the new title can only appear if the
        // refresh fetches again.
        JsonObject news = StubServer.get().store().list("news").get(1).getAsJsonObject();
        news.addProperty("title", "资讯2：新的一期");

        SwipeRefreshLayout refresh = main.findViewById(R.id.fragment_newsletter_refresh_layout);
        // mListener is SwipeRefreshLayout's private listener field. Calling onRefresh on it runs
        // the app's refresh code as a pull gesture would, without the gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        Host.settle(8000);

        // A refresh starts again from page 1.
        assertEquals(1, lastPage());
        assertTrue(Host.texts(main.findViewById(R.id.fragment_newsletter_recycler_view)).contains("资讯2：新的一期"));
        assertEquals("数据更新成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailureShowsTheFailedViewAndRetryLoads() {
        // Stopped before the tab opens, so the tab's very first load fails.
        StubServer.get().stop();
        Activity main = newsTab();
        View failed = main.findViewById(R.id.fragment_newsletter_net_failed);
        assertEquals(View.VISIBLE, failed.getVisibility());

        // Restarted before the retry click so the retry can succeed; the failed view is itself the
        // retry control.
        StubServer.get().start();
        failed.performClick();
        Host.settle(8000);

        assertEquals(View.GONE, failed.getVisibility());
        assertTrue(Host.texts(main.findViewById(R.id.fragment_newsletter_recycler_view)).contains("资讯2：刷卡立减"));
    }

    @Test
    public void aCategoryListsOnlyItsNewsAndARowOpensTheDetail() {
        Activity main = newsTab();
        // Clicking the category row starts NewsletterCategoryActivity. Host.run then runs the
        // popped Intent, so that screen and its request can be checked.
        Host.clickText(main.findViewById(R.id.fragment_newsletter_recycler_view), "新店");
        Activity category = Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(category instanceof NewsletterCategoryActivity);

        // The category row 新店 goes out as categoryId 3, and the list leaves out news of other
        // categories such as 资讯2.
        assertEquals("3", StubServer.get().lastRequest("waka/data/api/news/list").getAsJsonObject("query").get("categoryId").getAsString());
        List<String> texts = Host.texts(category.findViewById(R.id.newsletter_category_recycler_view));
        assertTrue(texts.contains("资讯3：新店开业"));
        assertFalse(texts.contains("资讯2：刷卡立减"));
        assertEquals("新店", Host.texts(category.findViewById(R.id.newsletter_category_title_text)).get(0));

        Host.clickText(category.findViewById(R.id.newsletter_category_recycler_view), "资讯3：新店开业");
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        // The detail URL is built on the server's base URL, with the news id 3 after detail/.
        assertEquals(StubServer.get().baseUrl() + "/app-embed/news_detail.html#/detail/3",
                detail.getStringExtra(WebViewActivity.EXTRA_URL));

        // without its category the page says so and closes, as Android runs a page that finishes in onCreate
        ActivityController<NewsletterCategoryActivity> bad = Robolectric.buildActivity(NewsletterCategoryActivity.class).create();
        // create() alone drives onCreate; isFinishing shows that the Activity called finish there
        // because it had no extras.
        assertTrue(bad.get().isFinishing());
        assertEquals("分类数据有误！", ShadowToast.getTextOfLatestToast());
        // Destroyed so the finished Activity is torn down before the test ends.
        bad.destroy();
    }
}
