/*
 * Turns download messages into changes to the update service's notification and lifecycle.
 * Progress redraws the custom notification view. Completion removes the notification, stops the
 * service and opens the installer for the APK. Cancel, no-space and error each stop the service
 * after cancelling or replacing the notification. The service is held weakly, and a message is
 * dropped when the service is gone or its notification builder or manager is null.
 */
package com.melmevio.waka.common.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.melmevio.waka.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * APP更新消息处理器
 */
public class UpdateHandler extends Handler{

    /**
     * Message codes are read from msg.what, and DownloadTask posts each of them.
     */
    public static final int MSG_COMPLETE = 0;
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_CANCEL = 2;
    public static final int MSG_NO_SPACE = 3;
    public static final int MSG_ERROR = 4;

    private WeakReference<UpdateService> serviceRef;

    public UpdateHandler(UpdateService service) {
        serviceRef = new WeakReference<UpdateService>(service);
    }

    public void openApk(Service service, String apkPath) {
        File apkFile = new File(apkPath);
        if (apkFile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
            service.startActivity(i);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        UpdateService service = serviceRef.get();
        if (service == null) {
            return;
        }

        NotificationCompat.Builder builder = service.getNotificationBuilder();
        NotificationManager notificationManager = service.getNotificationManager();
        if (builder == null || notificationManager == null) {
            return;
        }
        switch (msg.what) {
            case MSG_COMPLETE:
                builder.setAutoCancel(true);
                if (notificationManager != null) {
                    notificationManager.cancel(service.notificationId);
                }
                // The service is stopped before the installer is launched, and openApk uses the
                // service only as a Context.
                service.stopSelf();

                if (msg.obj != null && (msg.obj instanceof String)) {
                    final String apkPath = (String) msg.obj;
                    openApk(service, apkPath);
                }
                break;

            case MSG_PROGRESS:
                final int progress = msg.arg1;

                Notification notif = builder.build();
                // The progress text and bar are written into the built notification's custom
                // RemoteViews, then posted under the same notificationId, so each update replaces
                // the one before it.
                RemoteViews contentView = notif.contentView;
                contentView.setTextViewText(R.id.tv_progress, progress + "%");
                contentView.setProgressBar(R.id.progressbar, 100, progress, false);

                // At 100 percent, a PendingIntent that opens the downloaded APK in the installer
                // is set on the builder as its content intent.
                if (progress == 100) {
                    if (msg.obj != null && (msg.obj instanceof String)) {
                        String apkPath = (String) msg.obj;

                        // 创建intent
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(
                                Uri.parse("file://" + new File(apkPath).toString()),
                                "application/vnd.android.package-archive");

                        builder.setContentIntent(PendingIntent.getActivity(service, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                }
                notificationManager.notify(service.notificationId, notif);
                break;

            case MSG_CANCEL:
                notificationManager.cancel(service.notificationId);
                service.stopSelf();
                break;

            case MSG_NO_SPACE:
                builder.setAutoCancel(true);
                // Clearing the custom view makes the notification show the plain text message
                // instead of the progress layout, and auto-cancel lets a tap dismiss it.
                builder.setContent(null);
                builder.setContentText(service.getString(R.string.app_update_space_not_enough));
                notificationManager.notify(service.notificationId, builder.build());

                service.stopSelf();
                break;

            case MSG_ERROR:
                builder.setAutoCancel(true);
                builder.setContent(null);
                builder.setContentText(service.getString(R.string.app_update_notify_error));
                notificationManager.notify(service.notificationId, builder.build());

                service.stopSelf();
                break;
        }
    }
}
