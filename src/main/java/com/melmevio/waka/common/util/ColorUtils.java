/*
 * Parses color strings, falling back to transparent, and finds a bitmap's main color. getMainColor
 * samples a grid of pixels, buckets each by the top 4 bits of red, green and blue, and picks the
 * bucket with the most samples. A second pass over the same grid averages the samples in that
 * bucket.
 */
package com.melmevio.waka.common.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseIntArray;

/**
 * 颜色工具
 */
public class ColorUtils {

    /**
     * 解析 "#RRGGBB" 或 "#AARRGGBB"；为空或格式不对时返回透明
     */
    public static int parseColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return Color.TRANSPARENT;
    }

    /**
     * 图片的主色：把像素按每通道 4 位归类，取像素最多的一类的平均色
     */
    public static int getMainColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 大图隔点取样，最多约 100×100 个点
        int step = Math.max(1, Math.max(width, height) / 100);
        SparseIntArray counts = new SparseIntArray();
        int mainKey = 0;
        int mainCount = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int key = toKey(bitmap.getPixel(x, y));
                int count = counts.get(key) + 1;
                counts.put(key, count);
                // The count must be strictly greater, so on a tie the bucket that reached the
                // count first stays the main one.
                if (count > mainCount) {
                    mainCount = count;
                    mainKey = key;
                }
            }
        }
        long red = 0, green = 0, blue = 0;
        // Uses the same grid as the counting pass, so the sums cover exactly mainCount pixels.
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (toKey(pixel) == mainKey) {
                    red += Color.red(pixel);
                    green += Color.green(pixel);
                    blue += Color.blue(pixel);
                }
            }
        }
        // A bitmap with zero width or height gives no samples, and this check avoids dividing by
        // zero.
        if (mainCount == 0) {
            return Color.TRANSPARENT;
        }
        // Alpha is not averaged; the result is always opaque.
        return Color.rgb((int) (red / mainCount), (int) (green / mainCount), (int) (blue / mainCount));
    }

    private static int toKey(int pixel) {
        // 4 bits per channel gives 4096 buckets: the pixel (0xAB, 0x12, 0xF0) maps to key 0xA1F.
        return (Color.red(pixel) >> 4) << 8 | (Color.green(pixel) >> 4) << 4 | Color.blue(pixel) >> 4;
    }
}
