package com.pelbetia.widget.picker.limit;

/**
 * Earliest and latest time a date picker lets the user choose.
 */
public class TimeLimit {
    private final long minTime;
    private final long maxTime;

    public TimeLimit(long minTime, long maxTime) {
        this.minTime = minTime;
        this.maxTime = maxTime;
    }

    public long clamp(long time) {
        return Math.max(minTime, Math.min(maxTime, time));
    }
}
