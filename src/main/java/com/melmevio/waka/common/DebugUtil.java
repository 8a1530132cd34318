/*
 * Debug-screen helpers that map the configured API and H5 hosts to preset enums and switch between
 * them, set AppConfig's release mode with a toast about encryption, send a point-level adjustment,
 * delete calendar events or the calendar and toast the outcome, and run repeatable request stress
 * tests. For the stress tests, bindStressTestButtons gives three buttons their own click listener.
 * Each click resets that group's static fail and success counters, installs a callback in a static
 * field and starts a thread that launches the requested number of requests ten seconds apart. The
 * callbacks update the counters and post a progress Runnable to the application's handler, which
 * writes a prefix plus "fail/success" into the button's TextView.
 */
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
import com.melmevio.waka.entities.json.newsletter.NewsletterEntranceResp;
import com.melmevio.waka.entities.json.newsletter.NewsletterResp;
import com.melmevio.waka.entities.model.home.HomeData;
import com.melmevio.waka.netimpl.SampleJsonData;
import com.melmevio.waka.netimpl.WebScanTask;
import com.melmevio.waka.netimpl.home.HomeDataLoader;
import com.melmevio.waka.netimpl.newsletter.NewsletterTask;
import com.melmevio.waka.netimpl.task.PointTask;
import com.melmevio.waka.page.calendar.CalendarEventEditActivity;

public class DebugUtil {
    
    /**
     * Presets known to getApiServerType and setApiServer; CUSTOM covers any host that matches none
     * of the three fixed ones.
     */
    public static enum ApiServerType {
        API_SERVER_TYPE_DEBUG,
        API_SERVER_TYPE_BETA,
        API_SERVER_TYPE_RELEASE,
        API_SERVER_TYPE_CUSTOM;
    }
    
    /**
     * Presets known to getH5ServerType and setH5Server; CUSTOM covers any embed host that matches
     * none of the three fixed ones.
     */
    public static enum H5ServerType {
        H5_SERVER_TYPE_DEBUG,
        H5_SERVER_TYPE_BETA,
        H5_SERVER_TYPE_RELEASE,
        H5_SERVER_TYPE_CUSTOM;
    }
    
    /**
     * Classifies the stored API host by exact string equality against the same constants
     * setApiServer writes, so a host with an extra port, scheme or slash, or a null host, is
     * reported as CUSTOM.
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
     * Compares only the main embed host, not the backup host, so the release preset is recognised
     * even though setH5Server gives it a different backup.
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
    
    /**
     * Opens the calendar event editor pre-filled from the sample JSON in SampleJsonData.
     */
    public static void openCalendarEvent(Context context) {
        CalendarEventEditActivity.startFromJson(context, SampleJsonData.getSampleJson(), false);
    }
    
    /**
     * Deletes the events of the app calendar, creating that calendar first if
     * getOrCreateCalendarId needs to, and toasts how many were removed.
     */
    public static void showDeletedCount(Context context) {
        Object[] result = CalendarUtils.deleteEvents(context, CalendarUtils.getOrCreateCalendarId(context));
        // As read here, element 0 is the success flag and element 1 the deleted count, so the
        // failure toast still reports the events removed before it stopped.
        if ((boolean) result[0] == true) {
            ToastUtils.showToast(context, "成功删除" + result[1] + "条", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToast(context, "失败！已删除" + result[1] + "条", Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Toasts whether deleteCalendar reported success.
     */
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
     * Accepts a signed integer in text form, such as "-5" or "12"; anything else, including an
     * empty string, shows a toast and sends nothing.
     */
    public static void adjustLevel(final Context context, String level) {
        Integer intLevel = null;
        try {
            intLevel = Integer.parseInt(level);
        } catch (Exception e) {
            Toast.makeText(context, "请输入一个正/负整数", Toast.LENGTH_SHORT).show();
        }
        // intLevel stays null only when parsing threw, which keeps the request from being sent
        // with no value.
        if (intLevel != null) {
            // Replacing the field on each call leaves only the newest listener referenced here.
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
                
                // A cancelled request shows the same failure toast as a failed one; onStart shows
                // nothing.
                @Override
                public void onCancel(PointTask task) {
                    ToastUtils.showToast(context, "调整失败", Toast.LENGTH_SHORT);
                }
            };
            PointTask pt = new PointTask(7, intLevel, pointListener);
            // The shared thread pool lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            pt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * Each preset writes its fixed host through applyApiServer, so every successful switch also
     * logs the account out; a null type matches no branch and changes nothing.
     */
    public static void setApiServer(Context context, ApiServerType type, String defaultHost) {
        if (type == ApiServerType.API_SERVER_TYPE_DEBUG) {
            applyApiServer(context, "10.141.4.199:84");
        } else if (type == ApiServerType.API_SERVER_TYPE_BETA) {
            applyApiServer(context, "10.141.4.199:83");
        } else if (type == ApiServerType.API_SERVER_TYPE_RELEASE) {
            applyApiServer(context, "203.0.113.10");
        } else if (type == ApiServerType.API_SERVER_TYPE_CUSTOM) {
            // An empty or null custom host only shows a prompt; the stored host and the login stay
            // as they were.
            if (TextUtils.isEmpty(defaultHost)) {
                ToastUtils.showToast(context, "请输入Api服务器地址", Toast.LENGTH_SHORT);
            } else {
                applyApiServer(context, defaultHost);
            }
        }
    }
    
    /**
     * Unlike setApiServer, switching the embed host does not log the account out.
     */
    public static void setH5Server(Context context, H5ServerType type, String defaultHost) {
        if (type == H5ServerType.H5_SERVER_TYPE_DEBUG) {
            AppConfig.setAppEmbedHost("http://10.106.4.241/app-embed");
            AppConfig.setAppEmbedBackupHost("http://10.106.4.241/app-embed");
        } else if (type == H5ServerType.H5_SERVER_TYPE_BETA) {
            AppConfig.setAppEmbedHost("http://h5-test.example/app-embed");
            AppConfig.setAppEmbedBackupHost("http://h5-test.example/app-embed");
        } else if (type == H5ServerType.H5_SERVER_TYPE_RELEASE) {
            // Only the release preset gives the backup embed host a different value from the main
            // one; the other cases write the same value to both.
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
     * Every API host change, preset or custom, goes through here, so each one also ends the
     * current login.
     */
    private static void applyApiServer(Context context, String host) {
        AppConfig.setApiHost(host);
        AccountUtil.logout(context);
    }
    
    /**
     * The toast is shown before the flag is written; true turns release mode on, false turns it
     * off.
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
    
    /**
     * The listeners store the handler, the result TextView and the shared count field; the
     * counters and callbacks they use are the static fields above, so binding again from another
     * screen redirects later callbacks there.
     */
    public static void bindStressTestButtons(EditText countEdit,
            View baiduFailedButton, TextView baiduFailedText,
            View homeFailedButton, TextView homeFailedText,
            View newsletterFailedButton, TextView newsletterFailedText) {
        
        // Progress updates are posted to this handler so the TextView is only changed from the
        // thread that handler runs on.
        Handler handler = MainApplication.getInstance().getMainHandler();
        
        baiduFailedButton.setOnClickListener(new BaiduClickListener(handler, baiduFailedText, countEdit));
        homeFailedButton.setOnClickListener(new HomeClickListener(handler, homeFailedText, countEdit));
        newsletterFailedButton.setOnClickListener(new NewsletterClickListener(handler, newsletterFailedText, countEdit));
        
    }
    

    /**
     * Stress test for WebScanTask: each click launches the requested number of tasks and shows
     * failures and starts in textView.
     */
    static final class BaiduClickListener implements View.OnClickListener {

        /**
         * Set by the launcher thread once the loop has launched every task, and read by
         * BaiduProgress to choose the "Completed" prefix.
         */
        boolean finished;

        BaiduClickListener(final Handler handler, final TextView textView, final EditText editText) {
            super();
            this.finished = false;
            this.handler = handler;
            this.textView = textView;
            this.countEdit = editText;
        }

        /**
         * Posting a new BaiduProgress object per event lets each update carry its own isSuccess
         * flag.
         */
        final void notifyProgress(final boolean isSuccess) {
            this.handler.post(new BaiduProgress(this, isSuccess));
        }

        @Override
        public void onClick(final View v) {
            // Counters and finished are reset before the thread starts, so a second click restarts
            // the tally while tasks from the first click may still report into it.
            DebugUtil.baiduFailCount = 0;
            DebugUtil.baiduSuccessCount = 0;
            this.finished = false;
            // A new callback is made on every click, so the most recently clicked listener
            // receives the results of every task launched afterwards.
            DebugUtil.baiduCallback = new BaiduCallback(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A count that fails to parse falls back to one request; zero or a negative
                    // number launches none and sets finished at once.
                    int count = 1;
                    try {
                        count = Integer.parseInt(countEdit.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Requests are spaced ten seconds apart with no wait before the first; for a
                    // count of 3 they launch at about 0, 10 and 20 seconds, and finished turns
                    // true right after the third launch.
                    for (int i = 0; i < count; ++i) {
                        if (i != 0) {
                            try {
                                Thread.sleep(10000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The callback is read from the static field at each launch, not captured
                        // once, so a later click elsewhere redirects the remaining tasks of this
                        // loop.
                        new WebScanTask(DebugUtil.baiduCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    // finished means every task has been launched, not that every result has
                    // arrived.
                    finished = true;
                }
            }, "baiduFailedText").start();
        }

        final Handler handler;
        final TextView textView;
        final EditText countEdit;

    }

    /**
     * Runs on the handler's thread and renders the current web-scan counters into the listener's
     * TextView.
     */
    static class BaiduProgress implements Runnable {

        final boolean isSuccess;
        final BaiduClickListener listener;

        BaiduProgress(final BaiduClickListener listener, final boolean isSuccess) {
            super();
            this.listener = listener;
            this.isSuccess = isSuccess;
        }

        @Override
        public void run() {
            // "Completed" appears only for a result event (not a start) arriving after the loop
            // finished; for example one failure and three starts give "Completed1/3", while the
            // same counts during the loop give "Doing...1/3".
            String prefix = (!this.isSuccess && this.listener.finished) ? "Completed" : "Doing...";
            this.listener.textView.setText(prefix + DebugUtil.baiduFailCount + "/" + DebugUtil.baiduSuccessCount);
        }

    }

    /**
     * Maps task events onto the web-scan counters: cancel and failure raise the fail count, start
     * raises the success count, and success only refreshes the text.
     */
    static class BaiduCallback implements WebScanTask.WebScanListener {
        final BaiduClickListener listener;

        BaiduCallback(final BaiduClickListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onCancel(final WebScanTask task) {
            DebugUtil.baiduFailCount++;
            this.listener.notifyProgress(false);
        }

        @Override
        public void onFailure(final WebScanTask task, final BaseResp resp) {
            DebugUtil.baiduFailCount++;
            this.listener.notifyProgress(false);
        }

        @Override
        public void onStart(final WebScanTask task) {
            // The success counter is raised when a task starts, so it counts launched tasks that
            // reached onStart rather than successful responses.
            DebugUtil.baiduSuccessCount++;
            this.listener.notifyProgress(true);
        }

        @Override
        public void onSuccess(final WebScanTask task, final BaseResp resp) {
            // A successful result changes no counter, but being a non-start event it can switch
            // the prefix to "Completed".
            this.listener.notifyProgress(false);
        }
    }

    /**
     * Same stress test as BaiduClickListener, but each round calls the shared HomeDataLoader
     * instead of creating a task.
     */
    static final class HomeClickListener implements View.OnClickListener {

        boolean finished;

        HomeClickListener(final Handler handler, final TextView textView, final EditText editText) {
            super();
            this.finished = false;
            this.handler = handler;
            this.textView = textView;
            this.countEdit = editText;
        }

        final void notifyProgress(final boolean isSuccess) {
            this.handler.post(new HomeProgress(this, isSuccess));
        }

        @Override
        public void onClick(final View v) {
            DebugUtil.homeFailCount = 0;
            DebugUtil.homeSuccessCount = 0;
            this.finished = false;
            // Replaced on every click, like the web-scan callback, so the newest click owns the
            // callback.
            DebugUtil.homeCallback = new HomeCallback(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int count = 1;
                    try {
                        count = Integer.parseInt(countEdit.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < count; ++i) {
                        if (i != 0) {
                            try {
                                Thread.sleep(10000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Every round goes through the loader singleton, so how overlapping loads
                        // are handled depends on HomeDataLoader.
                        HomeDataLoader.getInstance().load(DebugUtil.homeCallback);
                    }
                    finished = true;
                }
            }, "homeFailedText").start();
        }

        final Handler handler;
        final TextView textView;
        final EditText countEdit;

    }

    /**
     * Renders the home counters with the same prefix rule as BaiduProgress.
     */
    static class HomeProgress implements Runnable {

        final boolean isSuccess;
        final HomeClickListener listener;

        HomeProgress(final HomeClickListener listener, final boolean isSuccess) {
            super();
            this.listener = listener;
            this.isSuccess = isSuccess;
        }

        @Override
        public void run() {
            String prefix = (!this.isSuccess && this.listener.finished) ? "Completed" : "Doing...";
            this.listener.textView.setText(prefix + DebugUtil.homeFailCount + "/" + DebugUtil.homeSuccessCount);
        }

    }

    /**
     * The loader offers no cancel event, so the fail count grows only through onLoadFailed;
     * onLoadStarted raises the success count.
     */
    static class HomeCallback implements HomeDataLoader.Callback {

        final HomeClickListener listener;

        HomeCallback(final HomeClickListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onLoadFailed() {
            DebugUtil.homeFailCount++;
            this.listener.notifyProgress(false);
        }

        @Override
        public void onLoadStarted() {
            DebugUtil.homeSuccessCount++;
            this.listener.notifyProgress(true);
        }

        @Override
        public void onLoadSucceeded(final HomeData data) {
            this.listener.notifyProgress(false);
        }

    }

    /**
     * Same stress test as the other two, using NewsletterTask, except that a click from the same
     * listener keeps the existing callback.
     */
    static final class NewsletterClickListener implements View.OnClickListener {

        boolean finished;

        NewsletterClickListener(final Handler handler, final TextView textView, final EditText editText) {
            super();
            this.finished = false;
            this.handler = handler;
            this.textView = textView;
            this.countEdit = editText;
        }

        final void notifyProgress(final boolean isSuccess) {
            this.handler.post(new NewsletterProgress(this, isSuccess));
        }

        @Override
        public void onClick(final View v) {
            DebugUtil.newsletterFailCount = 0;
            DebugUtil.newsletterSuccessCount = 0;
            this.finished = false;
            // Replaced only for another screen's listener: a task holds its callback weakly, so
            // tasks from this listener's earlier clicks keep counting through the same one.
            if (DebugUtil.newsletterCallback == null
                    || ((NewsletterCallback) DebugUtil.newsletterCallback).listener != this) {
                DebugUtil.newsletterCallback = new NewsletterCallback(this);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int count = 1;
                    try {
                        count = Integer.parseInt(countEdit.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < count; ++i) {
                        if (i != 0) {
                            try {
                                Thread.sleep(10000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The callback is read from the static field at each launch, so every task
                        // of this loop reports to the callback installed most recently.
                        new NewsletterTask(1, null, false, null, DebugUtil.newsletterCallback)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    finished = true;
                }
            }, "newsletterFailedText").start();
        }

        final Handler handler;
        final TextView textView;
        final EditText countEdit;

    }

    /**
     * Renders the newsletter counters with the same prefix rule as BaiduProgress.
     */
    static class NewsletterProgress implements Runnable {

        final boolean isSuccess;
        final NewsletterClickListener listener;

        NewsletterProgress(final NewsletterClickListener listener, final boolean isSuccess) {
            super();
            this.listener = listener;
            this.isSuccess = isSuccess;
        }

        @Override
        public void run() {
            String prefix = (!this.isSuccess && this.listener.finished) ? "Completed" : "Doing...";
            this.listener.textView.setText(prefix + DebugUtil.newsletterFailCount + "/" + DebugUtil.newsletterSuccessCount);
        }

    }

    /**
     * Cancel and failure raise the newsletter fail count, start raises the success count, and
     * success only refreshes the text.
     */
    static class NewsletterCallback implements NewsletterTask.NewsletterCallback {

        final NewsletterClickListener listener;

        NewsletterCallback(final NewsletterClickListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onCancel(final NewsletterTask task) {
            DebugUtil.newsletterFailCount++;
            this.listener.notifyProgress(false);
        }

        @Override
        public void onFailure(final NewsletterTask task) {
            DebugUtil.newsletterFailCount++;
            this.listener.notifyProgress(false);
        }

        @Override
        public void onStart(final NewsletterTask task) {
            DebugUtil.newsletterSuccessCount++;
            this.listener.notifyProgress(true);
        }

        @Override
        public void onSuccess(final NewsletterTask task, final NewsletterResp newsletters, final NewsletterEntranceResp entrance) {
            this.listener.notifyProgress(false);
        }

    }
}
