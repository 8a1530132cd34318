/*
 * Stand-in for the JPush SDK's receiver of alias and tag operation results. A broadcast of
 * ACTION_OPERATOR_RESULT with the extras below is turned into the matching callback.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;

import cn.jpush.android.api.JPushMessage;

/**
 * Turns a result broadcast into a JPushMessage, with a missing error code read as 0, and calls the
 * alias, tag or check-tag callback named by the operation extra; any other operation reaches no
 * callback.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_OPERATOR_RESULT = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_ERROR_CODE = "errorCode";

    @Override
    public final void onReceive(Context context, Intent intent) {
        List<String> tags = intent.getStringArrayListExtra(EXTRA_TAGS);
        JPushMessage message = new JPushMessage(intent.getStringExtra(EXTRA_ALIAS),
                tags == null ? null : new HashSet<>(tags), intent.getIntExtra(EXTRA_ERROR_CODE, 0));
        String operation = intent.getStringExtra(EXTRA_OPERATION);
        if ("alias".equals(operation)) {
            onAliasOperatorResult(context, message);
        } else if ("tag".equals(operation)) {
            onTagOperatorResult(context, message);
        } else if ("checkTag".equals(operation)) {
            onCheckTagOperatorResult(context, message);
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
