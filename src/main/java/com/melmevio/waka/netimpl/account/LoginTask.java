/*
 * Runs one login request off the main thread and reports the outcome to a LoginCallback.
 * requestAccountInfo picks one of five endpoints from the OAuth-bind flag and the login type,
 * fills in parameters and headers, and runs the request directly through NetClient. Any exception
 * along the way leaves the response null. handleResponse checks the result, attaches a cloned and
 * adjusted LoginInfo on success, and then clears the callback so it is told the outcome at most
 * once. Under AsyncTask the callback also gets onStart, while executeSync runs the request and
 * handling on the calling thread and skips onStart.
 */
package com.melmevio.waka.netimpl.account;

import android.Manifest;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.basicclass.JsonModel;
import com.melmevio.waka.common.ScreenUtils;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.BankLogoUtils;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.NetClient;
import com.melmevio.waka.common.net.crypto.RequestCrypto;
import com.melmevio.waka.entities.json.account.AccountInfoResp;
import com.melmevio.waka.entities.model.account.LoginInfo;
import com.melmevio.waka.netimpl.ResponseChecker;

import java.util.HashMap;

import pub.devrel.easypermissions.EasyPermissions;

public class LoginTask extends AsyncTask<Void, Void, AccountInfoResp> {
    private LoginInfo loginInfo;
    /**
     * Set to null once success, failure or cancel is reported; a null callback also makes
     * requestAccountInfo return null without sending anything.
     */
    private LoginCallback callback;

    public LoginTask(LoginCallback callback, @NonNull LoginInfo loginInfo) {
        this.callback = callback;
        this.loginInfo = loginInfo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onStart(this);
        }
    }

    @Override
    protected AccountInfoResp doInBackground(Void... params) {
        return requestAccountInfo(params);
    }

    @Override
    protected void onPostExecute(AccountInfoResp accountInfoResp) {
        handleResponse(accountInfoResp);
    }

    /**
     * The params argument is never read; the result is null when no callback is attached or when
     * building or executing the request throws.
     */
    protected AccountInfoResp requestAccountInfo(Void... params) {
        AccountInfoResp accountInfoResp = null;
        if (callback == null) {
            return accountInfoResp;
        }
        try {
            // The path is set by whichever branch below runs.
            AppRequest<AccountInfoResp> request = new AppRequest<>(null, AppRequest.HttpMethod.post);
            request.setResponseClass(AccountInfoResp.class);
            LoginInfo.LOGIN_TYPE loginType = loginInfo.getLoginType();
            // 手机验证码( or 密码) + 第三方登录绑定
            if (loginInfo.isOAuthBind()) {
                request.setPath("api/v1/thirdparty/bindphone");
                String pwdValue = loginInfo.getPasswordValue();
                boolean enableEnc = false;
                // Password and SMS code are alternatives here: a non-empty password is sent and
                // the code is left out, otherwise only the code is sent.
                if (!TextUtils.isEmpty(pwdValue)) {
                    try {
                        pwdValue = RequestCrypto.encrypt(pwdValue);
                        // This is reached only when encrypt returns, so "ie" tells the server
                        // whether the password field holds ciphertext or the plain value kept
                        // after encrypt failed.
                        enableEnc = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    request.addParam(loginInfo.getPasswordName(), pwdValue);
                } else {
                    request.addParam(loginInfo.getIdentifyCodeName(), loginInfo.getIdentifyCodeValue());
                }
                request.addParam("ie", enableEnc);
                // The login type goes out as its enum ordinal, so reordering the LOGIN_TYPE
                // constants changes the number the server receives.
                request.addParam("type", loginInfo.getLoginType().ordinal());
                request.addParam(loginInfo.getPhoneName(), loginInfo.getPhoneValue());
                request.addParam(loginInfo.getOpenIdName(), loginInfo.getOpenIdValue());
                request.addParam(loginInfo.getIsAwardName(), loginInfo.getIsAwardValue());
            } else if (loginType == LoginInfo.LOGIN_TYPE.GUEST) {// 游客登录
                request.setPath("api/v1/guest");
                addCommonParams(request);
                // "dinfo" and "r" from addCommonParams are body parameters, while the device
                // identifiers and permission flags here go out as headers.
                request.addHeader("selfid", BankLogoUtils.getDeviceId());
                request.addHeader("umid", BankLogoUtils.getUmid());
                try {
                    // This map mirrors the samedid, phoneinfo and writestorage headers for the
                    // GUEST_REQUEST analytics event; wholeParam=true marks that every value was
                    // gathered.
                    HashMap<String, String> param = new HashMap<>();
                    request.addHeader("olddid", BankLogoUtils.getOldDeviceId());
                    try {
                        // If getDeviceId returns null, equals throws, and the catch below reports
                        // the two IDs as different.
                        if (BankLogoUtils.getDeviceId().equals(BankLogoUtils.getOldDeviceId())) {
                            param.put("sameDeviceId", "true");
                            request.addHeader("samedid", "true");
                        } else {
                            param.put("sameDeviceId", "false");
                            request.addHeader("samedid", "false");
                        }
                    } catch (Exception e) {
                        param.put("sameDeviceId", "false");
                        request.addHeader("samedid", "false");
                    }
                    if (EasyPermissions.hasPermissions(MainApplication.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                        request.addHeader("phoneinfo", "true");
                        param.put("readPhoneInfo", "true");
                    } else {
                        request.addHeader("phoneinfo", "false");
                        param.put("readPhoneInfo", "false");
                    }

                    if (EasyPermissions.hasPermissions(MainApplication.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        request.addHeader("writestorage", "true");
                        param.put("writeStorage", "true");
                    } else {
                        request.addHeader("writestorage", "false");
                        param.put("writeStorage", "false");
                    }

                    param.put("wholeParam", "true");
                    Analytics.onEvent(MainApplication.getApplication(), "GUEST_REQUEST", param);
                } catch (Exception e) {
                    try {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("wholeParam", "false");
                        Analytics.onEvent(MainApplication.getApplication(), "GUEST_REQUEST", param);
                    } catch (Exception innerEx) {
                    }

                }
                // The device UUID is added whether or not the header block above completed.
                request.addParam(loginInfo.getDeviceUuidName(), loginInfo.getDeviceUuidValue());
            } else if (loginType == LoginInfo.LOGIN_TYPE.SMS_CODE) { // 手机验证码登录
                request.setPath("api/v1/regloginwsms");
                request.addParam(loginInfo.getIsAwardName(), (loginInfo.getIsAwardValue()));
                request.addParam(loginInfo.getPhoneName(), loginInfo.getPhoneValue());
                request.addParam(loginInfo.getDeviceUuidName(), loginInfo.getDeviceUuidValue());
                request.addParam(loginInfo.getIdentifyCodeName(), loginInfo.getIdentifyCodeValue());
            } else if (loginType == LoginInfo.LOGIN_TYPE.PHONE) { // 手机密码登录
                request.setPath("api/v1/authenticate");
                String pwdValue = loginInfo.getPasswordValue();
                boolean enableEnc = false;
                try {
                    // Unlike the bind branch, encryption is tried here without checking that the
                    // password is non-empty.
                    pwdValue = RequestCrypto.encrypt(pwdValue);
                    enableEnc = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                request.addParam(loginInfo.getPasswordName(), pwdValue);
                request.addParam(loginInfo.getUserNameName(), loginInfo.getUserNameValue());
                request.addParam("ie", enableEnc);
                request.addParam("auto", loginInfo.isAuto());
            } else {
                // Every other login type is treated as a third-party login; its extra parameters
                // come from LoginInfo.getParams and are added only when that map is non-empty.
                request.setPath("api/v1/thirdparty/login");
                request.addParam("auto", loginInfo.isAuto());
                request.addParam("type", loginInfo.getLoginType().ordinal());
                HashMap<String, String> loginParams = loginInfo.getParams();
                if (loginParams != null && loginParams.size() > 0) {
                    request.addParams(loginParams);
                }
            }
            // The request runs on the current thread, which is the background thread under
            // AsyncTask and the caller's thread under executeSync.
            accountInfoResp = NetClient.getInstance().execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return accountInfoResp;
    }

    public LoginInfo.LOGIN_TYPE getLoginType() {
        return loginInfo.getLoginType();
    }

    public String getOpenId() {
        return loginInfo.getOpenIdValue();
    }

    /**
     * Shared by onPostExecute and executeSync, so both paths report through the callback in the
     * same way.
     */
    protected void handleResponse(AccountInfoResp accountInfoResp) {
        super.onPostExecute(accountInfoResp);
        if (callback != null) {
            if (ResponseChecker.isSuccess(accountInfoResp)) {
                // The clone is adjusted instead of the task's own loginInfo, so getLoginType and
                // getOpenId keep returning the values the request was built from.
                LoginInfo _loginInfo = loginInfo.clone();
                //如果是验证码登录返回成功后，需要修改LoginType，将mm存入LoginInfo中，并将phone赋值为userName
                if (_loginInfo.getLoginType() == LoginInfo.LOGIN_TYPE.SMS_CODE) {
                    _loginInfo.setLoginType(LoginInfo.LOGIN_TYPE.PHONE);
                    _loginInfo.setPassword(accountInfoResp.getMm());
                    String phone = _loginInfo.getPhoneValue();
                    // An empty phone leaves the clone's existing user name in place.
                    if (!TextUtils.isEmpty(phone)) {
                        _loginInfo.setUserName(phone);
                    }
                }
                // This changes both the task's own info and the clone taken above.
                loginInfo.setIsOAuthBind(false);
                _loginInfo.setIsOAuthBind(false);
                accountInfoResp.setLoginInfo(_loginInfo);
                callback.onSuccess(this, accountInfoResp);
            } else {
                // On failure the response goes to the callback unchanged, and it can be null when
                // requestAccountInfo hit an exception.
                callback.onFailure(this, accountInfoResp);
            }
            // Clearing the callback makes a later cancel or a second handleResponse do nothing.
            callback = null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onCancel(this);
            callback = null;
        }
    }

    /**
     * Requests and handles the response on the calling thread; onStart is never called on this
     * path, and the network call blocks the caller until execute returns.
     */
    public void executeSync() {
        AccountInfoResp response = requestAccountInfo();
        handleResponse(response);
    }

    public void addCommonParams(AppRequest request) {
        // dinfo is null when getDeviceInfoParam fails, and it is added anyway.
        request.addParam("dinfo", getDeviceInfoParam());
        request.addParam("r", RequestCrypto.getRandomKey());
    }

    /**
     * Serializes the old and current device IDs, the app version name and two permission flags as
     * JSON, then encrypts the result; returns null if either step throws.
     */
    public String getDeviceInfoParam() {
        String str = null;
        DeviceInfo deviceInfo;
        String oldDeviceId = BankLogoUtils.getOldDeviceId();
        String versionName = ScreenUtils.getVersionName();
        boolean readPhoneInfo = EasyPermissions.hasPermissions(MainApplication.getApplication(), Manifest.permission.READ_PHONE_STATE);
        boolean writeStorage = EasyPermissions.hasPermissions(MainApplication.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String curDeviceId = BankLogoUtils.getDeviceId();
        try {
            deviceInfo = new DeviceInfo(oldDeviceId, curDeviceId, versionName, readPhoneInfo, writeStorage);
            String deviceInfoString = AnalyticsUtils.toJson(deviceInfo);
            str = RequestCrypto.encrypt(deviceInfoString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Its fields have no getters and exist only to be serialized by AnalyticsUtils.toJson in
     * getDeviceInfoParam.
     */
    private static class DeviceInfo implements JsonModel {
        private String oldDeviceId;
        private String versionName;
        private boolean readPhoneInfo;
        private boolean writeStorage;
        private String curDeviceId;

        public DeviceInfo(String oldDeviceId, String curDeviceId, String versionName, boolean readPhoneInfo, boolean writeStorage) {
            this.oldDeviceId = oldDeviceId;
            this.versionName = versionName;
            this.readPhoneInfo = readPhoneInfo;
            this.writeStorage = writeStorage;
            this.curDeviceId = curDeviceId;
        }
    }

    /**
     * onStart comes only from onPreExecute, while the other three come from handleResponse or
     * onCancelled, each followed by the callback being cleared.
     */
    public interface LoginCallback {
        void onSuccess(LoginTask task, AccountInfoResp resp);

        void onFailure(LoginTask task, AccountInfoResp resp);

        void onStart(LoginTask task);

        void onCancel(LoginTask task);
    }
}
