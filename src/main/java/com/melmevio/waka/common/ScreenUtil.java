/*
 * Caches screen metrics in static fields. initMetrics reads the display size, densities and the
 * window's visible frame from an activity, and the metric getters call it lazily until one read
 * succeeds. The app channel and the version name and code are likewise read once and kept. The
 * status bar, navigation bar and content height helpers read the window frame afresh on every
 * call.
 */
package com.melmevio.waka.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.common.util.Logger;

public class ScreenUtil {

	public static final int BASE_WIDTH = 720;
	public static final int BASE_HEIGHT = 1280;
	public static final int BASE_DPI = 150;

	private static int shortSide = 0;
	private static int longSide = 0;
	private static int visibleHeight = 0;
	private static int visibleBottom = 0;
	private static int visibleTop = 0;
	private static float density = 1f;
	private static float scaledDensity = 1f;

	private static String channel = null;
	private static String versionName = null;
	private static int versionCode = 0;

	private static boolean metricsReady = false;

	/**
	 * Buckets by getDensity: 1.0 or 1.5 gives hdpi, 2.0 gives xhdpi, 3.0 gives xxhdpi; no bucket
	 * lower than hdpi is ever returned.
	 */
	public static String getDensityBucket() {

		float density = getDensity();

		String bucket = null;
		if (density <= 1.5) {
			bucket = "hdpi";
		} else if (density > 1.5 && density <= 2.0) {
			bucket = "xhdpi";

		} else {
			bucket = "xxhdpi";
		}
		return bucket;
	}

	/**
	 * 设置渠道号
	 * 
	 * @param ch
	 */
	public static void setChannel(String ch) {
		channel = ch;
	}

	/**
	 * 获取App渠道号
	 */
	public static String getChannel() {
		if (channel == null) {
			setChannel(AppUtils.getChannelName());
		}
		return channel;
	}

	/** 获取app版本信息 */
	public static String getVersionName() {
		// Both version getters fill both fields, so the first call to either serves the other; if
		// the package has no version name, every call reads the package info again.
		if (versionName == null) {
			PackageInfo pi = AppUtils.getPackageInfo2();
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		}
		return versionName;
	}

	/** 获取appversioncode信息 */
	public static int getVersionCode() {
		if (versionName == null) {
			PackageInfo pi = AppUtils.getPackageInfo2();
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		}
		return versionCode;
	}

	public static int getShortSideCompat(Activity activity) {
		return getShortSide(activity);
	}

	public static int getLongSideCompat(Activity activity) {
		return getLongSide(activity);

	}

	/**
	 * A null activity falls back to the application's current activity; if that is null too, or
	 * any read throws, the exception is caught, metricsReady stays false and the next lazy getter
	 * tries again.
	 */
	public static void initMetrics(Activity act) {
		if (act == null) {
			act = MainApplication.getInstance().getCurrentActivity();
		}
		try {
			DisplayMetrics dm = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);
			longSide = dm.heightPixels;
			shortSide = dm.widthPixels;

			density = dm.density;
			scaledDensity = dm.scaledDensity;

			// The swap makes the sides independent of orientation: 1080x1920 and 1920x1080 both
			// store short 1080 and long 1920.
			if (shortSide > longSide) {
				int tmp = longSide;
				longSide = shortSide;
				shortSide = tmp;
			}
			android.graphics.Rect vp = new Rect();
			Window window = act.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(vp);
			visibleHeight = vp.height();
			visibleBottom = vp.bottom;
			visibleTop = vp.top;

			Logger.log("display", dm.toString());
			metricsReady = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void refreshMetrics(Activity activity) {
		initMetrics(activity);
	}

	public static float getScaledDensity() {
		if (!metricsReady) {
			initMetrics(null);
		}
		return scaledDensity;
	}

	public static float getDensity() {
		if (!metricsReady) {
			initMetrics(null);
		}
		return density;
	}

	/**
	 * The activity is used only while metrics are not ready; once cached, later calls return the
	 * stored value whatever activity is passed.
	 */
	public static int getShortSide(Activity act) {
		if (!metricsReady) {
			initMetrics(act);
		}
		return shortSide;
	}

	public static int getLongSide(Activity act) {
		if (!metricsReady) {
			initMetrics(act);
		}
		return longSide;
	}

	public static int getStatusBarHeight(Activity act) {

		if (act == null) {
			return 0;
		}

		Rect frame = new Rect();
		act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame starts below the status bar, so its top edge is taken as that bar's
		// height.
		int statusBarHeight = frame.top;
		return statusBarHeight;
	}

	public static int getNavigationBarHeight(Activity act) {

		if (act == null) {
			return 0;
		}

		Rect frame = new Rect();
		android.view.View decor = act.getWindow().getDecorView();
		int decorHeight = decor.getHeight();
		decor.getWindowVisibleDisplayFrame(frame);
		visibleBottom = frame.bottom;
		// Example: a decor 1920 pixels high with a visible bottom of 1776 gives 144; the call also
		// overwrites the cached visibleBottom.
		int navigationBarHeight = decorHeight - visibleBottom;
		return navigationBarHeight;
	}

	/**
	 * 窗口可见部分（不含状态栏和导航栏）的高度，每次重新读取。act 为空或窗口还没布局时为 0
	 */
	public static int getContentHeight(Activity act) {
		if (act == null) {
			return 0;
		}
		Rect frame = new Rect();
		act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.height();
	}

	/**
	 * dark 为 true 时状态栏文字和图标用深色，false 时恢复浅色。M 以下系统不支持，不做处理
	 */
	public static void setStatusBarDarkMode(Activity act, boolean dark) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = act.getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			if (dark) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(flags);
		}
	}

	/**
	 * @return 屏幕可见部分的底边
	 */
	public static int getVisibleBottom(Activity act) {
		// Unlike the lazy getters, this re-reads every metric on each call; if the read fails, the
		// previously cached bottom is returned.
		initMetrics(act);
		return visibleBottom;
	}
}
