/*
 * A static facade over StatsAgent. Page visits are sent as page events with the action "enter" or
 * "leave" and a null parameter map, while custom events pass their map straight through.
 */
package com.melmevio.waka.monitor;

import android.content.Context;

import com.dranevex.android.StatsAgent;

import java.util.Map;

public class StatsTracker {

    /**
     * The device name is set right after StatsAgent.init, within the same call.
     */
    public static void init(Context context, String deviceName) {
        StatsAgent.init(context);
        StatsAgent.setDeviceName(deviceName);
    }

    public static void enterPage(String pageName) {
        StatsAgent.onPageEvent(pageName, "enter", (Map) null);
    }

    public static void trackEvent(String eventName, Map params) {
        StatsAgent.onEvent(eventName, params);
    }

    public static void leavePage(String pageName) {
        StatsAgent.onPageEvent(pageName, "leave", (Map) null);
    }
}
