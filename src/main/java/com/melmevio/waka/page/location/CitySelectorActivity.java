/*
 * Shows a city picker built from the supported-city data in the home configuration, grouped under
 * sticky letter headers with a side index scroller and a floating letter overlay. initData loads
 * the configuration through HomeConfigManager. showCities feeds it to CityListAdapter and rebuilds
 * sectionLetters, which the sticky-header and index-scroller listeners both read to keep the two
 * views in step. Picking a city stores it in LocationController and finishes. When the canClose
 * extra is false the page cannot be left by back navigation, and finish opens MainActivity with a
 * forwarded bundle before closing.
 */
package com.melmevio.waka.page.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.location.LocationController;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.entities.model.common.SupportCity;
import com.melmevio.waka.entities.model.home.HomeConfig;
import com.melmevio.waka.netimpl.home.HomeConfigTask;
import com.melmevio.waka.netimpl.config.HomeConfigManager;
import com.melmevio.waka.page.main.MainActivity;
import com.melmevio.waka.view.component.IndexScroller;
import com.melmevio.waka.view.location.CityPickListener;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CitySelectorActivity extends BasicActivity {

    private static final String TAG = "CitySelectorActivity";

    /**
     * Intent extra written by start and read in beforeInflate; a missing extra counts as closable.
     */
    private static final String CAN_CLOSE_KEY = "EXTRA_KEY_CAN_CLOSE";

    /**
     * Delay in milliseconds before the floating letter overlay is hidden again.
     */
    private static final int HIDE_DELAY_MS = 200;

    private StickyListHeadersListView cityList = null;
    private TextView floatLetterView = null;
    private IndexScroller indexScroller = null;
    private View failedView;

    /**
     * Index letters shown by indexScroller, shared by showCities and both scroll listeners; null
     * whenever the adapter reports fewer than three sections.
     */
    private String[] sectionLetters = null;

    private CityListAdapter cityAdapter;

    /**
     * False locks the page: the back button is hidden, the back key is swallowed, and finish
     * redirects to MainActivity.
     */
    private boolean canClose = true;

    @Override
    public String getPageName() {
        return "CitySelectorAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("功能_选中城市", (HashMap) null);
    }

    @Override
    protected void beforeInflate() {
        super.beforeInflate();
        canClose = getIntent().getBooleanExtra(CAN_CLOSE_KEY, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_selector;
    }

    @Override
    protected void initViews() {
        cityList = (StickyListHeadersListView) findViewById(R.id.city_selector_list);
        floatLetterView = (TextView) findViewById(R.id.city_selector_float_letter);
        indexScroller = (IndexScroller) findViewById(R.id.city_selector_index_scroller);
        failedView = findViewById(R.id.activity_city_selector_failed);
        ((TextView) failedView.findViewById(R.id.layout_load_failed_text)).setText("城市信息加载失败，点击重试~");
        // Retry hides the failure view, shows loading and asks HomeConfigManager again. When the
        // call returns a HomeConfig, the list is shown at once; otherwise the result is left to
        // homeConfigCallback.
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failedView.setVisibility(View.GONE);
                showLoading(-1, false, false);
                Object obj = HomeConfigManager.getInstance().getHomeConfig(false, homeConfigCallback);
                HomeConfig config = obj != null && obj instanceof HomeConfig ? (HomeConfig) obj : null;
                if (config != null) {
                    hideLoading();
                    showCities(config);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        cityAdapter = new CityListAdapter(this, getPageName(), new CityPickListener() {
            @Override
            public void onCityPicked(SupportCity city) {
                // The chosen city's name and coordinates become the current location. finish then
                // also performs the MainActivity hand-off when canClose is false.
                LocationController.getInstance(CitySelectorActivity.this).setLocation(
                        1,
                        LocationController.AutoLocationInfo.create(city.getCityName(), city.getLatitude(), city.getLongitude(), null));
                finish();
            }
        });

        cityList.setFastScrollEnabled(false);
        cityList.setFastScrollAlwaysVisible(false);

        cityList.setOnHeaderClickListener(headerClickListener);
        cityList.setOnStickyHeaderChangedListener(headerChangedListener);
        cityList.setOnStickyHeaderOffsetChangedListener(headerOffsetListener);
        cityList.setEmptyView(findViewById(R.id.empty));
        cityList.setDrawingListUnderStickyHeader(true);
        cityList.setAreHeadersSticky(true);
        // This -10 top offset matches the -10 passed to setSelectionFromTop when jumping from the
        // index scroller.
        cityList.setStickyHeaderTopOffset(-10);
        cityList.setAdapter(cityAdapter);
        // Keeps the scroller's highlighted section in step with the letter of the item under the
        // sticky header, and flashes that letter in floatLetterView for HIDE_DELAY_MS. If the
        // letter is not in sectionLetters, only the overlay updates.
        cityList.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
            @Override
            public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
                String letter = String.valueOf(cityAdapter.getSectionLetter(itemPosition));
                for (int i = 0; sectionLetters != null && i < sectionLetters.length; i++) {
                    if (TextUtils.equals(sectionLetters[i], letter)) {
                        indexScroller.setmCurrentSection(i);
                        break;
                    }
                }
                floatLetterView.setText(letter);
                floatLetterView.setVisibility(View.VISIBLE);
                floatLetterView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatLetterView.setVisibility(View.GONE);
                    }
                }, HIDE_DELAY_MS);
            }
        });

        indexScroller.setCanSelected(true);
        indexScroller.setSections(sectionLetters);
        indexScroller.setOnIndexScrollerTouchChangeListener(new IndexScroller.OnIndexScrollListener() {
            @Override
            public void onSectionChanged(boolean isTouched, String letter) {
                if (isTouched) {
                    // A touched letter with no cities gives -1 from getPositionForLetter. The code
                    // then finds that letter's index and walks backward through earlier letters
                    // until one yields a position.
                    int position = cityAdapter.getPositionForLetter(letter);
                    if (position == -1) {
                        int index = -1;
                        for (int i = 0; i < sectionLetters.length; i++) {
                            if (TextUtils.equals(sectionLetters[i], letter)) {
                                index = i;
                                break;
                            }
                        }
                        // fall back to the nearest earlier letter that has cities
                        for (index = index - 1; position == -1 && index >= 0; index--) {
                            letter = sectionLetters[index];
                            position = cityAdapter.getPositionForLetter(letter);
                        }
                    }
                    // For example, with sectionLetters A, B, C and no city under C, index becomes
                    // 2 and B is tried first, then A; the overlay shows whichever letter supplied
                    // the position.
                    cityList.setSelectionFromTop(position, -10);
                    floatLetterView.setText(letter);
                    floatLetterView.setVisibility(View.VISIBLE);
                } else {
                    // Releasing the scroller hides the overlay after HIDE_DELAY_MS rather than at
                    // once.
                    floatLetterView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatLetterView.setVisibility(View.GONE);
                        }
                    }, HIDE_DELAY_MS);
                }
            }
        });
    }

    @Override
    protected void initData() {

        if (!canClose) {
            // A locked page hides the back button but keeps its space, since it is INVISIBLE, not
            // GONE.
            findViewById(R.id.city_selector_title_back).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.city_selector_title_back).setOnClickListener(backClickListener);
        }

        // Registers the listener that forwards LocationController updates to the adapter.
        LocationController.getInstance(this).addListener(locationListener);
        Object obj = HomeConfigManager.getInstance().getHomeConfig(false, homeConfigCallback);
        HomeConfig config = obj != null && obj instanceof HomeConfig ? (HomeConfig) obj : null;
        // A null config still goes through showCities, which clears the adapter and shows
        // failedView until homeConfigCallback delivers data or the user retries.
        showCities(config);
    }

    /**
     * Loads the hot cities, city list, section indices and section letters into the adapter, or
     * clears the adapter and shows failedView when there is no city data. sectionLetters is then
     * rebuilt from the adapter, and the scroller appears only for more than two sections: two
     * letters hide it, three show it.
     */
    private void showCities(HomeConfig homeConfig) {
        HomeConfig.SupportCitiesData cities = null;
        if (homeConfig != null) {
            cities = homeConfig.getSupportCitiesData();
        }
        if (cities != null) {
            failedView.setVisibility(View.GONE);
            cityAdapter.setData(cities.hotCities, cities.cities, cities.sectionIndices, cities.sectionLetters);
        } else {
            cityAdapter.setData(null, null, null, null);
            failedView.setVisibility(View.VISIBLE);
        }

        sectionLetters = null;

        ArrayList<String> sections = cityAdapter.getSectionLetters();
        if (sections != null && sections.size() > 2) {
            sectionLetters = new String[sections.size()];
            sectionLetters = sections.toArray(sectionLetters);
        }

        if (sectionLetters == null) {
            indexScroller.setVisibility(View.GONE);
        } else {
            indexScroller.setVisibility(View.VISIBLE);
            indexScroller.setSections(sectionLetters);
        }
    }

    @Override
    public void finish() {
        // With canClose false, closing the page opens MainActivity first and passes on the bundle
        // saved under INTENT_EXTRA_NAME_MAIN_ACTIVITY_BUNDLE, if one is present.
        if (!canClose) {
            Bundle bundle = null;
            Intent currentIntent = getIntent();
            if (currentIntent != null) {
                bundle = currentIntent.getBundleExtra("INTENT_EXTRA_NAME_MAIN_ACTIVITY_BUNDLE");
            }

            Intent intent = new Intent(this, MainActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }
        super.finish();
    }

    /**
     * Entry point that packs canClose and the bundle to forward to MainActivity. A non-Activity
     * context needs FLAG_ACTIVITY_NEW_TASK, because Android requires it to start an activity from
     * outside an activity's task.
     */
    public static void start(Context context, boolean canClose, Bundle mainActivityBundleExtra) {
        Intent intent = new Intent(context, CitySelectorActivity.class);
        intent.putExtra(CAN_CLOSE_KEY, canClose);
        intent.putExtra("INTENT_EXTRA_NAME_MAIN_ACTIVITY_BUNDLE", mainActivityBundleExtra);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // An OK result for request 10002 closes this page through finish, so the MainActivity
        // hand-off still applies.
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When locked, the back key is consumed and only shows a toast asking the user to pick a
        // location.
        if (keyCode == KeyEvent.KEYCODE_BACK && !canClose) {
            ToastUtils.show(this, "请选择位置", Toast.LENGTH_SHORT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The returned string goes to AnalyticsClickListener: "Back" for the title back button,
     * "AnalyticsIgnore" for any other id.
     */
    private AnalyticsClickListener backClickListener = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public String handleClick(View v, int id) {
            switch (id) {
                case R.id.city_selector_title_back:
                    finish();
                    return "Back";
            }
            return "AnalyticsIgnore";
        }
    };

    private LocationController.LocationChangeListener locationListener = new LocationController.LocationChangeListener() {
        @Override
        public void onLocationChanged(LocationController controller, boolean cityChange, boolean describeChange, boolean selectTypeChange) {
            if (cityAdapter != null) {
                cityAdapter.updateLocation(controller);
            }
        }
    };

    /**
     * onLoaded shows the new cities and onFailed shows failedView; all three callbacks clear the
     * loading state.
     */
    private HomeConfigManager.HomeConfigCallback homeConfigCallback = new HomeConfigManager.HomeConfigCallback() {
        @Override
        public void onLoaded(HomeConfig data) {
            hideLoading();
            showCities(data);
        }

        @Override
        public void onFailed(HomeConfigTask task) {
            hideLoading();
            failedView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinished(HomeConfigTask task, HomeConfig config) {
            hideLoading();
        }
    };

    /**
     * Only logs the header id cast to a character, together with whether the header was sticky.
     */
    private StickyListHeadersListView.OnHeaderClickListener headerClickListener = new StickyListHeadersListView.OnHeaderClickListener() {
        @Override
        public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
            Logger.log(TAG, "Header:" + (char) headerId + " currentlySticky: " + currentlySticky);
        }
    };
    private StickyListHeadersListView.OnStickyHeaderOffsetChangedListener headerOffsetListener = new StickyListHeadersListView.OnStickyHeaderOffsetChangedListener() {
        @Override
        public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
            // Fades the sticky header as it is pushed: alpha is 1 minus offset over measured
            // height, so a 40 px header at offset 10 gets 0.75.
            header.setAlpha(1 - (offset / (float) header.getMeasuredHeight()));
        }
    };
    private StickyListHeadersListView.OnStickyHeaderChangedListener headerChangedListener = new StickyListHeadersListView.OnStickyHeaderChangedListener() {
        @Override
        public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
            // Restores full opacity when a new header becomes sticky, undoing any fade left from
            // the offset listener.
            header.setAlpha(1.0f);
        }
    };

}
