/*
 * One shared instance logs the results of alias, tag and tag-check operations at info level,
 * turning each message object into text by string concatenation. Nothing else is done with the
 * results.
 */
package com.melmevio.waka.common.push.operator;

import android.content.Context;

import com.melmevio.waka.common.util.Logger;

import cn.jpush.android.api.JPushMessage;

/**
 * 别名、标签操作结果：PushManager 自己的回调已处理重试，这里只记录结果。
 */
public class PushOperatorHandler {
    private static final String TAG = "PushOperatorHandler";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final PushOperatorHandler INSTANCE = new PushOperatorHandler();

    public static PushOperatorHandler getInstance() {
        return INSTANCE;
    }

    public void handleAliasResult(Context context, JPushMessage message) {
        Logger.info(TAG, "alias result: " + message);
    }

    public void handleTagResult(Context context, JPushMessage message) {
        Logger.info(TAG, "tag result: " + message);
    }

    public void handleCheckTagResult(Context context, JPushMessage message) {
        Logger.info(TAG, "check tag result: " + message);
    }
}
