/*
 * Opens NewsletterActivity with bank options built by buildOptionJson, then checks the news
 * request it makes, the rows it shows, and that its back button closes it.
 */
package com.melmevio.waka.page.newsletter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsletterActivityTest {

    @Test
    public void theNewsPageListsOnlyTheGivenBanksNewsSkippingBadIdsAndBackCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Host.settle(5000);
        // The option is the JSON string "1,x". Only the id 1 reaches the query, x is left out, and
        // no category list is asked for.
        NewsletterActivity.startWithOptions(app, NewsletterActivity.buildOptionJson("\"1,x\""));
        Activity screen = Host.run(shadowOf(app).getNextStartedActivity());

        JsonObject query = StubServer.get().lastRequest("waka/data/api/news/list").getAsJsonObject("query");
        assertEquals("1", query.get("bankIds").getAsString());
        assertTrue(StubServer.get().requests("waka/data/api/news/category/list").isEmpty());
        List<String> texts = Host.texts(screen.findViewById(R.id.fragment_newsletter_recycler_view));
        assertTrue(texts.contains("资讯3：新店开业"));
        assertFalse(texts.contains("资讯2：刷卡立减"));

        // Back finishes the Activity.
        screen.findViewById(R.id.activity_newsletter_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
