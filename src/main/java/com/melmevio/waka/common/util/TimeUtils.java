/*
 * Formats durations as text for display.
 */
package com.melmevio.waka.common.util;

import java.util.Locale;

/**
 * 时长的显示
 */
public class TimeUtils {

    /**
     * 倒计时 HH:mm:ss，每段两位；负数按 0 算
     */
    public static String formatCountdown(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        // 3,723,500 ms is 3723 s, which gives "01:02:03"; hours don't wrap at 24, so 100 hours
        // shows as "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 耗时，单位毫秒，例如 "235ms"
     */
    public static String formatDuration(long millis) {
        return millis + "ms";
    }
}
