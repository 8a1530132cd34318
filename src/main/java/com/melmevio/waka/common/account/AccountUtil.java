/*
 * Static front end to AccountManager that starts logins through LoginTask and controls a single
 * relogin prompt. Each login wraps the caller's listener, so on success the returned account
 * reaches AccountManager.notifyLogin before the caller hears of it. autoLogin picks a guest or a
 * phone login from the stored account. The loginGuideShown flag, guarded by the class lock, lets
 * only one prompt be pending until it is dismissed, cancelled or confirmed.
 */
package com.melmevio.waka.common.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.SplashActivity;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.account.AccountInfoResp;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.netimpl.task.LoginTask;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.view.component.ConfirmDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AccountUtil {
    private static final String logTag = "AccountUtil";
    /**
     * Set by shouldShowLoginGuide and cleared by consumeLoginGuideFlag; initAccountManager clears
     * it at startup.
     */
    private static boolean loginGuideShown = false;

    /**
     * Creating the singleton here with a real context lets later lookups that pass null succeed.
     */
    public static AccountManager initAccountManager(Context context, LoginTask.LoginListener listener) {
        consumeLoginGuideFlag();
        AccountManager accountManager = AccountManager.getInstance(context);
        autoLogin(true, listener);
        return accountManager;
    }

    /**
     * Never returns null: a missing manager or a missing token both yield an empty string.
     */
    public static String getToken(@Nullable Context context) {
        AccountInfo info = AccountUtil.getAccountInfo(context);
        String token = "";
        if (info != null) {
            token = info.getToken();
            if (token == null) {
                token = "";
            }
        }
        return token;
    }

    /**
     * Replaces the current token with a random UUID, then posts a relogin to the main thread. Only
     * a failure with displayType 4 and code 1001 raises the prompt, and a null response shows a
     * network error toast. Success needs no handling here, because login already pushes the
     * account into AccountManager.
     */
    public static void invalidateSession() {
        AccountManager accountManager = getAccountManager(null);
        if (accountManager != null) {
            accountManager.getCurrentAccount().setToken(UUID.randomUUID().toString());
        }

        MainApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                autoLogin(true, new LoginTask.LoginListener() {
                    @Override
                    public void onStart(LoginTask task) {

                    }

                    @Override
                    public void onSuccess(LoginTask task, AccountInfoResp result) {

                    }

                    @Override
                    public void onCancel(LoginTask task) {

                    }

                    @Override
                    public void onFailure(LoginTask task, AccountInfoResp result) {
                        if (result != null) {
                            if ((result.getDisplayType() == 4) && (result.getCode() == 1001)) {
                                showLoginGuide("您的密码错误，请重新登录", null);
                            }
                        } else {
                            ToastUtils.showNetworkError(MainApplication.getInstance(), false);
                        }
                    }
                });
            }
        });
    }

    public static void addListener(Context context, AccountListener listener) {
        AccountManager accountManager = getAccountManager(context);
        if (accountManager != null) {
            accountManager.addListener(listener);
        }
    }

    /**
     * The context is ignored; the singleton is looked up with null, so nothing happens if it was
     * never created.
     */
    public static void notifyLogin(Context context, AccountInfo account) {
        AccountManager accountManager = getAccountManager(null);
        if (accountManager != null) {
            accountManager.notifyLogin(account);
        }
    }

    public static void loginGuest(String deviceUuid, LoginTask.LoginListener listener) {
        loginGuest(deviceUuid, listener, true);
    }

    /**
     * Guest logins always pass true as LoginTask's autoLogin; the boolean here becomes
     * isAsyncRequest instead.
     */
    private static void loginGuest(String deviceUuid, LoginTask.LoginListener listener, boolean autoLogin) {
        login(null, null, true, deviceUuid, AccountInfo.LOGIN_TYPE.GUEST, listener, autoLogin);
    }

    /**
     * Returns early when there is no activity, when the splash screen is showing, or when
     * shouldShowLoginGuide refuses. Otherwise it logs out first, then shows a dialog that cannot
     * be closed by back or outside touches; confirming opens CheckPhoneActivity after a one-second
     * Timer delay.
     */
    public static void showLoginGuide(String message, String currentToken){

        final FragmentActivity currentActivity  = MainApplication.getInstance().getCurrentActivity();
        if (currentActivity == null || currentActivity instanceof SplashActivity
                || !AccountUtil.shouldShowLoginGuide(currentToken)) {
            return;
        }
        final Activity activity = MainApplication.getInstance().getCurrentActivity();
        AccountInfo info = getAccountInfo(null);
        AccountManager accountManager = getAccountManager(null);
        if (accountManager != null) {
            accountManager.notifyLogout();
        }
        final ConfirmDialog dlg = new ConfirmDialog(currentActivity);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.log(logTag, "The guide to login dialog is dismissed");
                AccountUtil.consumeLoginGuideFlag();
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.log("ApplicationUtil", "The guide to login dialog is canceled");
                AccountUtil.consumeLoginGuideFlag();
            }
        });
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show(null, message, "我知道了", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dlg.dismiss();
                AccountUtil.consumeLoginGuideFlag();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Intent i = new Intent(activity, CheckPhoneActivity.class);
                        activity.startActivity(i);
                    }
                };
                Timer timer = new Timer();
                timer.schedule(timerTask,1000);

            }
        });
    }


    public static void loginWithPhone(String phone, String password, boolean autoLogin, LoginTask.LoginListener listener) {
        login(phone, password, autoLogin, AppUtils.getUuid(), AccountInfo.LOGIN_TYPE.PHONE, listener, true);
    }

    /**
     * The wrapper calls notifyLogin with result.getAccountInfo() before the caller's onSuccess, so
     * listeners and the saved account are already updated; other callbacks pass through, and a
     * null listener is allowed.
     */
    public static void login(String phone, String password, boolean autoLogin,
                             String deviceUuid, AccountInfo.LOGIN_TYPE type,
                             final LoginTask.LoginListener listener, boolean isAsyncRequest) {

        LoginTask.LoginListener innerListener = new LoginTask.LoginListener() {
            @Override
            public void onStart(LoginTask task) {
                if (listener != null) {
                    listener.onStart(task);
                }
            }

            @Override
            public void onSuccess(LoginTask task, AccountInfoResp result) {
                AccountManager accountManager = getAccountManager(null);
                if (accountManager != null) {
                    accountManager.notifyLogin(result.getAccountInfo());
                }
                if (listener != null) {
                    listener.onSuccess(task, result);
                }
            }

            @Override
            public void onCancel(LoginTask task) {
                if (listener != null) {
                    listener.onCancel(task);
                }
            }

            @Override
            public void onFailure(LoginTask task, AccountInfoResp result) {
                if (listener != null) {
                    listener.onFailure(task, result);
                }
            }
        };

        LoginTask loginTask = new LoginTask(innerListener, type, autoLogin, phone, password, deviceUuid);
        // true uses AsyncTask's shared thread pool; false uses execute(), which queues the task on
        // AsyncTask's default serial executor.
        if (isAsyncRequest) {
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // runs the login on the calling thread
            loginTask.execute();
        }
    }

    /**
     * Does nothing without an AccountManager. Non-registered accounts log in again as guest with
     * the device uuid; registered ones replay the stored phone and password. showLoading becomes
     * isAsyncRequest for guests but LoginTask's autoLogin for phone logins.
     */
    public static void autoLogin(boolean showLoading, LoginTask.LoginListener listener) {
        AccountInfo accountInfo = getAccountInfo(null);
        if (accountInfo != null) {
            if (!accountInfo.isRegister()) {
                AccountUtil.loginGuest(AppUtils.getUuid(), listener, showLoading);
            } else {
                AccountUtil.loginWithPhone(
                        accountInfo.getPhone(), accountInfo.getPassword(), showLoading, listener);
            }
        }
    }

    /**
     * Claims the prompt: returns false while one is pending, or when a non-empty currentToken
     * differs from the live token. For example, with the flag clear and currentToken null, it sets
     * the flag and returns true, and later calls return false until the flag is consumed.
     */
    public static synchronized boolean shouldShowLoginGuide(String currentToken) {
        if (loginGuideShown) {
            return false;
        } else {
            if (!TextUtils.isEmpty(currentToken) && !currentToken.equals(getToken(null))) {
                return false;
            } else {
                loginGuideShown = true;
                return true;
            }
        }
    }

    public static void onLoginStatus(String loginStatus, String loginPhone) {
    }

    public static AccountInfo getAccountInfo(@Nullable Context context) {
        AccountManager accountManager = getAccountManager(context);
        return (accountManager != null) ? accountManager.getCurrentAccount() : null;
    }

    public static void removeListener(Context context, AccountListener listener) {
        AccountManager accountManager = getAccountManager(context);
        if (accountManager != null) {
            accountManager.removeListener(listener);
        }
    }

    public static void updateAccount(Context context, AccountInfo account) {
        AccountManager accountManager = getAccountManager(context);
        if (accountManager != null) {
            accountManager.updateAccount(account);
        }
    }

    /**
     * Called from dismiss, cancel and confirm; after confirm's own dismiss has already cleared the
     * flag, the later call just returns false.
     */
    public static synchronized boolean consumeLoginGuideFlag() {
        if (loginGuideShown) {
            loginGuideShown = false;
            return true;
        } else {
            return false;
        }
    }

    public static AccountManager getAccountManager(Context context) {
        return AccountManager.getInstance(context);
    }

    /**
     * After logout replaces the account with a placeholder, autoLogin starts at once with no
     * listener.
     */
    public static void logout(Context context) {
        AccountManager accountManager = getAccountManager(context);
        if (accountManager != null) {
            accountManager.notifyLogout();
        }
        AccountUtil.autoLogin(true, null);
    }
}
