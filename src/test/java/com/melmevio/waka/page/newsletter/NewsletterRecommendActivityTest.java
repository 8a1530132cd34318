/*
 * Checks NewsletterRecommendActivity for its three starters: with no category, with a category,
 * and with bank ids. Each test settles, starts the Activity through a static starter, and runs the
 * Intent popped from the shadow Application. It then compares the title, the rows and the opened
 * URLs with the latest news list query StubServer recorded. The 1600dp-tall screen lets many rows
 * be laid out at once, which the row-class check needs.
 */
package com.melmevio.waka.page.newsletter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.newsletter.CategoryEntrance;
import com.melmevio.waka.view.newsletter.NewsletterLargeImageItem;
import com.melmevio.waka.view.newsletter.NewsletterLeftImageItem;
import com.melmevio.waka.view.newsletter.NewsletterRightImageItem;
import com.melmevio.waka.view.newsletter.NewsletterSmallImageItem;
import com.melmevio.waka.view.newsletter.NewsletterThreeImageItem;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NewsletterRecommendActivityTest {

    private static JsonObject lastQuery() {
        return StubServer.get().lastRequest("waka/data/api/news/list").getAsJsonObject("query");
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.newsletter_category_title_text)).getText().toString();
    }

    /**
     * Pops the next started Intent and returns its EXTRA_URL, so each click's URL is read once and
     * in order.
     */
    private static String openedUrl() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_URL);
    }

    @Test
    public void withoutACategoryTheServerPagesTheMixedListInLaterRowsThatOpenWhatTheyShow() {
        Application app = RuntimeEnvironment.getApplication();
        Host.settle(5000);
        // A null category still starts the screen, titled 省钱攻略.
        NewsletterRecommendActivity.startWithCategory(app, null);
        Activity screen = Host.run(shadowOf(app).getNextStartedActivity());
        assertEquals("省钱攻略", title(screen));
        RecyclerView list = screen.findViewById(R.id.newsletter_category_recycler_view);
        Set<Class<?>> rows = new HashSet<>();
        // getChildCount counts only the rows laid out on screen, so all five row classes must
        // appear within the first screenful.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i).getClass());
        }
        assertTrue(rows.containsAll(Arrays.asList(NewsletterLargeImageItem.class, NewsletterSmallImageItem.class,
                NewsletterLeftImageItem.class, NewsletterThreeImageItem.class, NewsletterRightImageItem.class)));

        Host.clickText(list, "资讯3：新店开业");
        // A plain news row opens the detail page for its own id.
        assertEquals(StubServer.get().baseUrl() + "/app-embed/news_detail.html#/detail/3", openedUrl());
        // news 2 is a scene
        Host.clickText(list, "资讯2：刷卡立减");
        assertEquals(StubServer.get().baseUrl() + "/app-embed/themes.html#/themes/2", openedUrl());

        // 25 news: the server's next page after 20, then no more
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle(8000);
        // The second scroll to the new end must not ask again. The request count stays at 2, with
        // page 2 the last one asked for, and 资讯23 shows that page arrived.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle(8000);
        assertEquals(2, StubServer.get().requests("waka/data/api/news/list").size());
        assertEquals(2, lastQuery().get("pageIndex").getAsInt());
        assertTrue(Host.texts(list).contains("资讯23：新店开业"));

        // bank ids are sent as given
        NewsletterRecommendActivity.startWithBankIds(app, "1");
        Activity byBank = Host.run(shadowOf(app).getNextStartedActivity());
        // "1" reaches the query unchanged, and news of other banks, such as 资讯2, stays out.
        assertEquals("1", lastQuery().get("bankIds").getAsString());
        assertFalse(Host.texts(byBank.findViewById(R.id.newsletter_category_recycler_view)).contains("资讯2：刷卡立减"));
    }

    @Test
    public void aCategoryListsItsNewsUnderItsName() {
        Host.settle(5000);
        NewsletterRecommendActivity.startWithCategory(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"id\":3,\"name\":\"新店\"}", CategoryEntrance.class));
        Activity screen = Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("3", lastQuery().get("categoryId").getAsString());
        assertEquals("新店", title(screen));
        assertTrue(Host.texts(screen.findViewById(R.id.newsletter_category_recycler_view)).contains("资讯3：新店开业"));
    }

    @Test
    public void aLastPageOfExactlyTwentyNewsEndsTheListWithoutAskingAgain() {
        // 20 news: one page, the last
        JsonArray news = StubServer.get().store().list("news");
        // Removes news from the end until 20 are left, so one full page holds everything.
        while (news.size() > 20) {
            news.remove(news.size() - 1);
        }
        Host.settle(5000);
        NewsletterRecommendActivity.startWithCategory(RuntimeEnvironment.getApplication(), null);
        Activity screen = Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView list = screen.findViewById(R.id.newsletter_category_recycler_view);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle(8000);
        // A full page of 20 does not by itself make the screen ask for page 2. Only one request is
        // made, and its last row, 资讯20, is shown.
        assertEquals(1, StubServer.get().requests("waka/data/api/news/list").size());
        assertTrue(Host.texts(list).contains("资讯20：周末活动"));
    }
}
