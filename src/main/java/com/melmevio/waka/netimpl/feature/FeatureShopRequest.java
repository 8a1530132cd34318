/*
 * Fetches a list of shops for a city and position with an authenticated GET, running it off the
 * main thread. City name, latitude and longitude go as query parameters and the account token as a
 * header; the listener then hears onStart, followed by onSuccess or onFailure from deliverResult,
 * or by onCancel if the task was cancelled. All inputs are fixed in the constructor and read later
 * on the worker thread, while the listener is held only weakly.
 */
package com.melmevio.waka.netimpl.feature;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.home.FeatureShopListResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

public class FeatureShopRequest extends AsyncTask<Void, Void, FeatureShopListResp> {
    /**
     * Weak reference; each callback fetches the listener and quietly does nothing once it has been
     * collected.
     */
    private WeakReference<FeatureShopListener> listenerRef;
    private String extra;
    private String cityName;
    /**
     * Latitude and longitude stay strings and go into the query unchanged, so their number format
     * is whatever the caller supplied.
     */
    private String latitude;
    private String longitude;

    public FeatureShopRequest(FeatureShopListener listener, String extra, String cityName, String latitude, String longitude) {
        listenerRef = new WeakReference<>(listener);
        this.extra = extra;
        this.cityName = cityName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    protected FeatureShopListResp loadShopList(Void... params) {
        FeatureShopListResp respData = null;
        FeatureShopListener listener = listenerRef.get();
        // Returns before building the request, so no network traffic occurs for a listener that is
        // already gone.
        if (listener == null) {
            return respData;
        }
        try {
            AppRequest<FeatureShopListResp> request = new AppRequest<>(AppConfig.shopListPath, AppRequest.HttpMethod.get);
            request.setResponseClass(FeatureShopListResp.class);
            // The token is read here on the worker thread, so it reflects the account state when
            // the request is actually sent.
            request.addHeader("X-Auth-Token", AccountUtil.getToken(null));
            // Three query parameters in this order, each taken as stored by the constructor.
            request.addQueryParam("cityName", cityName);
            request.addQueryParam("latitude", latitude);
            request.addQueryParam("longitude", longitude);
            respData = OkHttpRequester.getInstance().execute(request);
        } catch (Exception e) {
            // Printed only; the failure reaches the listener as a null response.
            e.printStackTrace();
        }

        return respData;
    }

    protected void deliverResult(FeatureShopListResp resp) {
        // Base AsyncTask handler, avoiding a loop through this class's onPostExecute.
        super.onPostExecute(resp);
        FeatureShopListener listener = listenerRef.get();
        if (listener != null) {
            // ResponseUtil.isSuccess decides between the two callbacks, also for a null response.
            if (ResponseUtil.isSuccess(resp)) {
                listener.onSuccess(this, resp);
            } else {
                listener.onFailure(this, resp);
            }
        }
    }

    @Override
    protected FeatureShopListResp doInBackground(Void... params) {
        return loadShopList(params);
    }

    @Override
    protected void onCancelled() {
        // After cancel(), AsyncTask calls this in place of onPostExecute, so only onCancel is
        // reported.
        super.onCancelled();
        FeatureShopListener listener = listenerRef.get();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    protected void onPostExecute(FeatureShopListResp resp) {
        deliverResult(resp);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        FeatureShopListener l = listenerRef.get();
        if (l != null) {
            l.onStart(this);
        }
    }

    public interface FeatureShopListener {
        void onStart(FeatureShopRequest task);

        void onSuccess(FeatureShopRequest task, FeatureShopListResp resp);

        void onCancel(FeatureShopRequest task);

        void onFailure(FeatureShopRequest task, FeatureShopListResp resp);
    }
}
