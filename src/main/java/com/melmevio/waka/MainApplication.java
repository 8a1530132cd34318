package com.melmevio.waka;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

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
    private WeakReference<FragmentActivity> currentActivity;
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
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public FragmentActivity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void setCurrentActivity(FragmentActivity activity) {
        currentActivity = new WeakReference<>(activity);
        // 监听者可能在回调里移除自己，所以遍历副本
        for (ActivityListener listener : new ArrayList<>(activityListeners)) {
            listener.onActivityChanged(activity);
        }
    }

    public void addActivityListener(ActivityListener listener) {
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
        setState(2);
        FragmentActivity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
