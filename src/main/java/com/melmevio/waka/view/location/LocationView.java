/*
 * Builds the city selector header from header_city_selector: the device's auto-detected location,
 * a refresh control and up to four history cities. The constructor inflates the layout, wires
 * every control to one analytics listener, then calls updateAutoLocation, which reads
 * LocationController's stored auto location and history cities and renders them. Tapping a
 * resolved location saves it through the controller and finishes the hosting activity. Tapping
 * refresh spins the icon and requests a new location; locationCallback stops the spin, unregisters
 * itself and re-renders on success. History items pass their SupportCity tag to a weakly held
 * CityPickListener.
 */
package com.melmevio.waka.view.location;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.location.LocationController;
import com.melmevio.waka.common.location.LocationReceiver;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.model.common.SupportCity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import pub.devrel.easypermissions.EasyPermissions;

public class LocationView extends LinearLayout {

    private TextView locationText = null;
    private View locationIcon = null;
    private View refreshIcon = null;
    private AnalyticsClickListener analyticsTracker;
    /**
     * Host used for the permission check, the settings screen, finishing after a selection, and
     * toasts.
     */
    Activity activity;
    WeakReference<CityPickListener> listenerRef;
    /**
     * Label meaning "no location permission, tap to go to settings". It also serves as a state
     * marker: the click handler compares the label text against it to decide whether to open app
     * settings.
     */
    private static final String permissionDeniedText = "没有定位权限，点击去设置";

    public LocationView(Activity context,
                        @NonNull String pageName,
                        @NonNull String blockName,
                        @NonNull CityPickListener listener) {
        super(context);

        // Built before the views are inflated. It only reads activity and locationText when a
        // click arrives, and by then the constructor has set both.
        analyticsTracker = new AnalyticsClickListener(pageName, blockName) {

            @Override
            public Object getEventName(View view, int id) {
                return handleClick(view, id);
            }

            public String handleClick(View view, int id) {
                String blockName;
                if (R.id.header_auto_location_text == id ||
                        R.id.header_auto_location_icon == id) {
                    // Selected means the last updateAutoLocation found a non-empty city
                    // description.
                    if (view.isSelected()) {
                        LocationController locationController = LocationController.getInstance(activity);
                        LocationController.AutoLocationInfo info = locationController.getAutoLocationInfo();
                        // Re-reads the info at click time, and only saves it and closes the
                        // activity when it still has a description.
                        if (!TextUtils.isEmpty(info.getCityDescribe())) {
                            locationController.setLocation(1, info);
                            activity.finish();
                        }
                        blockName = "AutoLocation";
                    } else if (permissionDeniedText.equals(locationText.getText().toString())) {
                        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", LocationView.this.getContext().getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                        blockName = "AnalyticsIgnore";
                    } else {
                        blockName = "AnalyticsIgnore";
                    }
                } else if (R.id.header_auto_location_refresh_icon == id ||
                        R.id.header_auto_location_refresh_text == id) {
                    startRefreshAnimation();
                    blockName = "RefreshLocation";
                } else {
                    Object tag = view.getTag();
                    CityPickListener listener = null;
                    if (listenerRef != null) {
                        listener = listenerRef.get();
                    }
                    // Any other id is treated as a history item, and a pick needs a live listener
                    // and a SupportCity tag.
                    if (listener != null && tag != null && (tag instanceof SupportCity)) {
                        listener.onCityPicked((SupportCity) tag);
                        blockName = "HistoryItem";
                    } else {
                        blockName = "AnalyticsIgnore";
                    }
                }
                return blockName;
            }

            @Override
            public Object getEventParams(View view, int id) {
                Object tag = view.getTag();
                Object blockParams;
                // City items report their name; anything else defers to the base class parameters.
                if (tag != null && tag instanceof SupportCity) {
                    HashMap<String, String> cityParams = new HashMap<>();
                    cityParams.put("cityName", ((SupportCity) tag).getCityName());
                    blockParams = cityParams;
                } else {
                    blockParams = super.getEventParams(view, id);
                }
                return blockParams;
            }

        };

        activity = context;
        listenerRef = new WeakReference<CityPickListener>(listener);

        // The layout must be inflated and the fields looked up before updateAutoLocation runs,
        // because it writes to locationText and locationIcon.
        View.inflate(context, R.layout.header_city_selector, this);
        locationText = (TextView) findViewById(R.id.header_auto_location_text);
        locationIcon = findViewById(R.id.header_auto_location_icon);
        refreshIcon = findViewById(R.id.header_auto_location_refresh_icon);
        locationText.setOnClickListener(analyticsTracker);
        locationIcon.setOnClickListener(analyticsTracker);
        refreshIcon.setOnClickListener(analyticsTracker);
        findViewById(R.id.header_auto_location_refresh_text).setOnClickListener(analyticsTracker);
        updateAutoLocation(null);
    }

    /**
     * A null controller means the shared instance is used. With no city description, the label
     * says whether location permission is missing or there is simply no fix. Otherwise the icon
     * and text are selected and the label shows the city followed by the finer description.
     */
    public void updateAutoLocation(LocationController locationController) {
        if (locationController == null) {
            locationController = LocationController.getInstance(getContext());
        }
        LocationController.AutoLocationInfo info = locationController.getAutoLocationInfo();

        String allAddress = info.getCityDescribe();
        if (TextUtils.isEmpty(allAddress)) {
            boolean hasLocationPem = EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPem) {
                locationIcon.setSelected(false);
                locationText.setSelected(false);
                // Label meaning "no location yet", shown when permission is granted but no city
                // description is stored.
                locationText.setText("暂无定位");
            } else {
                locationIcon.setSelected(false);
                locationText.setSelected(false);
                locationText.setText(permissionDeniedText);
            }
        } else {
            locationIcon.setSelected(true);
            locationText.setSelected(true);

            // Example: city "A" and description "BC" give "A  BC". start is 3 and end is 5, so
            // only "BC" is drawn at 0.8 of the normal size.
            SpannableStringBuilder spannable = new SpannableStringBuilder(info.city);
            String _3rd = info.locationDescribe;
            if (!TextUtils.isEmpty(_3rd)) {
                spannable.append("  ");
                int start = spannable.length();
                spannable.append(_3rd);
                int end = spannable.length();
                spannable.setSpan(new RelativeSizeSpan(0.8f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            locationText.setText(spannable);
        }

        showHistoryCities(locationController);
    }

    private void showHistoryCities(LocationController cityController) {
        ArrayList<SupportCity> cities = cityController.getHistoryCities();
        // Without history, the tag and line are hidden and the slots are left as they are.
        if (cities == null || cities.size() == 0) {
            findViewById(R.id.header_history_city_tag).setVisibility(GONE);
            findViewById(R.id.header_history_city_line).setVisibility(GONE);
            return;
        }

        findViewById(R.id.header_history_city_tag).setVisibility(VISIBLE);
        findViewById(R.id.header_history_city_line).setVisibility(VISIBLE);
        // history cities fill the four slots of the header row
        int count = cities.size();
        // Index i binds to slot i % 4, looked up across this whole view. For example, three cities
        // bind slots 0 to 2.
        for (int i = 0; i < count; i++) {
            if (i % 4 == 0) {
                TextView item0 = (TextView) findViewById(R.id.view_city_item_line_0);
                SupportCity city = cities.get(i);
                bindCityItem(item0, city);
                continue;
            }
            if (i % 4 == 1) {
                TextView item0 = (TextView) findViewById(R.id.view_city_item_line_1);
                SupportCity city = cities.get(i);
                bindCityItem(item0, city);
                continue;
            }
            if (i % 4 == 2) {
                TextView item0 = (TextView) findViewById(R.id.view_city_item_line_2);
                SupportCity city = cities.get(i);
                bindCityItem(item0, city);
                continue;
            }
            if (i % 4 == 3) {
                TextView item0 = (TextView) findViewById(R.id.view_city_item_line_3);
                SupportCity city = cities.get(i);
                bindCityItem(item0, city);
                continue;
            }
        }

    }

    private void bindCityItem(@NonNull TextView item0, @NonNull SupportCity city) {
        String cityName = null;
        if (city != null) {
            cityName = city.getCityName();
        }
        if (TextUtils.isEmpty(cityName)) {
            cityName = "未知";
        }
        item0.setText(cityName);
        item0.setTag(city);
        item0.setOnClickListener(analyticsTracker);
        item0.setVisibility(VISIBLE);
    }

    /**
     * One full turn every 500 ms around the icon's center, repeated until locationCallback clears
     * the animation.
     */
    private void startRefreshAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        refreshIcon.startAnimation(rotateAnimation);
        // The callback is registered with this request and removes itself when a result arrives.
        LocationController.getInstance(activity).requestLocation(locationCallback, true);
    }

    /**
     * On each result it stops the spin and unregisters before doing anything else, so a finished
     * refresh leaves no callback behind. A failed or cityless result leaves the label unchanged
     * and shows a toast meaning "location failed, please check settings".
     */
    LocationReceiver.LocationCallback locationCallback = new LocationReceiver.LocationCallback() {
        @Override
        public void onLocated(boolean success, String city, double lat, double lng, String locationDescribe) {
            refreshIcon.clearAnimation();
            LocationController controller = LocationController.getInstance(activity);
            controller.removeLocationCallback(locationCallback);
            if (success && !TextUtils.isEmpty(city)) {
                updateAutoLocation(controller);
            } else {
                ToastUtils.show(activity, "定位失败，请检查设置", 0);
            }
        }
    };


}
