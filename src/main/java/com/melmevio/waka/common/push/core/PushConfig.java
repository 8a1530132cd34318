/*
 * Keeps push settings in static fields shared by the push package. These are the callback, whose
 * handler and context the getters pass through, the debug flag and the saved alias. It also checks
 * alias and tag strings and network state.
 */
package com.melmevio.waka.common.push.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.melmevio.waka.common.push.callback.PushCallback;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 推送配置：保存 PushManager.init 传入的回调和调试开关，并校验别名和标签。
 */
public class PushConfig {
    // 有效的别名、标签组成：字母（区分大小写）、数字、下划线、汉字
    private static final Pattern VALID = Pattern.compile("^[A-Za-z0-9_\\u4e00-\\u9fa5]+$");
    // 最多 40个字节(中文 UTF-8 是 3 个字节)
    private static final int MAX_BYTES = 40;

    private static boolean debug;
    private static PushCallback callback;
    private static String alias;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void setCallback(PushCallback pushCallback) {
        callback = pushCallback;
    }

    static PushCallback getCallback() {
        return callback;
    }

    public static Handler getHandler() {
        // Both getters return null until setCallback has been given a non-null callback.
        return callback == null ? null : callback.getHandler();
    }

    public static Context getContext() {
        return callback == null ? null : callback.getContext();
    }

    public static boolean isEmpty(String s) {
        // A whitespace-only string also counts as empty, since trim leaves it with length 0.
        return TextUtils.isEmpty(s) || s.trim().length() == 0;
    }

    public static boolean isValid(String s) {
        // Both rules must hold: 13 Chinese characters take 39 bytes and pass, while 14 take 42 and
        // fail.
        return VALID.matcher(s).matches() && s.getBytes(Charset.forName("UTF-8")).length <= MAX_BYTES;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service and no active network both count as unavailable.
        return info != null && info.isConnected();
    }

    public static void saveAlias(String newAlias) {
        alias = newAlias;
    }
}
