/*
 * Converts dp to pixels by the display density, rounding to nearest: 10 dp at density 2.75 is 27.5
 * + 0.5, which becomes 28.
 */
package com.melmevio.waka.common.util;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
