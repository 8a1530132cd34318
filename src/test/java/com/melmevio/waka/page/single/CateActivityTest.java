/*
 * Robolectric tests of the food and supermarket category pages against the stub server, each
 * starting with a city saved as chosen by hand. The food test checks that the shop search asks for
 * category 1 and that four nearby branches are listed. It also checks that meal tabs switch
 * selection and change which shop a tile opens, and that the last brand icon opens the food
 * search. The supermarket test starts its page while the server is stopped and checks that the
 * failed branch list reloads on retry.
 */
package com.melmevio.waka.page.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.melmevio.waka.R;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.page.branch.BranchSearchActivity;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void aCityChosenOnAnEarlierRun() {
        // Stored as a manual choice before each test, as an earlier run would leave it.
        PreferenceHelper.getInstance(app).saveCity("北京", CityController.MODE_MANUAL);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theFoodPagesMealTabsChangeTheShopsAboveFourNearbyFoodBranches() {
        Activity screen = Host.run(new Intent(app, CateActivity.class));
        // The page's first shop search asks for category id 1; the same id appears in the option
        // handed to the search at the end.
        assertEquals("[1]", StubServer.get().lastRequest("waka/search/api/search/shop").getAsJsonObject("body").get("firstCategoryIds").toString());
        assertEquals(4, ((ViewGroup) screen.findViewById(R.id.act_cate_branch_view)).getChildCount());

        Host.clickText(screen.getWindow().getDecorView(), "夜宵");
        assertTrue(screen.findViewById(R.id.act_cate_tab_supper).isSelected());
        assertFalse(screen.findViewById(R.id.act_cate_tab_lunch).isSelected());
        screen.findViewById(R.id.view_cate_shop_line_1_left_item).performClick();
        // With the supper tab selected, the first left tile opens shop 5192; after switching back
        // to lunch, the first brand icon opens shop 334.
        assertTrue(nextStarted().getStringExtra(WebViewActivity.EXTRA_URL).endsWith("/shop.html#/shop/5192"));
        Host.clickText(screen.getWindow().getDecorView(), "午餐");
        screen.findViewById(R.id.view_cate_brand_line_1_item_1).performClick();
        assertTrue(nextStarted().getStringExtra(WebViewActivity.EXTRA_URL).endsWith("/shop.html#/shop/334"));
        // the last icon is "more": the food search
        screen.findViewById(R.id.view_cate_brand_line_2_item_5).performClick();
        Intent more = nextStarted();
        assertEquals(BranchSearchActivity.class.getName(), more.getComponent().getClassName());
        // The option is JSON carrying category 1 and order 7.
        assertEquals("{\"firstCategoryIds\":[1],\"order\":7}", more.getStringExtra("EXTRA_KEY_SEARCH_CATEGORY_OPTION"));
    }

    @Test
    public void theSupermarketPagesBranchesRetryWhenTheyFailed() {
        StubServer.get().stop();
        Activity screen;
        try {
            screen = Host.run(new Intent(app, SuperMarketActivity.class));
        } finally {
            // The finally block restarts the server even if running the page throws, so later
            // tests do not find it stopped.
            StubServer.get().start();
        }
        ViewGroup branches = screen.findViewById(R.id.act_cate_branch_view);
        // findText returns null when nothing shows the heading, which would throw here, so this
        // checks that the heading appears while the server is down.
        assertEquals("商超优惠", ((android.widget.TextView) Host.findText(screen.getWindow().getDecorView(), "商超优惠")).getText().toString());
        Host.clickText(branches, "加载失败，点击重试");
        Host.settle(5000);
        // After the retry, the list fills to the same four branches the food page shows.
        assertEquals(4, branches.getChildCount());
    }
}
