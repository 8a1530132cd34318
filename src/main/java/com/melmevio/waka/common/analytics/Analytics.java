/*
 * Forwards each analytics call to three trackers in turn: MobclickAgent, AnalyticsTracker and
 * StatsTracker. Every public method passes the same event id or page name to all three, reshaping
 * the arguments into the form each one takes. The single-value and page/block variants both end up
 * as a String map. initAnalytics configures all three with the same trackId. pageStart and pageEnd
 * are meant to be called in pairs with the same page name.
 */
package com.melmevio.waka.common.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.melmevio.waka.analytics.AnalyticsTracker;
import com.melmevio.waka.monitor.StatsTracker;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    public static void trackEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
        AnalyticsTracker.trackEventId(context, eventId);
        // Plain events carry no parameters, so StatsTracker gets a null map rather than an empty
        // one.
        StatsTracker.trackEvent(eventId, null);
    }

    public static void trackEventWithValue(Context context, String eventId, String value) {
        MobclickAgent.onEvent(context, eventId, value);
        AnalyticsTracker.trackEvent(context, eventId, value);

        // StatsTracker only takes a map, so the single value is wrapped under the fixed key
        // "param"; for example, value "42" becomes {param=42}.
        Map map = new HashMap();
        map.put("param", value);
        StatsTracker.trackEvent(eventId, map);
    }

    public static void trackEventWithParams(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
        // The empty string fills AnalyticsTracker's extra String argument, which this class never
        // uses.
        AnalyticsTracker.trackEventWithParams(context, eventId, "", params);
        StatsTracker.trackEvent(eventId, params);
    }

    /**
     * An event of a block on a page, as AnalyticsClickListener reports a click
     */
    public static void onEvent(Context context, String page, String block, String eventId, Map<String, String> params) {
        // The caller's map is copied, so it is never changed. The copy is filled first, so the
        // page and block arguments overwrite any "page" or "block" keys already in params. For
        // example, params {page=a, x=1} with page "home" becomes {page=home, x=1, block=...}.
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        if (page != null) {
            all.put("page", page);
        }
        if (block != null) {
            all.put("block", block);
        }
        trackEventWithParams(context, eventId, all);
    }

    /**
     * A rewarded ad placement the user watched, with the device it was watched on
     */
    public static void recordAdPlacement(Context context, String placementId, String deviceId) {
        Map<String, String> params = new HashMap<>();
        // A null placementId or deviceId is stored as a null value, because HashMap accepts null
        // values.
        params.put("placementId", placementId);
        params.put("deviceId", deviceId);
        trackEventWithParams(context, "AdPlacement", params);
    }

    public static void initAnalytics(Context context, boolean isDebugMode, String trackId, String channelID) {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, channelID, trackId));
        // Automatic activity timing is switched off, so only the manual pageStart and pageEnd
        // calls below mark pages in MobclickAgent.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(isDebugMode);
        AnalyticsTracker.init(context, isDebugMode, trackId);
        StatsTracker.init(context, trackId);
    }

    public static void pageStart(Context context, String page) {
        MobclickAgent.onPageStart(page);
        AnalyticsTracker.pageStart(context, page);
        StatsTracker.enterPage(page);
    }

    public static void pageEnd(Context context, String page) {
        MobclickAgent.onPageEnd(page);
        AnalyticsTracker.pageEnd(context, page);
        StatsTracker.leavePage(page);
    }
}
