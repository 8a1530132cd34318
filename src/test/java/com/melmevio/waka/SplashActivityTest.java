/*
 * Robolectric tests of where a launch of the app leads, run against a stub host and a stub server.
 * A first launch ends the splash and starts the guide, whose last page's button opens the home. A
 * launch after the launch count was raised goes to the home, or to the city selector when no city
 * is known yet. Host.settle lets the app's pending work run before each assertion.
 */
package com.melmevio.waka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.page.CitySelectActivity;
import com.melmevio.waka.page.GuideImageActivity;
import com.melmevio.waka.page.main.MainActivity;
import com.melmevio.waka.view.home.HomeBanner;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class SplashActivityTest {

    @Test
    public void firstLaunchShowsTheGuideWhoseLastButtonOpensTheHome() {
        Activity splash = Host.start(Host.launcher());
        // The splash must finish on its own and have requested exactly one activity, the guide.
        Host.settle(5000);
        List<Activity> started = Host.startRequested();
        assertTrue(splash.isFinishing());
        assertEquals(1, started.size());
        GuideImageActivity guide = (GuideImageActivity) started.get(0);

        ViewPager pages = guide.findViewById(R.id.guide_pages);
        // Jump straight to the last page, without smooth scrolling, so its button is among the
        // pager's children.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        Host.settle(1000);
        View button = null;
        // The pager keeps neighbouring pages as children too; the loop keeps the last child whose
        // button is visible, and button stays null if none is.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View candidate = pages.getChildAt(i).findViewById(R.id.guide_button);
            if (candidate.getVisibility() == View.VISIBLE) {
                button = candidate;
            }
        }
        button.performClick();

        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchOpensTheHomeWithTheFeedTheServerComputedForTheCity() {
        // Raising the launch count for the current version code makes this a later launch, so the
        // guide is skipped.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        Host.settle(5000);

        Activity main = Host.run(Host.launcher());

        assertTrue(main instanceof MainActivity);
        List<String> texts = Host.texts(main.findViewById(R.id.fragment_main_recycler_view));
        // functions, top news, Beijing's featured shops nearest first, its scenes, the banks, then
        // the nearby branches from the located point (天安门)
        assertInOrder(texts, "美食", "休闲娱乐", "购物", "附近优惠", "积分", "资讯1：吃遍北京",
                "精选门店", "小龙坎火锅", "麦乐迪KTV", "家乐福", "巴奴毛肚火锅",
                "精品场景", "周末观影", "午后咖啡", "约会圣地", "朋友聚会",
                "精选银行", "招商银行", "中国工商银行", "中国建设银行", "交通银行", "浦发银行", "中信银行",
                "在天安门附近", "小龙坎火锅", "东城区一店", "280m", "麦乐迪KTV", "朝阳区二店", "561m");

        HomeBanner banner = findBanner(main.findViewById(R.id.fragment_main_recycler_view));
        // The banner's first page opens the web view on the stub server's promotion activity
        // address.
        banner.getViewPager().getChildAt(0).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(WebViewActivity.EXTRA_URL).startsWith(StubServer.get().baseUrl() + "/app-embed/promotion.html#/activity/"));
    }

    @Test
    public void laterLaunchWithNoCityYetAsksForOne() {
        // Same setup as the previous test but without its settle before launch; the launch then
        // stops at the city selector with its back button hidden.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());

        Activity top = Host.run(Host.launcher());

        assertTrue(top instanceof CitySelectActivity);
        assertEquals(View.INVISIBLE, top.findViewById(R.id.city_select_title_back).getVisibility());
    }

    /**
     * Each expected text is searched only after the previous match, so repeated texts must appear
     * repeatedly: for texts [a, b, a] and expected a, a, the first a is at 0 (from = 1), the
     * second at 1 within [b, a], giving from = 3.
     */
    static void assertInOrder(List<String> texts, String... expected) {
        int from = 0;
        for (String text : expected) {
            int at = texts.subList(from, texts.size()).indexOf(text);
            assertTrue("\"" + text + "\" after position " + from + " in " + texts, at >= 0);
            from += at + 1;
        }
    }

    /**
     * Depth-first search through view groups that returns the first HomeBanner found, or null.
     */
    private static HomeBanner findBanner(View view) {
        if (view instanceof HomeBanner) {
            return (HomeBanner) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                HomeBanner banner = findBanner(((android.view.ViewGroup) view).getChildAt(i));
                if (banner != null) {
                    return banner;
                }
            }
        }
        return null;
    }
}
