/*
 * Downloads a new install package in a started service while showing its progress in an ongoing
 * notification. startDownload passes the URL as an extra, and onStartCommand posts a notification
 * at 0%, creates the download directory and starts a DownloadTask with an UpdateHandler that holds
 * this service. The handler can reach the notification through getNotificationBuilder and
 * getNotificationManager, which are only set once onStartCommand has run. Nothing in this class
 * resets downloadTask, so after one download starts every later request to the same instance
 * returns early; onDestroy cancels the running task.
 */
package com.melmevio.waka.common.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.melmevio.waka.R;
import com.melmevio.waka.common.util.FileUtils;

import java.io.File;

/**
 * 下载新版本安装包：通知栏显示进度，进度和结果由 UpdateHandler 处理
 */
public class UpdateService extends Service {
    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String CHANNEL_ID = "app_update";

    /**
     * Id the progress notification is posted under; posting again with the same id replaces that
     * notification instead of adding another.
     */
    public int notificationId = 1001;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private DownloadTask downloadTask;
    // DownloadTask holds its handler weakly
    private UpdateHandler updateHandler;

    public static void startDownload(Context context, String url) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated the same as a missing URL.
        String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        // 同时只下载一个安装包
        if (url == null || downloadTask != null) {
            return START_NOT_STICKY;
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; there the builder's CHANNEL_ID must name a
        // created channel, and creating it again with the same id adds no second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_update);
        contentView.setTextViewText(R.id.tv_progress, "0%");
        contentView.setProgressBar(R.id.progressbar, 100, 0, false);
        // setOngoing keeps the user from swiping the notification away while the download runs.
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .setContent(contentView);
        notificationManager.notify(notificationId, notificationBuilder.build());

        File dir = new File(FileUtils.WakaDirectories.getWakaDir() + "download");
        // The boolean result is ignored, so an already existing directory is fine.
        dir.mkdirs();
        updateHandler = new UpdateHandler(this);
        downloadTask = new DownloadTask(url, dir.getAbsolutePath(), updateHandler);
        // Runs on the shared thread pool instead of the default serial executor, so other
        // AsyncTasks do not hold the download back.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            // true interrupts the worker thread as well as marking the task cancelled.
            downloadTask.cancel(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
