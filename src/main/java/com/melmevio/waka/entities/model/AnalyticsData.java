/*
 * Holds an analytics type, normal unless set otherwise, and maps it to a view-name prefix.
 */
package com.melmevio.waka.entities.model;

public class AnalyticsData {
    public static final int ANALYTICS_TYPE_NORMAL = 0;
    public static final int ANALYTICS_TYPE_SUPPLY = 1;

    private int analyticsType = ANALYTICS_TYPE_NORMAL;

    public final void setAnalyticsType(int analyticsType) {
        this.analyticsType = analyticsType;
    }

    public final int getAnalyticsType() {
        return analyticsType;
    }

    /**
     * Any value other than the two known constants falls back to Normal, so setting 5 gives the
     * same prefix as 0.
     */
    public final String getAnalyticsViewNamePrefix() {
        switch (analyticsType) {
            case ANALYTICS_TYPE_NORMAL:
                return "Normal";
            case ANALYTICS_TYPE_SUPPLY:
                return "Supply";
        }
        return "Normal";
    }
}
