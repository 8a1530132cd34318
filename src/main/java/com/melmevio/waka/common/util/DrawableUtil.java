/*
 * Builds solid-color rounded-rectangle backgrounds in code; each call returns a new
 * GradientDrawable, so changing one never affects another.
 */
package com.melmevio.waka.common.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 代码里生成的背景
 */
public class DrawableUtil {

    /**
     * 纯色圆角矩形，radius 单位为像素
     */
    public static Drawable createRoundRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
