/*
 * Debug-screen helpers for these jobs: switching between fixed and custom API and H5 hosts in
 * HostConfig, toggling request encryption, clearing cached data, opening the calendar editor and
 * adjusting account points. They also wire up the repeated-request test buttons. The
 * package-private counters and listener slots are shared with the Baidu, Home and Newsletter click
 * listeners and callbacks, which reset and update them.
 */
package com.melmevio.waka.common.debug;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.app.manager.AppManager;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.HostConfig;
import com.melmevio.waka.common.util.DataCleaner;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.json.newsletter.NewsletterResp;
import com.melmevio.waka.netimpl.BaiduTask;
import com.melmevio.waka.netimpl.NetManager;
import com.melmevio.waka.netimpl.account.AccountPointTask;
import com.melmevio.waka.netimpl.home.HomeDataManager;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.page.calendar.CalendarEventEditActivity;

public class DebugUtil {

    /**
     * Three fixed server choices, plus CUSTOM for any other host.
     */
    public static enum ApiServerType {
        API_SERVER_TYPE_DEBUG, API_SERVER_TYPE_BETA, API_SERVER_TYPE_RELEASE, API_SERVER_TYPE_CUSTOM
    }

    public static enum H5ServerType {
        H5_SERVER_TYPE_DEBUG, H5_SERVER_TYPE_BETA, H5_SERVER_TYPE_RELEASE, H5_SERVER_TYPE_CUSTOM
    }
    
    /**
     * Compares the current API host with the three fixed addresses. Any other value, including one
     * set through CUSTOM, reports CUSTOM.
     */
    public static ApiServerType getApiServerType() {
        if ("10.141.4.199:84".equals(HostConfig.getApiHost())) {
            return ApiServerType.API_SERVER_TYPE_DEBUG;
        } else if ("10.141.4.199:83".equals(HostConfig.getApiHost())) {
            return ApiServerType.API_SERVER_TYPE_BETA;
        } else if ("203.0.113.10".equals(HostConfig.getApiHost())) {
            return ApiServerType.API_SERVER_TYPE_RELEASE;
        } else {
            return ApiServerType.API_SERVER_TYPE_CUSTOM;
        }
    }

    /**
     * True only when the API host is exactly the release address.
     */
    public static boolean isReleaseApiServer() {
        if ("203.0.113.10".equals(HostConfig.getApiHost())) {
            return true;
        }
        return false;
    }

    /**
     * Each fixed type applies its matching address. CUSTOM with an empty or null address only
     * shows a toast and leaves both the host and the account data as they are. A null serverType
     * matches no branch and does nothing.
     */
    public static void setApiServer(Context context, ApiServerType serverType, String customServerAddress) {
        if (serverType == ApiServerType.API_SERVER_TYPE_DEBUG) {
            applyApiServer(context, "10.141.4.199:84");
        } else if (serverType == ApiServerType.API_SERVER_TYPE_BETA) {
            applyApiServer(context, "10.141.4.199:83");
        } else if (serverType == ApiServerType.API_SERVER_TYPE_RELEASE) {
            applyApiServer(context, "203.0.113.10");
        } else if (serverType == ApiServerType.API_SERVER_TYPE_CUSTOM) {
            if (TextUtils.isEmpty(customServerAddress)) {
                ToastUtils.show(context, "请输入Api服务器地址", Toast.LENGTH_SHORT);
            } else {
                applyApiServer(context, customServerAddress);
            }
        }
    }
    
    /**
     * Account data is cleared with every host change, so stored login state is not kept when the
     * server changes.
     */
    private static void applyApiServer(Context context, String apiServer) {
        HostConfig.setApiHost(apiServer);
        AccountManager.clearData(context);
    }

    /**
     * Only the embed host is read here. setH5Server always writes the same value to both H5 hosts,
     * so checking one of them is enough.
     */
    public static H5ServerType getH5ServerType() {
        if ("http://10.10.121.15/app-embed".equals(HostConfig.getH5EmbedHost())) {
            return H5ServerType.H5_SERVER_TYPE_DEBUG;
        } else if ("http://h5-test.example/v2.4.1/app-embed".equals(HostConfig.getH5EmbedHost())) {
            return H5ServerType.H5_SERVER_TYPE_BETA;
        } else if ("http://h5.example/v2.4.1/app-embed".equals(HostConfig.getH5EmbedHost())) {
            return H5ServerType.H5_SERVER_TYPE_RELEASE;
        } else {
            return H5ServerType.H5_SERVER_TYPE_CUSTOM;
        }
    }
    
    /**
     * Works like setApiServer but does not clear account data. CUSTOM with an empty address shows
     * a toast and changes nothing.
     */
    public static void setH5Server(Context context, H5ServerType serverType, String customServerAddress) {
        if (serverType == H5ServerType.H5_SERVER_TYPE_DEBUG) {
            HostConfig.setH5Host("http://10.10.121.15/app-embed");
            HostConfig.setH5EmbedHost("http://10.10.121.15/app-embed");
        } else if (serverType == H5ServerType.H5_SERVER_TYPE_BETA) {
            HostConfig.setH5Host("http://h5-test.example/v2.4.1/app-embed");
            HostConfig.setH5EmbedHost("http://h5-test.example/v2.4.1/app-embed");
        } else if (serverType == H5ServerType.H5_SERVER_TYPE_RELEASE) {
            HostConfig.setH5Host("http://h5.example/v2.4.1/app-embed");
            HostConfig.setH5EmbedHost("http://h5.example/v2.4.1/app-embed");
        } else if (serverType == H5ServerType.H5_SERVER_TYPE_CUSTOM) {
            if (TextUtils.isEmpty(customServerAddress)) {
                ToastUtils.show(context, "请输入H5服务器地址", Toast.LENGTH_SHORT);
            } else {
                HostConfig.setH5Host(customServerAddress);
                HostConfig.setH5EmbedHost(customServerAddress);
            }
        }
    }
    
    /**
     * The toast is shown before the setting is stored.
     */
    public static void setEncryptEnabled(Context context, boolean enable) {
        if (enable) {
            ToastUtils.show(context, "启动接口加密", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(context, "关闭接口加密", Toast.LENGTH_SHORT);
        }
        HostConfig.setEncryptEnabled(enable);
    }
    
    public static void showDeleteResult(Context context) {
        if (DataCleaner.clearCache(context)) {
            ToastUtils.show(context, "删除成功", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(context, "删除失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * deleteItems returns a two-element array: a Boolean success flag first and the number of
     * deleted items second. Both toasts report that number.
     */
    public static void showDeleteAllResult(Context context) {
        Object[] deleteResult = DataCleaner.deleteItems(context, DataCleaner.getItems(context));
        if ((boolean)deleteResult[0]) {
            ToastUtils.show(context, "成功删除" + deleteResult[1] + "条", Toast.LENGTH_SHORT);

        } else {
            ToastUtils.show(context, "失败！已删除" + deleteResult[1] + "条", Toast.LENGTH_SHORT);
        }
    }
    
    public static void openCalendarEvent(Context context) {
        CalendarEventEditActivity.start(context, NetManager.getAccountInfo(), false);
    }
    
    /**
     * A value that does not parse as an int, including null or text beyond the int range, only
     * shows a toast. Otherwise an AccountPointTask carries the parsed amount, positive or
     * negative, and each outcome except onStart shows a toast.
     */
    public static void adjustPoint(final Context context, String point) {
        Integer addedPoint = null;
        try {
            addedPoint = Integer.parseInt(point);
        } catch (Exception e) {
            Toast.makeText(context, "请输入一个正/负整数", Toast.LENGTH_SHORT).show();
        }
        if (addedPoint != null) {
            new AccountPointTask(7, addedPoint, new AccountPointTask.AccountPointListener() {
                @Override
                public void onStart(AccountPointTask task) {
                }

                @Override
                public void onSuccess(AccountPointTask task, BaseResp result) {
                    ToastUtils.show(context, "调整成功", Toast.LENGTH_SHORT);
                }

                @Override
                public void onFailure(AccountPointTask task, BaseResp result) {
                    ToastUtils.show(context, "调整失败", Toast.LENGTH_SHORT);
                }

                @Override
                public void onError(AccountPointTask task) {
                    ToastUtils.show(context, "调整失败", Toast.LENGTH_SHORT);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Failure and total counts for each test button. The click listeners set them to zero on each
     * click, and the callbacks increment them.
     */
    static int baiduFailCount = 0;
    static int baiduCount = 0;
    static int homeFailCount = 0;
    static int homeCount = 0;
    static int newsletterFailCount = 0;
    static int newsletterCount = 0;

    public static String getDebugText(Context context) {
        return DebugInfo.getText(context);
    }

    /**
     * Holds one callback per test at a time. Each click listener replaces the slot's value when it
     * is not its own callback, and the tasks it starts use whatever the slot holds.
     */
    static BaiduTask.BaiduTaskListener baiduListener = null;
    static HomeDataManager.HomeDataListener homeListener = null;
    static NetTask.NetTaskCallback<NewsletterResp> newsletterListener = null;

    // Each button repeats its request the entered number of times and shows failures/total
    public static void bindTestButtons(final EditText timeEdit,
                                       View baiduItem, TextView baiduFailedText,
                                       View homeItem, TextView homeFailedText,
                                       View newsletterItem, TextView newsletterFailedText) {

        // Result text updates are posted to this handler rather than set from the tests' worker
        // threads.
        Handler handler = AppManager.getInstance().getHandler();

        baiduItem.setOnClickListener(new BaiduClickListener(handler, baiduFailedText, timeEdit));
        homeItem.setOnClickListener(new HomeClickListener(handler, homeFailedText, timeEdit));
        newsletterItem.setOnClickListener(new NewsletterClickListener(handler, newsletterFailedText, timeEdit));

    }

}
