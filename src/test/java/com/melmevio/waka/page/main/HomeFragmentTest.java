/*
 * Robolectric tests of the home screen's main list inside MainActivity, run against the stub
 * server. They cover pull-to-refresh, paging of nearby branches, the failed view and its retry,
 * and a home config answered without an object. They also check listener cleanup with
 * CityController and the startup guides and icon animation. Before each test the launch count for
 * the current version code is incremented and pending work is let finish. Tests change the store
 * or stop the server before launching, so the first load already sees that state.
 */
package com.melmevio.waka.page.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class HomeFragmentTest {

    @Before
    public void laterLaunch() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        Host.settle(5000);
    }

    /**
     * Returns the texts of the main recycler's rows in display order.
     */
    private static List<String> homeTexts(Activity main) {
        return Host.texts(main.findViewById(R.id.fragment_main_recycler_view));
    }

    @Test
    public void pullToRefreshShowsWhatTheServerHasNow() throws Exception {
        Activity main = Host.run(Host.launcher());
        assertTrue(homeTexts(main).contains("小龙坎火锅"));
        // The branch is renamed in the store only after the first load, so the new name can appear
        // only through a real refresh.
        for (JsonElement branch : StubServer.get().store().list("branches")) {
            if (branch.getAsJsonObject().get("shopName").getAsString().equals("小龙坎火锅")) {
                branch.getAsJsonObject().addProperty("shopName", "蜀大侠火锅");
                branch.getAsJsonObject().addProperty("displayName", "蜀大侠火锅");
            }
        }

        SwipeRefreshLayout refresh = main.findViewById(R.id.fragment_main_refresh_layout);
        assertTrue(refresh.isEnabled());
        // Reads SwipeRefreshLayout's private mListener and calls it directly, which is where a
        // completed pull gesture ends, without simulating touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Host.settle(10000);

        assertFalse(homeTexts(main).contains("小龙坎火锅"));
        assertTrue(homeTexts(main).contains("蜀大侠火锅"));
        assertEquals("数据更新成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDestroyedHomeLeavesNoListenerWithTheCityController() {
        // Holds the controller's own list, so removals made during destroy are visible afterwards.
        List<CityController.CityListener> listeners = CityController.getInstance(RuntimeEnvironment.getApplication()).listeners;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(5000);
        main.pause().stop().destroy();
        for (CityController.CityListener listener : listeners) {
            // A listener whose enclosing class is HomeFragment, such as an inner or anonymous one,
            // would show the fragment did not unregister.
            assertFalse(listener.getClass().getEnclosingClass() == HomeFragment.class);
        }
    }

    @Test
    public void aHomeConfigAnsweredWithNoObjectStillShowsTheBranches() {
        // The test name says this flag makes the stub answer home config with no object; the
        // branches must still load and the failed view stay hidden.
        StubServer.get().store().object("homeConfig").addProperty("withheld", true);
        Activity main = Host.run(Host.launcher());
        assertTrue(homeTexts(main).contains("小龙坎火锅"));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_main_net_failed).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void scrollingToTheEndLoadsTheNextPageOfNearbyBranches() {
        Activity main = Host.run(Host.launcher());
        RecyclerView list = main.findViewById(R.id.fragment_main_recycler_view);
        int firstPage = list.getAdapter().getItemCount();

        // as a user flings again when the list stops short of its end
        for (int i = 0; i < 3 && list.getAdapter().getItemCount() == firstPage; i++) {
            list.smoothScrollToPosition(firstPage - 1);
            Host.settle(10000);
        }

        // Beijing has 27 branches: 20 on page 1, the other 7 on page 2, which is the last
        assertEquals(firstPage + 7, list.getAdapter().getItemCount());
        // The last shop search must have asked for page 2 of the current city.
        JsonObject lastSearch = StubServer.get().lastRequest("waka/search/api/search/shop");
        assertEquals(2, lastSearch.getAsJsonObject("body").get("pageIndex").getAsInt());
        assertEquals("北京", lastSearch.getAsJsonObject("body").get("cityName").getAsString());
    }

    @Test
    public void serverDownShowsTheFailedViewAndRetryLoadsOnceItIsUp() {
        // The server is down before launch, so the first load fails.
        StubServer.get().stop();
        Activity main = Host.run(Host.launcher());
        View failed = main.findViewById(R.id.fragment_main_net_failed);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertFalse(homeTexts(main).contains("精选门店"));

        StubServer.get().start();
        // A tap on the failed view retries once the server is up again.
        failed.performClick();
        Host.settle(10000);

        assertEquals(View.GONE, failed.getVisibility());
        assertTrue(homeTexts(main).contains("精选门店"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws: the animation decodes the cached icons
    public void startupGuidesOnTheFirstRunThenTheHomeAnimationOnceTheFunctionIconsAreCached() {
        Activity main = Host.run(Host.launcher());
        // Each guide is added as the last child of the activity root, so tapping that child
        // dismisses the guide on top.
        View overlayRoot = main.findViewById(R.id.activity_main);
        // the server's user guide, then the voice guide, each dismissed with a tap
        assertTrue(Host.texts(overlayRoot).contains("绑定信用卡，优惠早知道"));
        lastChild(overlayRoot).performClick();
        Host.settle(2000);
        assertTrue(Host.texts(overlayRoot).contains("长按机器人，说出你想找的优惠"));
        lastChild(overlayRoot).performClick();
        Host.settle(2000);
        // the function icons were not on the device yet: no animation, the robot shows
        assertNull(main.findViewById(R.id.home_screen_anim_stand));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_main_robot_view).getVisibility());
        main.finish();

        // Second launch: by now the guides were shown once and the icons were cached.
        Host.start(Host.launcher());
        Activity next = null;
        // Polls for up to 10 seconds of real time, advancing the main looper 20 ms and sleeping 20
        // ms per round. It stops once the newest started activity holds the animation view, giving
        // work outside the main looper real time to finish.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline
                && (next == null || next.findViewById(R.id.home_screen_anim_stand) == null)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            List<Activity> started = Host.startRequested();
            if (!started.isEmpty()) {
                next = started.get(started.size() - 1);
            }
            sleep(20);
        }

        // guides are shown once; the five functions' icons are cached now, so the animation runs
        // over the home with the robot hidden, and gives way to the robot when it ends
        assertTrue(next instanceof MainActivity);
        assertFalse(Host.texts(next.findViewById(R.id.activity_main)).contains("绑定信用卡，优惠早知道"));
        assertNotNull(next.findViewById(R.id.home_screen_anim_stand));
        View robot = next.findViewById(R.id.fragment_main_robot_view);
        assertEquals(View.GONE, robot.getVisibility());
        // Advancing 30 seconds of main-looper time lets the animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(next.findViewById(R.id.home_screen_anim_stand));
        assertEquals(View.VISIBLE, robot.getVisibility());
    }

    /**
     * Wraps Thread.sleep and turns an interruption into an unchecked failure of the test.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the view added most recently to root; root must be a ViewGroup, or the cast throws.
     */
    private static View lastChild(View root) {
        android.view.ViewGroup group = (android.view.ViewGroup) root;
        return group.getChildAt(group.getChildCount() - 1);
    }
}
