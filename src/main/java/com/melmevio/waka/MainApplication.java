/*
 * Holds the process-wide application object and runs app startup in a fixed order in onCreate.
 * Both static getters return the same object, but only after onCreate has set it; before that they
 * return null. It keeps a weak reference to the current activity, and setCurrentActivity tells
 * every registered ActivityListener when that changes. exitApp uses this reference together with
 * the state field.
 */
package com.melmevio.waka;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.net.OfflineDataCache;
import com.melmevio.waka.common.push.core.PushManager;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.common.util.FileUtils;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.push.bind.BindUtil;
import com.melmevio.waka.push.bind.ImplPushMessageListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：持有主线程 Handler、当前页面和应用状态。
 * 状态 0 正常；1 关闭 MainActivity 之上的所有页面；2 全部关闭（BasicActivity.onStart 执行）。
 */
public class MainApplication extends Application {
    private static MainApplication instance;

    private Handler mainHandler;
    /**
     * Weak so a finished activity can still be collected; getCurrentActivity returns null both
     * before the first set and after collection.
     */
    private WeakReference<FragmentActivity> currentActivity;
    /**
     * Listeners are held strongly, so each stays reachable until removeActivityListener is called
     * with it.
     */
    private final List<ActivityListener> activityListeners = new ArrayList<>();
    private int state = 0;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Application getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The same main-looper handler is handed to the push message listener built below.
        mainHandler = new Handler(Looper.getMainLooper());

        Fresco.initialize(this);
        PreferenceHelper.getInstance(this).incrementLaunchTimes(ScreenUtil.getVersionCode());
        FileUtils.WakaDirectories.ensureDirectories();
        OfflineDataCache.initCache();
        // 请求之前必须创建：请求头 X-UserAgent 读取当前城市和定位
        CityController.getInstance(this);
        Analytics.initAnalytics(this, AppConfig.devMode, AppUtils.getUuid(), ScreenUtil.getChannel());
        PushManager.getInstance().init(this, new ImplPushMessageListener(this, mainHandler), AppConfig.devMode);
        BindUtil.registerListeners();
        // 账户变化会触发推送绑定，所以在推送之后登录（游客自动登录）
        AccountUtil.initAccountManager(this, null);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public FragmentActivity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void setCurrentActivity(FragmentActivity activity) {
        // A new reference is made on every call, even for the same activity, and every listener is
        // told each time; passing null clears the current activity and still notifies listeners
        // with null.
        currentActivity = new WeakReference<>(activity);
        // 监听者可能在回调里移除自己，所以遍历副本
        for (ActivityListener listener : new ArrayList<>(activityListeners)) {
            listener.onActivityChanged(activity);
        }
    }

    public void addActivityListener(ActivityListener listener) {
        // Uses equals, so adding the same listener twice keeps one entry and it is notified once
        // per change.
        if (!activityListeners.contains(listener)) {
            activityListeners.add(listener);
        }
    }

    public void removeActivityListener(ActivityListener listener) {
        activityListeners.remove(listener);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * 退出应用：所有页面在 onStart 时关闭，当前页面立即关闭
     */
    public void exitApp() {
        // The state is set before finishing, so pages that reach onStart afterwards see 2; with no
        // current activity only the state changes.
        setState(2);
        FragmentActivity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
