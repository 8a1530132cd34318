/*
 * Loads per-user configuration for a city through an authenticated GET off the main thread and
 * routes the result to a listener. Control passes from onPreExecute to onStart, from
 * doInBackground to loadUserConfig, then from onPostExecute through deliverResult to onSuccess or
 * onFailure, or from onCancelled to onCancel after a cancel. Only a weak link to the listener is
 * kept; cityName is fixed at construction and read later on the worker thread.
 */
package com.melmevio.waka.netimpl.common;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.common.UserConfigResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

public class UserConfigTask extends AsyncTask<Void, Void, UserConfigResp> {

    private WeakReference<UserConfigListener> listenerRef;
    private String cityName;

    public UserConfigTask(UserConfigListener listener, String cityName) {
        listenerRef = new WeakReference<>(listener);
        this.cityName = cityName;
    }

    protected UserConfigResp loadUserConfig(Void... params) {
        UserConfigResp respData = null;
        UserConfigListener listener = listenerRef.get();
        // Skips the request when the listener is already gone, since nothing could receive its
        // result.
        if (listener == null) {
            return respData;
        }
        try {
            AppRequest<UserConfigResp> request = new AppRequest<>(AppConfig.userConfigPath, AppRequest.HttpMethod.get);
            request.setResponseClass(UserConfigResp.class);
            // The constructor's cityName is sent unchanged as the "cityName" query parameter.
            request.addQueryParam("cityName", cityName);
            // The account token is fetched here, when the request is built on the worker thread,
            // so a token changed after construction is the one sent.
            request.addHeader("X-Auth-Token", AccountUtil.getToken(null));
            respData = OkHttpRequester.getInstance().execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return respData;
    }

    protected void deliverResult(UserConfigResp resp) {
        // Invokes the base AsyncTask handler directly; calling onPostExecute on this would
        // re-enter deliverResult.
        super.onPostExecute(resp);
        UserConfigListener listener = listenerRef.get();
        if (listener != null) {
            if (ResponseUtil.isSuccess(resp)) {
                listener.onSuccess(this, resp);
            } else {
                listener.onFailure(this, resp);
            }
        }
    }

    @Override
    protected UserConfigResp doInBackground(Void... params) {
        return loadUserConfig(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        UserConfigListener listener = listenerRef.get();
        // Cancellation is reported only while the listener is still reachable.
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    protected void onPostExecute(UserConfigResp resp) {
        deliverResult(resp);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        UserConfigListener l = listenerRef.get();
        if (l != null) {
            l.onStart(this);
        }
    }

    public interface UserConfigListener {
        void onStart(UserConfigTask task);

        void onSuccess(UserConfigTask task, UserConfigResp resp);

        void onCancel(UserConfigTask task);

        void onFailure(UserConfigTask task, UserConfigResp resp);
    }
}
