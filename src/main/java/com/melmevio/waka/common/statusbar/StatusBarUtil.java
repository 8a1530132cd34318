/*
 * Picks the status-bar implementation by API level: Lollipop and later go to StatusBarLollipop,
 * KitKat to StatusBarKitKat. Below KitKat the setters do nothing and the height is 0.
 */
package com.melmevio.waka.common.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;

public class StatusBarUtil {

    /**
     * Darkens each RGB channel by the factor 1 - alpha/255, rounding to nearest, and forces full
     * opacity, so the input colour's own alpha byte is dropped. Example: red 200 with alpha 51
     * gives factor 0.8, and 200*0.8+0.5 = 160.5 truncates to 160. Alpha 0 keeps the colour; alpha
     * 255 gives black.
     */
    static int blendColor(int color, int alpha) {
        float a = 1f - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * 返回状态栏高度
     */
    public static int getStatusBarHeight(@NonNull Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return StatusBarLollipop.getStatusBarHeight(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return StatusBarKitKat.getStatusBarHeight(activity);
        }
        return 0;
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarLollipop.setStatusBarColor(activity, colorId);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarKitKat.setKitKatStatusBarColor(activity, colorId);
        }
    }

    /**
     * 设置状态栏颜色，颜色先按alpha变暗
     */
    public static void setStatusBarColorWithAlpha(@NonNull Activity activity, @ColorInt int colorId, int alpha) {
        // The colour is darkened here, before dispatch, so both platform paths receive a plain
        // opaque colour.
        setStatusBarColor(activity, blendColor(colorId, alpha));
    }

    /**
     * 设置CollapsingToolbar颜色
     */
    public static void setCollapsingToolbarColor(@NonNull Activity activity, AppBarLayout appBarLayout, CollapsingToolbarLayout collapsingToolbarLayout,
                                                 Toolbar toolbar, @ColorInt int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarLollipop.setCollapsingToolbarColor(activity, appBarLayout, collapsingToolbarLayout, toolbar, colorId);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarKitKat.setKitKatCollapsingToolbarColor(activity, appBarLayout, collapsingToolbarLayout, toolbar, colorId);
        }
    }

    /**
     * 设置透明状态栏（KitKat上不使用enable）
     */
    public static void setLightStatusBar(@NonNull Activity activity, boolean enable) {
        // Only the Lollipop path receives the enable flag; the KitKat path always switches to a
        // translucent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarLollipop.setTranslucentStatusBar(activity, enable);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarKitKat.setTranslucentStatusBar(activity);
        }
    }

    /**
     * Resetting is the same as a translucent bar with the flag off.
     */
    public static void resetStatusBar(@NonNull Activity activity) {
        setLightStatusBar(activity, false);
    }
}
