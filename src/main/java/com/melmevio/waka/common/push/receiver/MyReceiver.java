/*
 * Handles JPush broadcast intents by their action. A new registration ID goes to PushManager to
 * update the alias, and custom messages and opened notifications pass their extra JSON string to
 * PushHelper. The remaining actions are only logged. formatExtras renders the whole Bundle as text
 * for the debug log before the action is dispatched, and any exception raised while handling an
 * intent is caught and dropped inside onReceive.
 */
package com.melmevio.waka.common.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.push.core.PushManager;
import com.melmevio.waka.common.push.core.PushHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // formatExtras runs before the action is checked, so every intent is logged in full
            // first; a null Bundle throws here and the empty catch ends the call.
            Logger.debug(TAG, "[CreditLifePushReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String reg_id = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.debug(TAG, "[CreditLifePushReceiver] 接收Registration Id : " + reg_id);
                // The registration ID itself is passed as the alias value, along with the Context.
                PushManager.getInstance().setAliasIfChanged(reg_id, context);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Logger.debug(TAG, "[CreditLifePushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                dispatchCustomMessage(context, bundle);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logger.debug(TAG, "[CreditLifePushReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Logger.debug(TAG, "[CreditLifePushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.debug(TAG, "[CreditLifePushReceiver] 用户点击打开了通知");
                // PushHelper receives the raw extra JSON string, or null when the notification
                // carried none.
                PushHelper.handleNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_EXTRA, null));
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Logger.debug(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Logger.warn(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.debug(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
        }
    }

    // 打印所有的 intent extra 数据
    private static String formatExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification ID and the connection state are stored as int and boolean, so they
            // are read with typed getters; every other key not handled below is read as a string.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty or missing extra is logged and skipped, leaving no line for that key in
                // the output.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Logger.info(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    // Each top-level key of the extra JSON gets its own line, so {"a":1,"b":"x"}
                    // yields value: [a - 1] and value: [b - x] under the same Bundle key, and
                    // optString renders a nested object as its JSON text.
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed JSON only logs an error; the remaining Bundle keys are still
                    // formatted.
                    Logger.error(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void dispatchCustomMessage(Context context, Bundle bundle) {
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA, null);
        PushHelper.handleCustomMessage(context, extra);
    }
}
