package com.melmevio.waka.common.analytics;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Click listener that reports each click to Analytics. handleClick does the click's job and
 * returns its event name: a String, a String[] of names each reported (null entries skipped), or
 * ANALYTICS_IGNORE to report nothing. onClick asks getEventName, which calls handleClick; a
 * subclass that overrides getEventName does the click's job there. getEventParams adds the
 * event's parameters (a Map) to the page and block names.
 */
public class AnalyticsClickListener implements View.OnClickListener {

    public static final String ANALYTICS_IGNORE = "AnalyticsIgnore";

    private String pageName;
    private String blockName;

    public AnalyticsClickListener(String pageName, String blockName) {
        this.pageName = pageName;
        this.blockName = blockName;
    }

    public void setPageInfo(String pageName, String blockName) {
        this.pageName = pageName;
        this.blockName = blockName;
    }

    public String getPageName() {
        return pageName;
    }

    public String getBlockName() {
        return blockName;
    }

    public Object handleClick(View v, int id) {
        return null;
    }

    public Object getEventName(View v, int id) {
        return handleClick(v, id);
    }

    public Object getEventParams(View v, int id) {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object event = getEventName(v, id);
        String[] names = event instanceof String[] ? (String[]) event : new String[]{event instanceof String ? (String) event : null};
        Map<String, String> params = null;
        for (String name : names) {
            if (name == null || ANALYTICS_IGNORE.equals(name)) {
                continue;
            }
            if (params == null) {
                params = new HashMap<>();
                if (pageName != null) {
                    params.put("page", pageName);
                }
                if (blockName != null) {
                    params.put("block", blockName);
                }
                Object extra = getEventParams(v, id);
                if (extra instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) extra).entrySet()) {
                        params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
            }
            Analytics.trackEventWithParams(v.getContext(), name, params);
        }
    }
}
