/*
 * Stand-in for the dranevex tracking SDK, which the app reached through the obfuscated class "l"
 * (init "d", device name "g", page and event "a"): tracking is a service that is not rebuilt here.
 * Calls are written to the log under the tag "Dranevex".
 */
package com.dranevex.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatsAgent {
    private static final String TAG = "Dranevex";
    private static String deviceName;

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void setDeviceName(String name) {
        deviceName = name;
    }

    public static void onPageEvent(String page, String action, Map params) {
        Log.d(TAG, deviceName + " page " + page + " " + action + " " + params);
    }

    public static void onEvent(String event, Map params) {
        Log.d(TAG, deviceName + " event " + event + " " + params);
    }
}
