/*
 * Writes each push trace line to Logger at info level under the tag PushTrace.
 */
package com.melmevio.waka.common.push.core;

import android.content.Context;

import com.melmevio.waka.common.util.Logger;

/**
 * 记录推送处理的轨迹（写入日志）
 */
public class PushTrace {
    private static final String TAG = "PushTrace";

    public static void record(String trace, Context context) {
        Logger.info(TAG, trace);
    }
}
