/*
 * Sends push log lines to Logger at debug level under the given tag.
 */
package com.melmevio.waka.common.push.core;

import com.melmevio.waka.common.util.Logger;

/**
 * 推送日志
 */
public class PushLog {
    public static void log(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
