/*
 * Sets the status bar look on API 21 and later through three entry points that share one first
 * step, which makes Window.setStatusBarColor take effect. setStatusBarColor keeps content below a
 * solid bar. setTranslucentStatusBar lays content under a transparent bar.
 * setCollapsingToolbarColor leaves the bar area to a collapsing toolbar's scrim.
 */
package com.melmevio.waka.common.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lollipop helper: the window draws the status bar itself, so the color goes to
 * Window.setStatusBarColor instead of a view laid over the decor view.
 */
@TargetApi(21)
public class StatusBarLollipop {

    public static int getStatusBarHeight(Activity activity) {
        return StatusBarKitKat.getStatusBarHeight(activity);
    }

    static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor only applies with FLAG_TRANSLUCENT_STATUS cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, which is why both flag calls come first in each
        // method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // The first child of the content frame is the layout given to setContentView, or null when
        // none is set yet.
        View contentChild = ((ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0);
        if (contentChild != null) {
            ViewCompat.setFitsSystemWindows(contentChild, false);
            // Asks for window insets to be dispatched again so the changed fitsSystemWindows
            // setting takes effect at once.
            ViewCompat.requestApplyInsets(contentChild);
        }
    }

    /**
     * 内容延伸到状态栏下面，状态栏透明；light 时状态栏文字用深色
     */
    static void setTranslucentStatusBar(Activity activity, boolean light) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets content start at the top of the screen under the bar;
        // LAYOUT_STABLE keeps reported insets as if the bar were always shown.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The dark-icon flag exists only from API 23, so on 21 and 22 light has no effect.
        if (light && android.os.Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // setSystemUiVisibility replaces all the flags, so a dark-icon flag set earlier is cleared
        // when light is false.
        window.getDecorView().setSystemUiVisibility(flags);
        View contentChild = ((ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0);
        if (contentChild != null) {
            ViewCompat.setFitsSystemWindows(contentChild, false);
        }
    }

    /**
     * The app bar reaches up under a transparent status bar; the collapsing layout paints the given
     * color there as its status bar scrim once it collapses.
     */
    static void setCollapsingToolbarColor(Activity activity, AppBarLayout appBarLayout,
                                          CollapsingToolbarLayout collapsingToolbar, Toolbar toolbar, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The app bar and collapsing layout take the status bar inset, while the toolbar is set
        // not to.
        appBarLayout.setFitsSystemWindows(true);
        collapsingToolbar.setFitsSystemWindows(true);
        collapsingToolbar.setStatusBarScrimColor(color);
        toolbar.setFitsSystemWindows(false);
    }
}
