/*
 * Sends AppRequest objects through OkHttp clients from HttpClientManager and turns the response
 * bodies into BaseResp objects. doRequest runs the call, decrypts the body with AesCipher when the
 * request is encrypted and the status is successful, then hands it to handleResponse.
 * handleResponse parses JSON into the request's response class, reacts to account codes, shows
 * server messages on the main thread and, for silent requests answered with HTTP 200, stores the
 * raw body in OfflineDataCache. When a silent request fails before a response is read, the cached
 * body under the same MD5 key is returned as offline data instead of an error.
 */
package com.melmevio.waka.common.net;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.R;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.codec.AesCipher;
import com.melmevio.waka.common.util.DateUtils;
import com.melmevio.waka.common.util.JsonUtils;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.util.StringUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.view.component.ConfirmDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public class OkHttpRequester {

    private static OkHttpRequester INSTANCE = new OkHttpRequester();

    private static final String TAG = "FinalOkHttp";

    public static OkHttpRequester getInstance() {
        return INSTANCE;
    }

    /**
     * Uses the short-timeout client and sends only requests that are not HTTPS; for an HTTPS
     * request nothing is sent and null is returned. The unchecked cast relies on the caller's T
     * matching the class chosen through getResponseClass.
     */
    @SuppressWarnings("unchecked")
    public <T> T execute(AppRequest<T> request) throws AppException,
            IllegalAccessException, InstantiationException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        BaseResp response = null;
        if (!request.isHttps()) {
            OkHttpClient client = HttpClientManager.getInstance().getShortTimeoutClient();
            response = this.doRequest(request, client);
        }
        return (T) response;
    }

    /**
     * Same pipeline as execute, but it uses the long-timeout client and sends any request, HTTPS
     * included.
     */
    @SuppressWarnings("unchecked")
    public <T> T executeFallback(AppRequest<T> request)
            throws AppException, IllegalAccessException, InstantiationException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        OkHttpClient client = HttpClientManager.getInstance().getLongTimeoutClient();
        return (T) this.doRequest(request, client);
    }

    private <T> BaseResp doRequest(AppRequest<T> request, OkHttpClient client)
            throws AppException, IllegalAccessException, InstantiationException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        BaseResp response = null;
        Request httpReq = null;
        Response httpResp = null;
        String result = null;
        String rawResult = null;
        String date = null;
        // Silent requests are the only ones that read or write the offline cache. Their key is
        // computed before the call so the failure path can use it.
        final boolean enableCache = request.isSilent();
        String cacheKey = null;
        if (enableCache) {
            cacheKey = buildCacheKey(request, request.isEncrypt());
        }

        try {
            httpReq = request.buildRequest();
            // ==============打印请求端的数据==============
            if (AppConfig.devMode) {
                logRequestInfo(request);
            }
            httpResp = client.newCall(httpReq).execute();
            result = httpResp.body().string();
            // 未解密的原始内容，用于离线缓存
            rawResult = result == null ? "" : result;
            // Unsuccessful responses are left undecrypted, so handleResponse parses those bodies
            // as they were sent.
            if (request.isEncrypt() && httpResp.isSuccessful()) {
                result = AesCipher.decrypt(result);
            }
        } catch (Exception e) {
            if (AppConfig.devMode) {
                e.printStackTrace();
                Logger.error(TAG, e.getMessage());
            }

            if (enableCache) {
                BaseResp offlineDataResp = parseOfflineResponse(request,
                        cacheKey, request.isEncrypt());
                if (offlineDataResp != null) {
                    return offlineDataResp;
                }
            }

            throw AppException.http(e);
        }

        date = httpResp.header("Date");
        // With no Date header, a silent request gets the current local time formatted as GMT so
        // the cache entry has a date to parse. Other requests keep null, which handleResponse uses
        // only for the cache write.
        if (date == null) {
            if (enableCache) {
                date = DateUtils.formatGmtTime(System.currentTimeMillis());
            }
        }

        response = handleResponse(request, result == null ? "" : result,
                httpResp.code(), date, cacheKey, rawResult);
        return response;
    }

    /**
     * safeContent is the undecrypted body from doRequest and is used only for the cache write. A
     * blank body or a JSON array produces a new empty instance of the response class through its
     * no-argument constructor, so that class needs one. Any other body goes to JsonUtils.fromJson.
     */
    private <T> BaseResp handleResponse(AppRequest<T> request, String result,
                                        int httpCode, String date, String cacheKey,
                                        String safeContent) throws IllegalAccessException,
            InstantiationException {
        BaseResp response;

        if (AppConfig.devMode) {
            Logger.debug(TAG, "-----服务器响应begin-----" + request.getPath()
                    + "  HTTP状态：" + httpCode + "\n" + result);
            Logger.debug(TAG, "-----服务器响应end-----");
        }

        Class<?> clz = null;
        if (request.getResponseClass() != null) {
            clz = request.getResponseClass();
        } else {
            clz = BaseResp.class;
        }
        if (result == null || "".equals(result)) {
            response = (BaseResp) clz.newInstance();
        } else if (result.startsWith("[") && result.endsWith("]")) {
            response = (BaseResp) clz.newInstance();
        } else {
            response = (BaseResp) JsonUtils.fromJson(result, clz);
        }

        response.setResponseContent(result);
        response.setHttpCode(httpCode);

        // Codes 1005 and 1003 are handled alike. The session is invalidated unless the error data
        // holds a non-empty token that differs from the current one, in which case the session is
        // left as it is.
        if (response.getCode() == 1005) {
            String errorData = response.getErrorData();
            String currentToken = AccountUtil.getToken(null);
            if (!TextUtils.isEmpty(errorData) && !errorData.equals(currentToken)) {
                // 请求发出后，有其他地方重新登录成功！！
            } else {
                AccountUtil.invalidateSession();
            }
        } else if (response.getCode() == 1003) {
            String errorData = response.getErrorData();
            String currentToken = AccountUtil.getToken(null);
            if (!TextUtils.isEmpty(errorData) && !errorData.equals(currentToken)) {
                // 请求发出后，有其他地方重新登录成功！！
            } else {
                AccountUtil.invalidateSession();
            }
        } else if (response.getCode() == 1004) {
            // Codes 1004 and 1002 both go to onLoginStatus with the server message; only 1004 also
            // passes its error data.
            String errorData = response.getErrorData();
            AccountUtil.onLoginStatus(response.getMessage(), errorData);
        } else if (response.getCode() == 1002) {
            AccountUtil.onLoginStatus(response.getMessage(), null);
        } else {
            // Only codes other than the four account codes reach the message display and the cache
            // write, so a response with an account code is never cached.
            int displayType = response.getDisplayType();
            // Code 0 shows nothing. For other codes, display type 0 shows a non-cancelable dialog,
            // 1 a toast unless RequestChecker asks for relogin, and 2 a toast with an error icon;
            // -1 and any other value show nothing.
            if (response.getCode() != 0) {
                if (displayType != -1) {
                    final String message = response.getMessage();
                    switch (displayType) {
                        case 0:
                            // 弹窗提示
                            MainApplication.getInstance().getMainHandler()
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            FragmentActivity activity = MainApplication
                                                    .getInstance().getCurrentActivity();
                                            ConfirmDialog dialog = new ConfirmDialog(
                                                    activity);
                                            dialog.setCancelable(false);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.showMessage(null,
                                                    message, "我知道了", null);
                                        }
                                    });
                            break;
                        case 1:
                            // 显示提示消息
                            if (!RequestChecker.shouldRelogin(request, response.getCode())) {
                                MainApplication
                                        .getInstance()
                                        .getMainHandler()
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(MainApplication
                                                                .getInstance()
                                                                .getApplicationContext(),
                                                        message, Toast.LENGTH_SHORT);
                                            }
                                        });
                            }
                            break;
                        case 2:
                            // 显示提示消息+图标
                            MainApplication
                                    .getInstance()
                                    .getMainHandler()
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils
                                                    .showIconToast(MainApplication
                                                            .getInstance()
                                                            .getApplicationContext(),
                                                            message,
                                                            R.mipmap.toast_error,
                                                            Toast.LENGTH_SHORT);
                                        }
                                    });
                            break;
                    }
                }
            }

            // The body is cached even when the code is non-zero, as long as the HTTP status is
            // 200. The raw body and doRequest's date are written on a new thread with no callback.
            if (request.isSilent() && httpCode == 200) {
                OfflineDataCache.saveAsync(date, cacheKey,
                        safeContent, null);
            }
        }

        return response;
    }

    /**
     * Loads the cached body, decrypts it for encrypted requests and parses it the same way
     * handleResponse does, then flags the result as offline with HTTP code 200. An empty or
     * missing entry gives null, so doRequest rethrows the original failure. Account codes,
     * messages and caching are not processed for offline data.
     */
    private <T> BaseResp parseOfflineResponse(AppRequest<T> request,
                                              String cacheKey, boolean isEncrypt) throws IllegalAccessException,
            InstantiationException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        BaseResp response = null;
        String result = OfflineDataCache.loadData(cacheKey);
        if (TextUtils.isEmpty(result)) {
            return null;
        } else {
            if (isEncrypt) {
                result = AesCipher.decrypt(result);
            }
            if (AppConfig.devMode) {
                Logger.debug(TAG, "-----缓存：服务器响应begin-----" + request.getPath()
                        + "\n" + result);
                Logger.debug(TAG, "-----缓存：服务器响应end-----");
            }

            Class<?> clz = null;
            if (request.getResponseClass() != null) {
                clz = request.getResponseClass();
            } else {
                clz = BaseResp.class;
            }
            if (result == null || "".equals(result)) {
                response = (BaseResp) clz.newInstance();
            } else if (result.startsWith("[") && result.endsWith("]")) {
                response = (BaseResp) clz.newInstance();
            } else {
                response = (BaseResp) JsonUtils.fromJson(result,
                        clz);
            }

            response.setResponseContent(result);
            response.setHttpCode(200);
            response.setOfflineData(true);
        }
        return response;
    }

    /**
     * Reads the whole body into memory using a new default client, then writes it to path. Returns
     * true only after the write and close succeed; an unsuccessful status, a network error or a
     * file error gives false.
     */
    public boolean downloadFile(String downloadUrl, String path) {
        try {
            Request request = new Request.Builder().url(downloadUrl).build();
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                byte[] bytes = response.body().bytes();
                File file = new File(path);
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(file);
                    fos.write(bytes);
                    fos.flush();
                    fos.close();
                    return true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The key is the MD5 of the path, method, JSON body, headers and query parameters joined with
     * fixed separators, plus a suffix for encrypted requests. An X-Auth-Token header or parameter
     * is replaced by the current user's uuid, so entries are kept per user and stay the same when
     * the token changes. The r parameter is left out.
     */
    private String buildCacheKey(AppRequest request, boolean isEncrypt) {
        // For path /a, method GET, a null body and no headers or params, the string before hashing
        // is /aGETEntityString:null$#$headers:$#$queryStringParams:.
        StringBuilder builder = new StringBuilder(request.getPath());
        builder.append(request.getMethod());
        builder.append("EntityString:");
        builder.append(request.getJsonBody());
        builder.append("$#$");

        StringBuilder urlParams = new StringBuilder();

        // Use userUuid to differentiate different users.
        List headers = request.getHeaders();
        if (headers != null) {
            for (Header header : (List<Header>) headers) {
                if ("X-Auth-Token".equals(header.getName())) {
                    // With no account, userUuid=null is written, so all signed-out requests of the
                    // same shape share one key.
                    AccountInfo account = AccountUtil.getAccountInfo(null);
                    String userUuid = account != null ? account.getUserUuid()
                            : null;
                    urlParams.append("userUuid").append("=").append(userUuid)
                            .append("#");
                } else {
                    urlParams.append(header.getName()).append("=").append(header.getValue())
                            .append("#");
                }
            }
        }

        builder.append("headers:").append(urlParams.toString()).append("$#$");
        // The buffer is reused for the query parameters once the headers part has been appended.
        urlParams.delete(0, urlParams.length());

        List<NameValuePair> params = request.getQueryParams();
        if (params != null) {
            for (NameValuePair param : params) {
                if ("r".equals(param.getName())) {
                    continue;
                }
                if ("X-Auth-Token".equals(param.getName())) {
                    AccountInfo account = AccountUtil.getAccountInfo(null);
                    String userUuid = account != null ? account.getUserUuid()
                            : null;
                    urlParams.append("userUuid").append("=").append(userUuid)
                            .append("#");
                } else {
                    urlParams.append(param.getName()).append("=")
                            .append(param.getValue()).append("#");
                }
            }
        }
        builder.append("queryStringParams:").append(urlParams.toString());

        if (isEncrypt) {
            builder.append("$#$encrypt");
        }
        String key = builder.toString();
        key = StringUtils.md5(key);
        return key;
    }

    /**
     * Runs only in dev mode. Logs the URL, the body, the headers both as sent and URL-decoded, and
     * the response class name; any exception is caught and printed so logging does not stop the
     * request.
     */
    public void logRequestInfo(AppRequest request) {
        if (AppConfig.devMode) {
            try {
                StringBuilder requestSB = new StringBuilder();
                requestSB.append("---------------AppRequest Info Begin---------------\n");
                requestSB.append("url>>")
                        .append(request.buildUrl(false).toString())
                        .append("\n");
                requestSB.append("EntityString>>")
                        .append(request.getJsonBody()).append("\n");
                StringBuilder headers = new StringBuilder();
                List<Header> list_ = request.getHeaders();
                if (list_ != null) {
                    for (Header param : list_) {
                        headers.append(param.getName()).append("=")
                                .append(param.getValue()).append("&");
                    }
                    requestSB.append("headers(urlEncode)>>")
                            .append(headers.toString()).append("\n");
                    String decodedUrl = URLDecoder.decode(headers.toString(),
                            "utf-8");
                    requestSB.append("headers>>").append(decodedUrl)
                            .append("\n");
                }

                String clsName = "none";
                if (request.getResponseClass() != null) {
                    clsName = request.getResponseClass().getName();
                }
                requestSB.append("ResponseClass>>").append(clsName);
                requestSB.append("\n");
                Logger.debug(TAG, requestSB.toString());
                Logger.debug(TAG,
                        "---------------AppRequest Info End---------------");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
