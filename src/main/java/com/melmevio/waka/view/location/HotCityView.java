/*
 * Shows a hot cities section: a label followed by rows inflated from view_city_item_line, each row
 * with four city slots. setHotCities rebuilds the whole section on every call, and each bound item
 * carries its SupportCity as the view tag. One analytics listener reads that tag on click,
 * forwards the city to the CityPickListener held by weak reference, and reports the city name as
 * an event parameter.
 */
package com.melmevio.waka.view.location;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.common.SupportCity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotCityView extends LinearLayout {
    private AnalyticsClickListener analyticsTracker;
    /**
     * Weak, so this view does not keep the listener alive; once the listener is collected, clicks
     * only return AnalyticsIgnore.
     */
    WeakReference<CityPickListener> listenerRef;

    public HotCityView(@NonNull Context context,
                       @NonNull String pageName,
                       @NonNull String blockName,
                       @NonNull CityPickListener listener) {
        super(context);

        listenerRef = new WeakReference<CityPickListener>(listener);
        setOrientation(VERTICAL);
        int pdHorizontal = DensityUtil.dpToPx(context, 25f);
        int pdVertical = DensityUtil.dpToPx(context, 12f);
        setPadding(pdHorizontal, pdVertical, pdHorizontal, pdVertical);

        analyticsTracker = new AnalyticsClickListener(pageName, blockName) {

            // The event name comes from handleClick, so resolving the name also performs the pick.
            @Override
            public Object getEventName(View view, int id) {
                return handleClick(view, id);
            }

            public String handleClick(View view, int id) {
                String blockName;
                Object tag = view.getTag();
                CityPickListener listener = null;
                if (listenerRef != null) {
                    listener = listenerRef.get();
                }
                // A pick needs both a live listener and a SupportCity tag; the header label and
                // anything else fall through to AnalyticsIgnore.
                if (listener != null && (tag instanceof SupportCity)) {
                    listener.onCityPicked((SupportCity) tag);
                    blockName = "HotItem";
                } else {
                    blockName = "AnalyticsIgnore";
                }
                return blockName;
            }

            // Returns a one-entry map with cityName for city items and null for anything else.
            @Override
            public Object getEventParams(View view, int id) {
                Object tag = view.getTag();
                Map<String, String> blockParams = null;
                if (tag != null && tag instanceof SupportCity) {
                    blockParams = new HashMap<>();
                    blockParams.put("cityName", ((SupportCity) tag).getCityName());
                }
                return blockParams;
            }

        };

    }

    /**
     * Clears all children first so repeated calls do not stack sections. A null or empty list
     * hides the whole view and adds nothing.
     */
    public void setHotCities(Context context, ArrayList<SupportCity> cities) {
        removeAllViews();

        if (cities == null || cities.size() == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        TextView tag = new TextView(getContext());
        // Section label text, meaning "hot cities".
        tag.setText("热门城市");
        tag.setTextColor(getResources().getColor(R.color.standard_color_2));
        tag.setTextSize(15);
        tag.setPadding(0, 0, 0, DensityUtil.dpToPx(context, 10f));
        addView(tag);

        // each inflated row holds four cities
        int count = cities.size();
        // line holds the current row between iterations, and index 0 always creates it before
        // slots 1 to 3 use it. For example, six cities give two rows, and the second row binds
        // only slots 0 and 1.
        View line = null;
        for (int i = 0; i < count; i++) {
            if (i % 4 == 0) {
                line = View.inflate(getContext(), R.layout.view_city_item_line, null);
                addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                TextView item0 = (TextView) line.findViewById(R.id.view_city_item_line_0);
                SupportCity city = cities.get(i);
                bindCityItem(item0, city);
                continue;
            }
            if (i % 4 == 1) {
                TextView item0 = (TextView) line.findViewById(R.id.view_city_item_line_1);
                SupportCity city = cities.get(i);
                bindCityItem(item0, city);
                continue;
            }
            if (i % 4 == 2) {
                TextView item0 = (TextView) line.findViewById(R.id.view_city_item_line_2);
                SupportCity city = cities.get(i);
                bindCityItem(item0, city);
                continue;
            }
            if (i % 4 == 3) {
                TextView item0 = (TextView) line.findViewById(R.id.view_city_item_line_3);
                SupportCity city = cities.get(i);
                bindCityItem(item0, city);
                continue;
            }
        }

    }

    /**
     * Falls back to the text 未知 ("unknown") when the city or its name is missing. The view is
     * tagged with the city, which may be null, so the click handler can recover it.
     */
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

}
