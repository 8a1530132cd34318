/*
 * Robolectric tests of a single home category page, hosted alone in FragmentHostActivity and built
 * from a HomeCategory through show(). The category decides what the list loads, which the tests
 * confirm from the requests the stub server recorded and from the texts shown. The last test grows
 * the market data past one page and stops the server to check the load-more footer on failure.
 */
package com.melmevio.waka.page.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.adapter.PullToLoadMoreView;
import com.melmevio.waka.entities.model.home.HomeCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.host.FragmentHostActivity;
import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class HomePageViewFragmentTest {

    /**
     * Uses the bundle from the fragment's own factory, so the hosted fragment gets the same
     * arguments as in the app. It waits for startup work before starting the host and for the
     * first page afterwards.
     */
    private static Activity show(HomeCategory category) {
        Bundle args = HomePageViewFragment.newInstance(category, null).getArguments();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, HomePageViewFragment.class.getName())
                .putExtra(FragmentHostActivity.EXTRA_ARGUMENTS, args);
        Host.settle(5000);
        Activity host = Host.start(intent);
        Host.settle(10000);
        return host;
    }

    @Test
    public void aBranchCategoryListsTheCitysBranchesAsTheHomesList() {
        Activity host = show(new HomeCategory(5, "美食", null));
        List<String> texts = Host.texts(host.findViewById(R.id.fragment_home_pager_view_recycler));
        assertTrue(texts.toString(), texts.contains("东城区一店"));
        // The shop search for a branch category carries the homeRequest marker in its recorded
        // request.
        assertTrue(StubServer.get().lastRequest("waka/search/api/search/shop").toString().contains("homeRequest"));
    }

    @Test
    public void theCardCategoryListsTheCardsPageByPage() {
        Activity host = show(HomeCategory.getCardCategory());
        List<String> texts = Host.texts(host.findViewById(R.id.fragment_home_pager_view_recycler));
        assertTrue(texts.toString(), texts.contains("招商青春白金卡"));
        // The first card page is requested with pageIndex "1", so pages count from 1.
        assertEquals("1", StubServer.get().lastRequest("waka/data/api/creditCard/list")
                .getAsJsonObject("query").get("pageIndex").getAsString());
    }

    @Test
    public void theFooterShowsWhileTheNextPageLoadsAndHidesWhenItFails() {
        // 20 more markets in 北京: more than one page
        JsonArray markets = StubServer.get().store().list("markets");
        // Twenty copies of the first market get ids 301 to 320, enough to need a second page.
        for (int i = 1; i <= 20; i++) {
            JsonObject market = markets.get(0).getAsJsonObject().deepCopy();
            market.addProperty("id", 300 + i);
            markets.add(market);
        }
        Activity host = show(new HomeCategory(HomeCategory.ID_MARKET, "商场", null));
        RecyclerView list = host.findViewById(R.id.fragment_home_pager_view_recycler);
        // Scrolls to the last adapter position, where the footer sits.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle(2000);
        View footer = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(footer instanceof PullToLoadMoreView);
        // Stopping the server makes the next-page load fail; the finally restarts it even if an
        // assertion fails.
        StubServer.get().stop();
        try {
            footer.performClick();
            // The footer shows while the load runs and becomes invisible once it has failed.
            assertEquals(View.VISIBLE, footer.getVisibility());
            Host.settle(5000);
            assertEquals(View.INVISIBLE, footer.getVisibility());
        } finally {
            StubServer.get().start();
        }
    }
}
