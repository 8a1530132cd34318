/*
 * Robolectric tests of the two location pickers. The city selector can be opened closable or in a
 * forced mode, and the map picker lists places near the map's centre. Both load their data from
 * the stub server and write a pick into LocationController, whose stored location the tests read
 * back. Methods run in name order so that the test which marks every server city hot runs first.
 */
package com.melmevio.waka.page.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.melmevio.waka.R;
import com.melmevio.waka.common.location.LocationController;
import com.melmevio.waka.page.main.MainActivity;
import com.melmevio.waka.view.home.HomeTitleView;
import com.melmevio.waka.view.component.IndexScroller;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
// by name: the first test's hot city must not reach the next one's process
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocationPickersTest {

    /**
     * Starts the selector through its static start with the given closable flag and returns the
     * first activity Host started for it. The waits before and after let startup work and the
     * selector's own loading finish.
     */
    private static CitySelectorActivity openCities(boolean canClose) {
        Host.settle(5000);
        CitySelectorActivity.start(RuntimeEnvironment.getApplication(), canClose, null);
        CitySelectorActivity selector = (CitySelectorActivity) Host.startRequested().get(0);
        Host.settle(5000);
        return selector;
    }

    @Test
    public void aHotCityOfTheServerShowsInTheHotRowFromItsLeft() {
        // Every city in the stub store is marked hot before the selector asks for the list.
        for (JsonElement city : StubServer.get().store().list("cities")) {
            city.getAsJsonObject().addProperty("hot", true);
        }
        CitySelectorActivity selector = openCities(true);
        // The header's parent is the hot row, whose slots are the views with the line_0, line_1, …
        // ids.
        View hot = (View) Host.findText(selector.findViewById(R.id.city_selector_list), "热门城市").getParent();
        View first = hot.findViewById(R.id.view_city_item_line_0);
        // The first slot holds 北京 and the third 广州, so hot cities fill the row from its left in
        // the server's order.
        assertEquals("北京", ((TextView) first).getText().toString());
        assertEquals("广州", ((TextView) ((View) first.getParent()).findViewById(R.id.view_city_item_line_2)).getText().toString());
        // A left edge smaller than the item's own width places the first item in the first column
        // rather than centred.
        assertTrue(first.getLeft() < first.getWidth());
    }

    @Test
    public void citiesAreGroupedByInitialWithHotAndLocatedOnesAndAPickBecomesTheAppsCity() {
        Activity main = Host.run(Host.launcher());
        // The location button of a HomeTitleView built in the main activity starts the selector;
        // the last started activity is taken, since launching main can start others first.
        new HomeTitleView(main).findViewById(R.id.view_home_title_normal_location).performClick();
        List<Activity> started = Host.startRequested();
        CitySelectorActivity selector = (CitySelectorActivity) started.get(started.size() - 1);
        Host.settle(5000);
        List<String> texts = Host.texts(selector.findViewById(R.id.city_selector_list));
        // The first row is the located city with its description; the rows that follow, from index
        // 3, are the hot header and the hot cities.
        assertEquals("北京  在天安门附近", texts.get(0));
        // the first test made 广州 hot in its own process only
        assertEquals(Arrays.asList("热门城市", "北京", "上海"), texts.subList(3, 6));
        // In the alphabetical part each city is paired with its initial's header in the order this
        // list reports texts.
        assertEquals(Arrays.asList("北京", "B", "广州", "G", "上海", "S"), texts.subList(7, texts.size()));
        IndexScroller index = selector.findViewById(R.id.city_selector_index_scroller);
        // The index holds located, hot, and then one entry per initial that has cities.
        assertEquals(Arrays.asList("定", "热", "B", "G", "S"), Arrays.asList(index.getSection()));

        Host.clickText(selector.findViewById(R.id.city_selector_list), "上海");
        // A pick finishes the closable selector and stores the city together with its coordinates.
        assertTrue(selector.isFinishing());
        LocationController.AutoLocationInfo location = LocationController.getInstance(selector).getLocation();
        assertEquals("上海", location.city);
        assertEquals("31.23233", location.latitude);
    }

    @Test
    public void theIndexJumpsToALetterOrTheNearestEarlierOne() {
        CitySelectorActivity selector = openCities(true);
        CityListAdapter adapter = (CityListAdapter) ((StickyListHeadersListView) selector.findViewById(R.id.city_selector_list)).getAdapter();
        // Positions follow the index order 定, 热, B, G, S, so G is 3; no city starts with H, so the
        // lookup returns -1.
        assertEquals(3, adapter.getPositionForLetter("G"));
        assertEquals(-1, adapter.getPositionForLetter("H"));
        assertEquals('G', adapter.getSectionLetter(3));
        assertEquals('S', adapter.getSectionLetter(4));
    }

    @Test
    public void theForcedModeKeepsTheUserUntilAPickAndThenReopensTheMainScreen() {
        CitySelectorActivity selector = openCities(false);
        // In forced mode the back arrow is hidden, and the back key is consumed without finishing
        // the screen.
        assertEquals(View.INVISIBLE, selector.findViewById(R.id.city_selector_title_back).getVisibility());
        assertTrue(selector.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(selector.isFinishing());

        // A pick in forced mode starts the main screen and stores the chosen city.
        Host.clickText(selector.findViewById(R.id.city_selector_list), "广州");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("广州", LocationController.getInstance(selector).getLocation().city);
    }

    @Test
    public void theMapsCentreListsThePlacesNearItAndAPickGoesBackToTheCaller() {
        Host.settle(5000);
        Activity picker = Host.start(new Intent(RuntimeEnvironment.getApplication(), LocationSelectorActivity.class));
        Host.settle(3000);
        List<String> places = Host.texts(picker.findViewById(R.id.location_selector_recycler));
        // The map starts centred on the default location, so the nearest place comes first and the
        // far place is absent.
        assertEquals("天安门", places.get(0));
        assertTrue(places.toString(), places.contains("王府井") && !places.contains("人民广场"));

        ((TextureMapView) picker.findViewById(R.id.location_selector_map)).getMap().moveTo(new LatLng(31.2323, 121.4750));
        Host.settle(2000);
        assertEquals(Arrays.asList("人民广场", "黄浦区人民大道"), Host.texts(picker.findViewById(R.id.location_selector_recycler)));

        ((TextureMapView) picker.findViewById(R.id.location_selector_map)).getMap().moveTo(new LatLng(0, 0));
        Host.settle(2000);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.location_selector_poi_empty).getVisibility());

        ((TextureMapView) picker.findViewById(R.id.location_selector_map)).getMap().moveTo(new LatLng(39.9144, 116.4108));
        Host.settle(2000);
        Host.clickText(picker.findViewById(R.id.location_selector_recycler), "王府井");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        LocationController.AutoLocationInfo location = LocationController.getInstance(picker).getLocation();
        assertEquals("北京", location.city);
        assertEquals("王府井", location.locationDescribe);
    }
}
