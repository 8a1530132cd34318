/*
 * Logs through android.util.Log under a static switch: debug and info print only while it is on,
 * and warn and error always print. log, logTagged and d all go through debug, and log without a
 * tag uses "waka". String.valueOf turns a null message into the text "null".
 */
package com.melmevio.waka.common.util;

import android.util.Log;

/**
 * 日志工具：所有日志都走 android.util.Log，setDebug(false) 之后只保留 warn 和 error。
 */
public class Logger {
    private static final String DEFAULT_TAG = "waka";
    /**
     * Starts as true, so everything logs until setDebug(false) is called.
     */
    private static boolean debug = true;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logTagged(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
