/*
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): analytics is a
 * service that is not rebuilt here. Calls are written to the log under the tag "TalkingData" while
 * LOG_ON is set; global key-values are kept and logged with each event.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TCAgent {
    private static final String TAG = "TalkingData";
    private static final Map<String, Object> GLOBAL_KV = new HashMap<>();

    public static boolean LOG_ON = false;

    public static void init(Context context, String appId, String channel) {
        log("init " + appId + " channel " + channel);
    }

    public static void setReportUncaughtExceptions(boolean enable) {
        log("report uncaught exceptions " + enable);
    }

    public static void onPageStart(Context context, String page) {
        log("page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        log("page end " + page);
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map params) {
        log("event " + eventId + " " + label + " " + params + " " + GLOBAL_KV);
    }

    public static void setGlobalKV(String key, Object value) {
        GLOBAL_KV.put(key, value);
    }

    public static void removeGlobalKV(String key) {
        GLOBAL_KV.remove(key);
    }

    private static void log(String msg) {
        if (LOG_ON) {
            Log.d(TAG, msg);
        }
    }
}
