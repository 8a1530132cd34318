/*
 * Fakes a coloured status bar on API 19 by setting the translucent-status window flag and adding a
 * plain View, exactly as tall as the status bar, at the top of the window's decor view. Two view
 * tags carry state between calls: TAG_STATUS_BAR_VIEW marks the overlay so it can be found and
 * removed, and TAG_MARGIN_ADDED marks the first content child once its top margin has been pushed
 * down. All three entry points remove any old overlay before doing anything else. The translucent
 * variant takes the margin back, the colour variant adds it once, and the collapsing-toolbar
 * variant pads the toolbar and fades the overlay with the app bar's scroll.
 */
package com.melmevio.waka.common.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

@TargetApi(19)
public class StatusBarKitKat {
    private static final String TAG_STATUS_BAR_VIEW = "statusBarView";
    private static final String TAG_MARGIN_ADDED = "marginAdded";

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The platform dimension is looked up by name; getIdentifier gives 0 when it is absent, so
        // the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    private static View createStatusBarView(Activity activity, int color, int statusBarHeight) {
        // 绘制一个和状态栏一样高的矩形
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View statusBarView = new View(activity);
        // Full width, fixed height, gravity TOP, so the rectangle sits where the status bar is
        // drawn; it is added after the existing children, so it draws over the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        // The tag is the only handle removeStatusBarView uses to find this view again.
        statusBarView.setTag(TAG_STATUS_BAR_VIEW);
        decorView.addView(statusBarView);
        return statusBarView;
    }

    static void setTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // 设置窗口透明
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View mContentChild;
        // 获取contentView的第一个子view，
        mContentChild = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        removeStatusBarView(activity);
        // 移除contentView的第一个子view的顶部margin
        removeTopMargin(mContentChild, getStatusBarHeight(activity));
        if (null != mContentChild) {
            // Turning off fitsSystemWindows stops the content from also taking inset padding, so
            // it can lie under the translucent bar.
            ViewCompat.setFitsSystemWindows(mContentChild, false);
        }
    }

    static void setKitKatStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View mContentChild;

        // 获取contentView的第一个子view
        mContentChild = ((ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0);
        // Removing the old overlay before creating a new one, plus the tag guard in
        // addTopMarginOnce, means repeated calls with new colours leave one overlay and a single
        // margin shift.
        int statusBarHeight = StatusBarKitKat.getStatusBarHeight(activity);
        // 移除已有的statusBarView
        removeStatusBarView(activity);
        // 绘制一个和状态栏一样高的矩形
        StatusBarKitKat.createStatusBarView(activity, color, statusBarHeight);
        // 为内容区域的第一个子view向下移位状态栏的高度
        addTopMarginOnce(mContentChild, statusBarHeight);
        if (null != mContentChild) {
            ViewCompat.setFitsSystemWindows(mContentChild, false);
        }
    }

    static void setKitKatCollapsingToolbarColor(final Activity activity, final AppBarLayout appBarLayout,
                                                final CollapsingToolbarLayout collapsingToolbar, Toolbar toolbar,
                                                int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View mContentChild;

        // 获取contentView的第一个子view
        mContentChild = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        // Every view from the content child down to the toolbar stops fitting system windows, so
        // no level pads itself for the status bar.
        mContentChild.setFitsSystemWindows(false);
        ((View) appBarLayout.getParent()).setFitsSystemWindows(false);
        appBarLayout.setFitsSystemWindows(false);
        collapsingToolbar.setFitsSystemWindows(false);
        collapsingToolbar.getChildAt(0).setFitsSystemWindows(false);
        toolbar.setFitsSystemWindows(false);

        // 处理toolbar
        if (toolbar.getTag() == null) {
            CollapsingToolbarLayout.LayoutParams toolBarLayoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar
                    .getLayoutParams();
            int statusBarHeight = StatusBarKitKat.getStatusBarHeight(activity);
            toolBarLayoutParams.height += statusBarHeight;
            toolbar.setLayoutParams(toolBarLayoutParams);
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            toolbar.setTag(true);
        }

        int statusBarHeight = StatusBarKitKat.getStatusBarHeight(activity);

        // 移除已有的statusBarView
        removeStatusBarView(activity);
        // 移除contentView的第一个子view的顶部margin
        removeTopMargin(mContentChild, statusBarHeight);
        // 绘制一个和状态栏一样高的矩形
        final View statusBarView = StatusBarKitKat.createStatusBarView(activity, color, statusBarHeight);
        // The starting alpha matches the current scroll. With app bar height 600 and scrim trigger
        // 250 the threshold is 350, so an offset of -400 makes the overlay opaque. Without an
        // AppBarLayout.Behavior it starts transparent.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (null != behavior && behavior instanceof AppBarLayout.Behavior) {
            if (Math.abs(((AppBarLayout.Behavior) behavior).getTopAndBottomOffset()) >
                    appBarLayout.getHeight() - collapsingToolbar.getScrimVisibleHeightTrigger()) {
                statusBarView.setAlpha(1.0f);
            } else {
                statusBarView.setAlpha(0.0f);
            }
        } else {
            statusBarView.setAlpha(0.0f);
        }

        // A fade starts only when alpha is exactly 0 or 1. A fade already in progress sits between
        // those values, so scroll events during it do not restart it; cancel() clears any earlier
        // animation first.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) >
                        appBarLayout.getHeight() - collapsingToolbar.getScrimVisibleHeightTrigger()) {
                    if (statusBarView.getAlpha() == 0.0f) {
                        statusBarView.animate().cancel();
                        statusBarView.animate().alpha(1.0f)
                                .setDuration(collapsingToolbar.getScrimAnimationDuration()).start();
                    }
                } else {
                    if (statusBarView.getAlpha() == 1.0f) {
                        statusBarView.animate().cancel();
                        statusBarView.animate().alpha(0.0f)
                                .setDuration(collapsingToolbar.getScrimAnimationDuration()).start();
                    }
                }
            }
        });
    }

    /**
     * The cast requires FrameLayout.LayoutParams; the tag keeps the margin from being added twice.
     */
    private static void addTopMarginOnce(View mChildView, int topMargin) {
        if (mChildView != null) {
            if (!TAG_MARGIN_ADDED.equals(mChildView.getTag())) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
                lp.topMargin += topMargin;
                mChildView.setLayoutParams(lp);
                mChildView.setTag(TAG_MARGIN_ADDED);
            }
        }
    }

    private static void removeStatusBarView(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View statusBarView = decorView.findViewWithTag(TAG_STATUS_BAR_VIEW);
        if (statusBarView != null) {
            decorView.removeView(statusBarView);
        }
    }

    /**
     * Mirrors addTopMarginOnce: it subtracts only when the tag is set, then clears the tag so a
     * later add works again.
     */
    private static void removeTopMargin(View mChildView, int topMargin) {
        if (mChildView != null) {
            if (TAG_MARGIN_ADDED.equals(mChildView.getTag())) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
                lp.topMargin -= topMargin;
                mChildView.setLayoutParams(lp);
                mChildView.setTag(null);
            }
        }
    }
}
