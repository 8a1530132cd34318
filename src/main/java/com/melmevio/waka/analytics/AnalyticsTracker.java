/*
 * A static facade that forwards page views, events, global key-values and setup to TCAgent. It
 * keeps no state of its own, and each method is a single call into TCAgent. pageStart and pageEnd
 * report the same page name at the start and end of a page view.
 */
package com.melmevio.waka.analytics;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public class AnalyticsTracker {


    /**
     * 页面起始点
     *
     */
    public static void pageStart(Context context, String pageName) {
        TCAgent.onPageStart(context,pageName);
    }

    
    public static void trackEvent(Context context, String eventID, String label) {
        TCAgent.onEvent(context, eventID, label);
    }

    
    public static void trackEventWithParams(Context context, String eventID, String label, Map params) {
        TCAgent.onEvent(context, eventID, label, params);
    }

    /**
     * LOG_ON takes the debug flag before init runs. Reporting of uncaught exceptions is switched
     * on after the agent is initialised with the channel.
     */
    public static void init(Context context, boolean debug, String channel) {
        TCAgent.LOG_ON = debug;
        TCAgent.init(context, "YOUR_TALKINGDATA_APP_ID", channel);
        TCAgent.setReportUncaughtExceptions(true);
    }

    public static void removeGlobalKey(String key) {
        TCAgent.removeGlobalKV(key);
    }

    /**
     * The key-value pair stays set until removeGlobalKey is called with the same key.
     */
    public static void setGlobalKey(String key, Object value) {
        TCAgent.setGlobalKV(key, value);
    }

    public static void pageEnd(Context context, String pageName) {
        TCAgent.onPageEnd(context, pageName);
    }

    /**
     * The pageName argument is sent as the event ID, with no label or parameters.
     */
    public static void trackEventId(Context context, String pageName) {
        TCAgent.onEvent(context, pageName);
    }
}
