package com.melmevio.waka.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.util.CalendarUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.netimpl.SampleJsonData;
import com.melmevio.waka.netimpl.WebScanTask;
import com.melmevio.waka.netimpl.home.HomeDataLoader;
import com.melmevio.waka.netimpl.newsletter.NewsletterTask;
import com.melmevio.waka.netimpl.task.PointTask;
import com.melmevio.waka.page.calendar.CalendarEventEditActivity;

/**
 * Developer helpers for switching API and H5 hosts, clearing calendar data, adjusting points and
 * running repeated-request tests from a settings screen.
 */
public class DebugUtil {
    
    public static enum ApiServerType {
        API_SERVER_TYPE_DEBUG,
        API_SERVER_TYPE_BETA,
        API_SERVER_TYPE_RELEASE,
        API_SERVER_TYPE_CUSTOM;
    }
    
    public static enum H5ServerType {
        H5_SERVER_TYPE_DEBUG,
        H5_SERVER_TYPE_BETA,
        H5_SERVER_TYPE_RELEASE,
        H5_SERVER_TYPE_CUSTOM;
    }
    
    /**
     * Maps the stored API host to a preset by exact string match. Any other value, including null,
     * is reported as custom.
     */
    public static ApiServerType getApiServerType() {
        String apiHost = AppConfig.getApiHost();
        if ("10.141.4.199:84".equals(apiHost)) {
            return ApiServerType.API_SERVER_TYPE_DEBUG;
        } else if ("10.141.4.199:83".equals(apiHost)) {
            return ApiServerType.API_SERVER_TYPE_BETA;
        } else if ("203.0.113.10".equals(apiHost)) {
            return ApiServerType.API_SERVER_TYPE_RELEASE;
        } else {
            return ApiServerType.API_SERVER_TYPE_CUSTOM;
        }
    }
    
    /**
     * Matches on the main embed host only. The backup host is never consulted, so a custom backup
     * still reads as a preset if the main host matches.
     */
    public static H5ServerType getH5ServerType() {
        String h5Host = AppConfig.getAppEmbedHost();
        if ("http://10.106.4.241/app-embed".equals(h5Host)) {
            return H5ServerType.H5_SERVER_TYPE_DEBUG;
        } else if ("http://h5-test.example/app-embed".equals(h5Host)) {
            return H5ServerType.H5_SERVER_TYPE_BETA;
        } else if ("http://203.0.113.20/app-embed".equals(h5Host)) {
            return H5ServerType.H5_SERVER_TYPE_RELEASE;
        } else {
            return H5ServerType.H5_SERVER_TYPE_CUSTOM;
        }
    }
    
    public static void openCalendarEvent(Context context) {
        CalendarEventEditActivity.startFromJson(context, SampleJsonData.getSampleJson(), false);
    }
    
    public static void showDeletedCount(Context context) {
        // result[0] holds the success flag and result[1] the number of events deleted. On failure
        // the toast still shows how many were removed before it stopped.
        Object[] result = CalendarUtils.deleteEvents(context, CalendarUtils.getOrCreateCalendarId(context));
        if ((boolean) result[0] == true) {
            ToastUtils.showToast(context, "成功删除" + result[1] + "条", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToast(context, "失败！已删除" + result[1] + "条", Toast.LENGTH_SHORT);
        }
    }
    
    public static void showDeleteToast(Context context) {
        if (CalendarUtils.deleteCalendar(context)) {
            ToastUtils.showToast(context, "删除成功", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToast(context, "删除失败", Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * PointTask holds its listener only weakly, so the latest one is kept here until its answer
     * comes.
     */
    static PointTask.PointListener pointListener = null;
    
    /**
     * level must parse as a signed int. Empty, non-numeric or out-of-range text only shows a
     * toast, and no request is sent.
     */
    public static void adjustLevel(final Context context, String level) {
        Integer intLevel = null;
        try {
            intLevel = Integer.parseInt(level);
        } catch (Exception e) {
            Toast.makeText(context, "请输入一个正/负整数", Toast.LENGTH_SHORT).show();
        }
        if (intLevel != null) {
            pointListener = new PointTask.PointListener() {
                @Override
                public void onStart(PointTask task) {
                    // do nothing
                }
                
                @Override
                public void onSuccess(PointTask task, BaseResp resp) {
                    ToastUtils.showToast(context, "调整成功", Toast.LENGTH_SHORT);
                }
                
                @Override
                public void onFailure(PointTask task, BaseResp resp) {
                    ToastUtils.showToast(context, "调整失败", Toast.LENGTH_SHORT);
                }
                
                // A cancelled adjustment is reported to the user the same way as a failed one.
                @Override
                public void onCancel(PointTask task) {
                    ToastUtils.showToast(context, "调整失败", Toast.LENGTH_SHORT);
                }
            };
            PointTask pt = new PointTask(7, intLevel, pointListener);
            // The shared thread pool lets repeated adjustments run side by side instead of queuing
            // on the serial default executor.
            pt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * Every preset and every non-empty custom host goes through applyApiServer, so the user is
     * logged out. An empty custom host only shows a toast and keeps the current host. A null type
     * changes nothing.
     */
    public static void setApiServer(Context context, ApiServerType type, String defaultHost) {
        if (type == ApiServerType.API_SERVER_TYPE_DEBUG) {
            applyApiServer(context, "10.141.4.199:84");
        } else if (type == ApiServerType.API_SERVER_TYPE_BETA) {
            applyApiServer(context, "10.141.4.199:83");
        } else if (type == ApiServerType.API_SERVER_TYPE_RELEASE) {
            applyApiServer(context, "203.0.113.10");
        } else if (type == ApiServerType.API_SERVER_TYPE_CUSTOM) {
            if (TextUtils.isEmpty(defaultHost)) {
                ToastUtils.showToast(context, "请输入Api服务器地址", Toast.LENGTH_SHORT);
            } else {
                applyApiServer(context, defaultHost);
            }
        }
    }
    
    /**
     * Main and backup embed hosts are always set together. Only the release preset uses a
     * different backup. Unlike the API switch, this does not log the user out.
     */
    public static void setH5Server(Context context, H5ServerType type, String defaultHost) {
        if (type == H5ServerType.H5_SERVER_TYPE_DEBUG) {
            AppConfig.setAppEmbedHost("http://10.106.4.241/app-embed");
            AppConfig.setAppEmbedBackupHost("http://10.106.4.241/app-embed");
        } else if (type == H5ServerType.H5_SERVER_TYPE_BETA) {
            AppConfig.setAppEmbedHost("http://h5-test.example/app-embed");
            AppConfig.setAppEmbedBackupHost("http://h5-test.example/app-embed");
        } else if (type == H5ServerType.H5_SERVER_TYPE_RELEASE) {
            AppConfig.setAppEmbedHost("http://203.0.113.20/app-embed");
            AppConfig.setAppEmbedBackupHost("http://www.h5.example/app-embed");
        } else if (type == H5ServerType.H5_SERVER_TYPE_CUSTOM) {
            if (TextUtils.isEmpty(defaultHost)) {
                ToastUtils.showToast(context, "请输入H5服务器地址", Toast.LENGTH_SHORT);
            } else {
                AppConfig.setAppEmbedHost(defaultHost);
                AppConfig.setAppEmbedBackupHost(defaultHost);
            }
        }
    }
    
    /**
     * The host is stored first, so the logout runs with the new host already in place.
     */
    private static void applyApiServer(Context context, String host) {
        AppConfig.setApiHost(host);
        AccountUtil.logout(context);
    }
    
    /**
     * The toast is shown before the flag is stored. Turning encryption on is the same setting as
     * release mode.
     */
    public static void setEncryption(Context context, boolean enCrypt) {
        if (enCrypt) {
            ToastUtils.showToast(context, "启动接口加密", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToast(context, "关闭接口加密", Toast.LENGTH_SHORT);
        }
        AppConfig.setReleaseMode(enCrypt);
    }
    
    /**
     * These live for the whole process. Counters are reset on each click of their button. Each
     * callback is tied to the listener of the screen that clicked its button last.
     */
    static int baiduFailCount = 0;
    static int baiduSuccessCount = 0;
    static WebScanTask.WebScanListener baiduCallback = null;
    static int homeFailCount = 0;
    static int homeSuccessCount = 0;
    static HomeDataLoader.Callback homeCallback = null;
    static int newsletterFailCount = 0;
    static int newsletterSuccessCount = 0;
    static NewsletterTask.NewsletterCallback newsletterCallback = null;
    
    public static void bindStressTestButtons(EditText countEdit,
            View baiduFailedButton, TextView baiduFailedText,
            View homeFailedButton, TextView homeFailedText,
            View newsletterFailedButton, TextView newsletterFailedText) {
        
        // Tasks report on other threads, so every text update is posted through the main handler.
        Handler handler = MainApplication.getInstance().getMainHandler();
        
        baiduFailedButton.setOnClickListener(new DebugUtil$2(handler, baiduFailedText, countEdit));
        homeFailedButton.setOnClickListener(new DebugUtil$3(handler, homeFailedText, countEdit));
        newsletterFailedButton.setOnClickListener(new DebugUtil$4(handler, newsletterFailedText, countEdit));
        
    }
    
}
