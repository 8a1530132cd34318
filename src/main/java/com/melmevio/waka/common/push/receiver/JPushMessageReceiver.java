/*
 * Receives the JPush SDK's callbacks for alias, tag and tag-check operations and hands each
 * JPushMessage, with its Context, to the shared PushOperatorHandler singleton before the SDK's own
 * default handling runs.
 */
package com.melmevio.waka.common.push.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.melmevio.waka.common.push.operator.PushOperatorHandler;

public class JPushMessageReceiver extends cn.jpush.android.service.JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // 设置别名回调
        PushOperatorHandler.getInstance().handleAliasResult(context, jPushMessage);
        // The handler runs first, so its processing of the result finishes before the superclass's
        // default behaviour for the same callback.
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // 添加标签回调
        PushOperatorHandler.getInstance().handleTagResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // 检测标签是否存在回调
        PushOperatorHandler.getInstance().handleCheckTagResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }
}
