/*
 * Checks the server for a newer build and shows an update dialog once a suitable activity is on
 * screen. checkUpdate reads the installed version code and runs a task on the thread pool that
 * GETs the versions endpoint. On the main thread it parses the JSON reply and, if an update is
 * needed, fills the static updateInfo and calls showUpdateDialog. That method defers while there
 * is no current activity or the splash screen is showing, by registering a single ActivityListener
 * that retries on each activity change. The two statics hold this state between calls.
 */
package com.melmevio.waka.common.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.melmevio.waka.ActivityListener;
import com.melmevio.waka.MainApplication;
import com.melmevio.waka.R;
import com.melmevio.waka.SplashActivity;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.view.component.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class UpdateChecker {

    /**
     * Holds the parsed update details. It is set only when the reply says an update is needed and
     * every field parses; the dialog callbacks read it later.
     */
    public static VersionInfo updateInfo;
    /**
     * Holds the listener only while showing the dialog is deferred. A non-null value stops a
     * second listener from being registered.
     */
    private static ActivityListener listener;

    public static void checkUpdate(Context context) {
        // Both statics are cleared first, so a result from an earlier check is never shown for
        // this one.
        updateInfo = null;
        listener = null;
        if (context == null) {
            return;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Captured as final so the anonymous task can send it with the request.
            final int versionCode = packageInfo.versionCode;

            // doInBackground runs the request off the main thread. onPostExecute gets its return
            // value back on the main thread, where dialogs can be shown.
            new AsyncTask() {
                @Override
                protected BaseResp doInBackground(Object[] params) {
                    return requestVersion(params);
                }

                @Override
                protected void onPostExecute(Object response) {
                    handleVersionResponse((BaseResp) response);
                }

                protected BaseResp requestVersion(Object[] params) {
                    AppRequest<BaseResp> requester = new AppRequest<>(AppConfig.versionsPath, AppRequest.HttpMethod.get);

                    requester.addQueryParam("versionCode", String.valueOf(versionCode));
                    requester.addQueryParam("appType", "ANDROID");
                    // The channel is always sent as an empty string.
                    requester.addQueryParam("channel", "");

                    BaseResp response = null;

                    // Any failure is printed and leaves the response null, which
                    // handleVersionResponse treats as nothing to do.
                    try {
                        response = OkHttpRequester.getInstance().execute(requester);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return response;
                }

                protected void handleVersionResponse(BaseResp response) {
                    // A missing response or any status other than 200 shows nothing and leaves
                    // updateInfo null.
                    if (response == null || response.getHttpCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }

                    String content = response.getResponseContent();

                    try {
                        // The reply is expected to look like
                        // {"needUpdate":true,"appVersion":{forceUpdate,versionName,detail,repository,title}}.
                        // A missing key throws JSONException, which is caught below.
                        JSONObject json = new JSONObject(content);
                        boolean needUpdate = json.getBoolean("needUpdate");
                        Logger.logTagged("check version", "" + needUpdate);
                        if (needUpdate) {
                            JSONObject appVersion = json.getJSONObject("appVersion");
                            boolean forceUpdate = appVersion.getBoolean("forceUpdate");
                            String versionName = appVersion.getString("versionName");
                            String detail = appVersion.getString("detail");
                            String repository = appVersion.getString("repository");
                            String title = appVersion.getString("title");

                            // It is built only after all five fields have parsed, so a partial
                            // reply leaves updateInfo null.
                            updateInfo = new VersionInfo();
                            updateInfo.forceUpdate = forceUpdate;
                            updateInfo.versionName = versionName;
                            updateInfo.detail = detail;
                            updateInfo.repository = repository;
                            updateInfo.title = title;
                            // Passing null makes showUpdateDialog look up the current activity
                            // itself.
                            showUpdateDialog(null);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (PackageManager.NameNotFoundException ex) {
            // If the package cannot be found, no request is made.
            ex.printStackTrace();
        }
    }

    private static void showUpdateDialog(Activity activity) {
        if (updateInfo == null) {
            listener = null;
            return;
        }

        if (activity == null) {
            activity = MainApplication.getInstance().getCurrentActivity();
        }
        // With no activity or the splash screen in front, showing the dialog waits for the next
        // activity change.
        if (activity == null || activity instanceof SplashActivity) {
            // wait for a suitable activity before showing the dialog
            if (listener != null) {
                return;
            }

            // Each activity change calls back with the new activity. The wait repeats until a
            // non-splash activity arrives.
            listener = new ActivityListener() {
                @Override
                public void onActivityChanged(Activity activity) {
                    showUpdateDialog(activity);
                }
            };
            MainApplication.getInstance().addActivityListener(listener);
        } else {
            // The listener is unregistered once a suitable activity is found, so the dialog is not
            // shown again on later changes.
            if (listener != null) {
                MainApplication.getInstance().removeActivityListener(listener);
                listener = null;
            }

            // With no download location, no dialog appears, even for a forced update.
            if (updateInfo.repository == null || updateInfo.repository.length() <= 0) {
                return;
            }

            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.initView();

            // For a forced update, cancelling the dialog exits the app and the only button starts
            // the download and then exits. There is no way to keep using the old build.
            if (updateInfo.forceUpdate) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MainApplication.getInstance().exitApp();
                    }
                });
                dialog.showConfirm(updateInfo.title,
                        updateInfo.detail,
                        activity.getString(R.string.append_update_btn), new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The download is started with the application context, because
                                // the app exits on the next line.
                                UpdateService.startDownload(MainApplication.getInstance().getApplicationContext(), updateInfo.repository);
                                MainApplication.getInstance().exitApp();
                            }
                        });
            } else {
                // An optional update can be dismissed. Only the positive action starts the
                // download.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.showChoice(updateInfo.title, updateInfo.detail, null,
                        "更新",
                        new ConfirmDialog.UpdateActionListener() {
                            @Override
                            public void onNegative() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositive() {
                                dialog.dismiss();
                                Logger.log("Preparing to download new app");
                                UpdateService.startDownload(MainApplication.getInstance().getApplicationContext(), updateInfo.repository);
                            }
                        });
            }
        }
    }

    /**
     * The fields are filled only from the version reply in checkUpdate.
     */
    public static class VersionInfo {
        protected boolean forceUpdate;
        protected String versionName;
        protected String detail;
        protected String repository;
        protected String title;
    }
}
