/*
 * Tests that a search header label opens the branch list filtered by the label's banks, and that
 * paging continues by distance. The label is built from JSON and clicked on a standalone
 * SearchHeaderLabelView. The test then reads the search body the stub server recorded for the
 * first page and for the page loaded after scrolling to the end.
 */
package com.melmevio.waka.page.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.SearchHeaderLabel;
import com.melmevio.waka.view.branch.item.SearchHeaderLabelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import stub.host.Host;
import stub.server.StubServer;

/**
 * The 4000dp height gives the first page of 20 rows room to be laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class BranchForLabelActivityTest {

    /**
     * Returns the "body" object of the latest shop search request.
     */
    private static JsonObject lastSearch() {
        return StubServer.get().lastRequest("waka/search/api/search/shop").getAsJsonObject("body");
    }

    @Test
    public void aLabelOpensItsBranchesPagedOnFromTheDistanceTheServerGave() {
        Application app = RuntimeEnvironment.getApplication();
        // Saves the city in manual mode and settles before any screen reads it.
        PreferenceHelper.getInstance(app).saveCity("北京", CityController.MODE_MANUAL);
        Host.settle(5000);
        // The label's param is a string that holds JSON, so it is escaped twice: once for Java and
        // once inside the outer JSON.
        SearchHeaderLabel label = new Gson().fromJson("{\"name\":\"双行优惠\",\"target\":1,\"param\":\"{\\\"bankIds\\\":[1,5]}\"}",
                SearchHeaderLabel.class);
        // The view is built on the application context, outside any activity; its click starts the
        // branch screen through the application.
        SearchHeaderLabelView labels = new SearchHeaderLabelView(app, "Test", "Header")
                .setLabels(new ArrayList<>(Collections.singletonList(label)));
        labels.findViewById(R.id.header_search_label_item_0).performClick();
        Activity screen = Host.run(shadowOf(app).getNextStartedActivity());

        assertEquals("双行优惠", ((TextView) screen.findViewById(R.id.activity_filter_branch_title)).getText().toString());
        // The bank ids from the param reach the request as the array [1,5].
        assertEquals("[1,5]", lastSearch().get("bankIds").toString());
        // The first page starts at distance 0.
        assertEquals(0, lastSearch().get("startDistance").getAsDouble(), 0);
        RecyclerView list = screen.findViewById(R.id.activity_filter_branch_recycler_view);
        BranchAdapter adapter = (BranchAdapter) list.getAdapter();
        assertEquals(20, adapter.getDataCount());
        // Distance of the 20th row, index 19, the last one on the first page.
        double lastShown = ((Branch) adapter.getData().get(19)).getDistance();

        list.smoothScrollToPosition(adapter.getItemCount() - 1);
        Host.settle(8000);
        // the next page starts at the distance of the last one shown, without the shops shown
        assertEquals(lastShown, lastSearch().get("startDistance").getAsDouble(), 0.001);
        assertEquals(20, lastSearch().getAsJsonArray("notIncludeShopIds").size());
        Set<Integer> shops = new HashSet<>();
        for (Object branch : adapter.getData()) {
            shops.add(((Branch) branch).getShopId());
        }
        // 23 distinct shop ids in 23 rows: the second page added 3 rows and repeated none.
        assertEquals(23, shops.size());
        assertEquals(23, adapter.getDataCount());
        assertTrue(screen.findViewById(R.id.activity_filter_branch_recycler_view).isShown());
    }
}
