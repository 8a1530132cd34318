/*
 * Shows up to two operation images side by side, and clicking one opens the OperationLocation
 * bound to it through ActUtil. setLocations hides the whole row for a null or empty list;
 * otherwise it binds the first two entries and blanks the second slot when only one exists. A
 * single AnalyticsClickListener, created as a field initializer, serves both images. It reads the
 * bound location from the view tag to navigate and returns a two-part event name and an
 * operationId parameter for each slot.
 */
package com.melmevio.waka.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.home.OperationLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeOperationLocationsView extends LinearLayout {
    public HomeOperationLocationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HomeOperationLocationsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public HomeOperationLocationsView(Context context, String pageName, String block) {
        super(context);
        // clickListener already exists here because field initializers run before the constructor
        // body. The XML constructors never set page info.
        clickListener.setPageInfo(pageName, block);
        initViews(context);
    }


    private SimpleDraweeView firstView;
    private SimpleDraweeView secondView;


    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.standard_color_6));
        int pd = DensityUtil.dpToPx(context, 12f);
        setPadding(pd, DensityUtil.dpToPx(context, 10f), pd, 0);
        inflate(context, R.layout.view_home_operation_locations, this);

        firstView = (SimpleDraweeView) findViewById(R.id.view_home_operation_locations_1);
        // Both images share the same fixed aspect ratio, so each height follows its width.
        firstView.setAspectRatio(1.5741627f);
        firstView.setOnClickListener(clickListener);
        secondView = (SimpleDraweeView) findViewById(R.id.view_home_operation_locations_2);
        secondView.setAspectRatio(1.5741627f);
        secondView.setOnClickListener(clickListener);
    }

    public HomeOperationLocationsView setLocations(ArrayList<OperationLocation> locations) {

        // Entries beyond the second are ignored.
        int size = locations == null ? 0 : locations.size();
        if (size == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            bindLocation(firstView, locations.get(0));
            // With one entry, the second slot is cleared instead of keeping stale data.
            bindLocation(secondView, locations.size() > 1 ? locations.get(1) : null);
        }

        return this;
    }

    /**
     * A null location makes the slot INVISIBLE, so it still takes its space, and removes the tag
     * and click listener so an empty slot fires no events. A real location restores visibility,
     * tag and listener.
     */
    private void bindLocation(SimpleDraweeView view, OperationLocation location) {
        if (location == null) {
            view.setVisibility(INVISIBLE);
            view.setTag(R.id.view_bind_data_tag, null);
            view.setOnClickListener(null);
        } else {
            view.setVisibility(VISIBLE);
            view.setTag(R.id.view_bind_data_tag, location);
            String url = location.getPicUrl();
            ImageLoader.load(view, url, 0);
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * Built with null page info, which the three-argument constructor later supplies through
     * setPageInfo.
     */
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(null, null) {
        @Override
        public Object getEventName(View v, int id) {
            // 事件名由 "Operation" 与具体位置两部分组成
            String[] eventNames = new String[2];
            eventNames[0] = "Operation";
            Object eventName = eventNames;
            // Slot 1 yields {"Operation", "OperationZero"} and slot 2 yields {"Operation",
            // "OperationFirst"}. Any other id returns the plain string "AnalyticsIgnore" instead
            // of the array.
            if (id == R.id.view_home_operation_locations_1) {
                Object t = v.getTag(R.id.view_bind_data_tag);
                // Navigation happens only when a location is bound, but the event name is produced
                // either way.
                if (t != null && t instanceof OperationLocation) {
                    openLocation((OperationLocation) t);
                }

                eventNames[1] = "OperationZero";
            } else if (id == R.id.view_home_operation_locations_2) {
                Object t = v.getTag(R.id.view_bind_data_tag);
                if (t != null && t instanceof OperationLocation) {
                    openLocation((OperationLocation) t);
                }

                eventNames[1] = "OperationFirst";
            } else {
                eventName = "AnalyticsIgnore";
            }

            return eventName;
        }

        @Override
        public Object getEventParams(View v, int id) {
            // Returns a map holding operationId for a slot with a bound location, and null
            // otherwise.
            Map map = null;
            if (id == R.id.view_home_operation_locations_1) {
                Object t = v.getTag(R.id.view_bind_data_tag);
                if (t != null && t instanceof OperationLocation) {
                    map = new HashMap();
                    map.put("operationId", String.valueOf(((OperationLocation) t).getId()));
                }
            } else if (id == R.id.view_home_operation_locations_2) {
                Object t = v.getTag(R.id.view_bind_data_tag);
                if (t != null && t instanceof OperationLocation) {
                    map = new HashMap();
                    map.put("operationId", String.valueOf(((OperationLocation) t).getId()));
                }
            }
            return map;
        }

        // Uses the outer view's context, since the listener is a field of this view.
        private void openLocation(OperationLocation operationLocation) {
            ActUtil.openAction(HomeOperationLocationsView.this.getContext(), operationLocation);
        }
    };
}
