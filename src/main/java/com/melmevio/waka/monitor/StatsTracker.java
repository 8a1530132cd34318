package com.melmevio.waka.monitor;

import android.content.Context;

import com.dranevex.android.l;

import java.util.Map;

public class StatsTracker {

    public static void init(Context context, String deviceName) {
        l.d(context);
        l.g(deviceName);
    }

    public static void enterPage(String pageName) {
        l.a(pageName, "enter", (Map) null);
    }

    public static void trackEvent(String eventName, Map params) {
        l.a(eventName, params);
    }

    public static void leavePage(String pageName) {
        l.a(pageName, "leave", (Map) null);
    }
}
