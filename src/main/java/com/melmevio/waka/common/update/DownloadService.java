/*
 * Runs an APK download through the system DownloadManager for a bound client and reports its
 * progress and completion back to that client. Binding with the download URL starts the job. The
 * client then gets the service from DownloadBinder and sets a DownloadListener. A ContentObserver
 * on the downloads provider starts a single-thread scheduler that queries the job every two
 * seconds, and a broadcast receiver catches the matching completion. Both paths wrap the queried
 * row in a DownloadData and post it to DownloadHandler, which calls the listener on the handler's
 * thread.
 */
package com.melmevio.waka.common.update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.melmevio.waka.common.util.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * These are the Message.what values that DownloadHandler dispatches: MSG_PROGRESS goes to
     * onProgress and MSG_COMPLETE goes to onComplete.
     */
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_COMPLETE = 2;

    public static final String EXTRA_DOWNLOAD_URL = "download_url";// 下载路径

    private DownloadBinder binder;

    /**
     * Created when Android constructs the service on the main thread, so it uses that Looper.
     * Observer notifications and listener callbacks therefore both arrive there.
     */
    public DownloadHandler handler = new DownloadHandler();
    /**
     * Created by the ProgressObserver constructor, so it stays null until startDownload runs. Each
     * startDownload replaces it with a fresh executor.
     */
    private ScheduledExecutorService scheduler;// 周期计划

    private ProgressObserver observer;// 下载观察者
    private CompleteReceiver completeReceiver; // 完成接收者
    private DownloadManager downloadManager;// 下载管理
    private String downloadUrl;// 下载地址
    /**
     * Set from enqueue. It filters both the progress queries and the completion broadcasts.
     */
    private long downloadId;// 下载任务ID

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The download starts as soon as a client binds. The binding intent must carry
        // EXTRA_DOWNLOAD_URL, because startDownload parses it as the request URI.
        downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        Log.i(TAG, "Apk下载路径传递成功：" + downloadUrl);
        startDownload(downloadUrl);
        return binder;
    }

    /**
     * Registers the progress observer before enqueueing and the completion receiver after. The
     * receiver compares incoming ids against downloadId, which enqueue sets.
     */
    private void startDownload(String url) {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // 进度观察者
        observer = new ProgressObserver();
        registerProgressObserver();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //设置在什么网络情况下进行下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverRoaming(false);
        // 在下载UI界面中可见(下载管理中可见)
        request.setVisibleInDownloadsUi(true);
        // The file goes to the app-specific external Downloads directory under the fixed name
        // waka.apk, so every download targets the same path.
        request.setDestinationInExternalFilesDir(getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, "waka.apk");
        // 若目标位置已有旧文件则先删除
        try {
            // Reads the private mDestinationUri that the previous call set on the request, to find
            // the target path. Any failure, such as the field being absent, is printed and
            // ignored, so the request is still enqueued.
            Field field = request.getClass().getDeclaredField("mDestinationUri");
            field.setAccessible(true);
            Uri fileUri = (Uri) field.get(request);
            if (fileUri != null) {
                Logger.log(TAG, "old file:" + fileUri);
                if (fileUri.toString().startsWith("content://")) {
                    Logger.log(TAG, "delete old file for content://");
                    getContentResolver().delete(fileUri, null, null);
                } else if (fileUri.toString().startsWith("file://")) {
                    File oldFile = new File(getFilePath(this, fileUri));
                    if (oldFile.exists() && oldFile.isFile()) {
                        Logger.log(TAG, "delete old file for file://");
                        oldFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 将此请求放入下载队列。
        downloadId = downloadManager.enqueue(request);
        // 广播接收者 下载完成时会发送广播
        registerCompleteReceiver();
    }

    private void registerCompleteReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        completeReceiver = new CompleteReceiver();
        registerReceiver(completeReceiver, intentFilter);
    }

    private void unregisterCompleteReceiver() {
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
            completeReceiver = null;
        }
    }

    private void registerProgressObserver() {
        if (observer != null) {
            getContentResolver().registerContentObserver(
                    Uri.parse("content://downloads/my_downloads"), false,
                    observer);
        }
    }

    private void unregisterProgressObserver() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * Under the executor's default policy, shutdown cancels the repeating progress task.
     * removeCallbacksAndMessages(null) then drops every message still queued on the handler,
     * including undelivered progress updates.
     */
    private void stopProgressUpdates() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            reportProgress();
        }
    };

    private void reportProgress() {
        // Runs on the scheduler thread. The result is posted to the handler so that the listener
        // is called on the handler's thread, not here.
        DownloadData downloadData = queryDownload(downloadId);
        handler.obtainMessage(MSG_PROGRESS, downloadData).sendToTarget();
    }

    /**
     * Returns a DownloadData with its defaults (-1 sizes, pending status, null uri) when the
     * cursor is null or has no row, for example if the job was removed. The cursor is closed in
     * every case.
     */
    private DownloadData queryDownload(long downloadId) {
        DownloadData downloadData = new DownloadData();
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                downloadData.bytesSoFar = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                downloadData.totalSize = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                downloadData.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                downloadData.reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                downloadData.uri = downloadManager.getUriForDownloadedFile(downloadId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadData;
    }

    /**
     * Callers reach this through DownloadBinder.getService. The handler discards messages that
     * arrive while no listener is set; they are not replayed.
     */
    public void setDownloadListener(DownloadListener onProgressListener) {
        handler.setListener(onProgressListener);
    }

    private class ProgressObserver extends ContentObserver {

        public ProgressObserver() {
            // Passing the handler makes onChange run on the handler's thread. Creating the
            // scheduler here ties it to each new observer.
            super(handler);
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            // 启动定时进度通告。
            if (!scheduler.isShutdown()) {
                // The first query runs immediately (delay 0) and then every 2000 ms. The
                // isShutdown check avoids scheduling on a stopped executor, which would throw
                // RejectedExecutionException.
                scheduler.scheduleAtFixedRate(progressRunnable, 0, 2000, TimeUnit.MILLISECONDS);
            }
        }
    }

    private class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the broadcast carries no id, and it is never accepted.
            // Completions of other downloads are ignored too, and notification clicks fall to
            // default and do nothing.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            switch (intent.getAction()) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    if (downloadId == downId && downId != -1) {
                        // Updates are stopped before the completion is posted, because
                        // removeCallbacksAndMessages would otherwise also discard the MSG_COMPLETE
                        // message.
                        stopProgressUpdates();
                        handler.obtainMessage(MSG_COMPLETE, queryDownload(downloadId)).sendToTarget();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A snapshot of one query row. Its fields keep their defaults when no row was found.
     */
    public static class DownloadData {
        public Uri uri = null;
        private int bytesSoFar = -1;
        private int totalSize = -1;
        private int status = DownloadManager.STATUS_PENDING;
        private int reason;

        public DownloadData() {
        }

        public Uri getUri() {
            return uri;
        }

        /**
         * Returns a fraction between 0 and 1: 512 of 2048 bytes gives 0.25. It returns 0 while the
         * total size is unknown (-1) or zero, including before any query.
         */
        public float getProgress() {
            return bytesSoFar >= 0 && totalSize > 0 ? (float) bytesSoFar / totalSize : 0;
        }

        public boolean isPending() {
            return status == DownloadManager.STATUS_PENDING;
        }

        public boolean isRunning() {
            return status == DownloadManager.STATUS_RUNNING;
        }

        public boolean isPaused() {
            return status == DownloadManager.STATUS_PAUSED;
        }

        public boolean isSuccessful() {
            return status == DownloadManager.STATUS_SUCCESSFUL;
        }

        public boolean isFailed() {
            return status == DownloadManager.STATUS_FAILED;
        }

        /**
         * Returns null for running and successful downloads. Only the pending, paused and failed
         * states produce a message, and for paused and failed states the text is chosen by the
         * reason code.
         */
        public String getStatusMessage() {
            String info = null;
            if (isPending()) {
                info = "等待下载";
            } else if (isPaused()) {
                switch (reason) {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        info = "下载暂停（等待wifi网络）";
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        info = "下载暂停（等待网络）";
                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        info = "下载暂停正在重试";
                        break;
                    default:
                        info = "下载暂停（未知原因）";
                        break;
                }
            } else if (isFailed()) {
                switch (reason) {
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        info = "未读取到SD卡！";
                        break;
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        info = "文件已存在!";
                        break;
                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        info = "网络错误！";
                        break;
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        info = "存储空间不足！";
                        break;
                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        info = "网络重定向异常！";
                        break;
                    case DownloadManager.ERROR_FILE_ERROR:
                        info = "文件存储错误！";
                        break;
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        info = "未知网络错误！";
                        break;
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        info = "未知错误！";
                        break;
                    default:
                        info = "未知错误！";
                        break;
                }
            }
            return info;
        }

    }

    public interface DownloadListener {
        void onProgress(DownloadData downloadData);

        void onComplete(DownloadData downloadData);
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Dispatches by msg.what, and only when obj is a DownloadData. Any other message, and any
     * message while listener is null, is ignored.
     */
    public static class DownloadHandler extends Handler {
        private DownloadListener listener;

        public void setListener(DownloadListener onProgressListener) {
            listener = onProgressListener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj = msg.obj;
            if (listener != null && msg.what == MSG_COMPLETE && obj instanceof DownloadData) {
                listener.onComplete((DownloadData) obj);
            } else if (listener != null && MSG_PROGRESS == msg.what && obj instanceof DownloadData) {
                listener.onProgress((DownloadData) obj);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the registrations made in startDownload and stops the scheduler. Each helper
        // skips whatever was never created.
        super.onDestroy();
        unregisterCompleteReceiver();
        unregisterProgressObserver();
        stopProgressUpdates();
        Log.i(TAG, "下载任务服务销毁");
    }

    // 通过Uri得到文件路径
    public static String getFilePath(Context context, Uri uri) {
        String filePath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver()
                        .query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (columnIndex > -1) {
                            filePath = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return filePath;
    }
}
