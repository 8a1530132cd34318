/*
 * Passes push events received by the app to the callback saved in PushConfig, handing on the extra
 * string as it is. When no callback is set, it logs the event instead.
 */
package com.melmevio.waka.common.push.core;

import android.content.Context;

import com.melmevio.waka.common.push.callback.PushCallback;

/**
 * 把接收器收到的推送交给 PushManager.init 传入的回调：打开的通知走 setAlias，透传消息走 setTags。
 */
public class PushHelper {
    private static final String TAG = "PushHelper";

    public static void handleNotificationOpened(Context context, String extra) {
        PushCallback callback = PushConfig.getCallback();
        // Events that arrive before a callback is set are dropped, not queued.
        if (callback == null) {
            PushLog.log(TAG, "no callback for opened notification: " + extra);
            return;
        }
        callback.setAlias(context, extra);
    }

    public static void handleCustomMessage(Context context, String extra) {
        PushCallback callback = PushConfig.getCallback();
        if (callback == null) {
            PushLog.log(TAG, "no callback for custom message: " + extra);
            return;
        }
        callback.setTags(context, extra);
    }
}
