/*
 * Robolectric tests of choosing a city. The first test launches the app located in 北京 and taps the
 * home title to open CitySelectActivity, which lists the server's cities beside the located one.
 * Tapping 上海 finishes that screen, and the home page reloads for the new city. The reload is
 * checked in the title, the shop list and the cityName of the last shop-list request. The second
 * test checks that the screen adds one listener to the shared CityController when set up and
 * removes it when destroyed.
 */
package com.melmevio.waka.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class CitySelectActivityTest {

    @Test
    public void listsTheServersCitiesAndTheLocatedOneAndPickingAnotherReloadsTheHomeForIt() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        Host.settle(5000);
        Activity main = Host.run(Host.launcher());
        TextView title = main.findViewById(R.id.fragment_main_location);
        assertEquals("北京", title.getText().toString());

        title.performClick();
        Host.settle(2000);
        List<Activity> started = Host.startRequested();
        // The city screen is the first start requested by the title click.
        CitySelectActivity select = (CitySelectActivity) started.get(0);
        Host.settle(2000);
        TextView located = select.findViewById(R.id.city_select_location_text);
        assertEquals("北京", located.getText().toString());
        // Host.texts gathers the container's texts in order, so this also fixes the order of the
        // server's cities.
        List<String> cities = Host.texts(select.findViewById(R.id.city_select_container_layout));
        assertEquals(Arrays.asList("北京", "上海", "广州"), cities);

        TextView shanghai = Host.findText(select.findViewById(R.id.city_select_container_layout), "上海");
        shanghai.performClick();
        // Picking a city closes the selection at once, and the home reload follows while Host
        // settles.
        assertTrue(select.isFinishing());
        Host.settle(10000);

        assertEquals("上海", title.getText().toString());
        List<String> home = Host.texts(main.findViewById(R.id.fragment_main_recycler_view));
        // A shop from the new city appears and a shop from the old city is gone, so the list was
        // replaced and not added to.
        assertTrue(home.contains("黄浦区一店"));
        assertFalse(home.contains("东城区一店"));
        assertEquals("上海", StubServer.get().lastRequest("waka/data/api/branch/feature/shop/list")
                .getAsJsonObject("query").get("cityName").getAsString());
    }

    @Test
    public void theClosedScreenLeavesNoListenerWithTheCityController() {
        // CityController is a singleton shared across tests, so the count is compared with what
        // was there before, not with zero.
        List<CityController.CityListener> listeners = CityController.getInstance(RuntimeEnvironment.getApplication()).listeners;
        int before = listeners.size();
        ActivityController<CitySelectActivity> select = Robolectric.buildActivity(CitySelectActivity.class).setup();
        Host.settle(2000);
        // A full setup plus settling leaves exactly one more listener, and destroying the screen
        // returns the count to its earlier value.
        assertEquals(before + 1, listeners.size());
        select.pause().stop().destroy();
        assertEquals(before, listeners.size());
    }
}
