/*
 * Requests the list of home scenes for a city and position with a GET off the main thread, then
 * reports to a listener. The constructor fixes cityName, latitude and longitude; loadScenes, run
 * from doInBackground, sends them as query parameters and returns the parsed response or null.
 * onPreExecute sends onStart, onPostExecute hands the result to deliverResult for onSuccess or
 * onFailure, and onCancelled sends onCancel instead after a cancel. The listener is reachable only
 * weakly.
 */
package com.melmevio.waka.netimpl.feature;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.home.HomeSceneResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

public class HomeSceneRequest extends AsyncTask<Void, Void, HomeSceneResp> {

    /**
     * Weak link; every callback checks it, and nothing is reported once it is collected.
     */
    private WeakReference<HomeSceneListener> listenerRef;

    private String cityName;
    /**
     * Coordinates are strings passed straight into the query, formatted however the caller
     * supplied them.
     */
    private String latitude;
    private String longitude;

    public HomeSceneRequest(HomeSceneListener listener, String cityName, String latitude, String longitude) {
        listenerRef = new WeakReference<>(listener);
        this.cityName = cityName;
        this.latitude = latitude;
        this.longitude = longitude;

    }

    protected HomeSceneResp loadScenes(Void... params) {
        HomeSceneResp respData = null;
        HomeSceneListener listener = listenerRef.get();
        // A collected listener means no network call; null is returned straight away.
        if (listener == null) {
            return respData;
        }
        try {
            AppRequest<HomeSceneResp> request = new AppRequest<>(AppConfig.sceneListPath, AppRequest.HttpMethod.get);
            request.setResponseClass(HomeSceneResp.class);
            // All three query values are sent exactly as stored by the constructor.
            request.addQueryParam("cityName", cityName);
            request.addQueryParam("latitude", latitude);
            request.addQueryParam("longitude", longitude);
            respData = OkHttpRequester.getInstance().execute(request);
        } catch (Exception e) {
            // Network or parsing errors leave respData null instead of propagating.
            e.printStackTrace();
        }

        return respData;
    }

    protected void deliverResult(HomeSceneResp resp) {
        // Base AsyncTask method, so this does not loop through the onPostExecute override.
        super.onPostExecute(resp);
        HomeSceneListener listener = listenerRef.get();
        if (listener != null) {
            // ResponseUtil.isSuccess alone chooses the callback, null responses included.
            if (ResponseUtil.isSuccess(resp)) {
                listener.onSuccess(this, resp);
            } else {
                listener.onFailure(this, resp);
            }
        }
    }

    @Override
    protected HomeSceneResp doInBackground(Void... params) {
        return loadScenes(params);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once cancelled, so the listener receives
        // onCancel and no result callback.
        super.onCancelled();
        HomeSceneListener listener = listenerRef.get();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    protected void onPostExecute(HomeSceneResp resp) {
        deliverResult(resp);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        HomeSceneListener l = listenerRef.get();
        if (l != null) {
            l.onStart(this);
        }
    }

    /**
     * All four methods are invoked on the main thread and receive the task, which lets one
     * listener tell several requests apart.
     */
    public interface HomeSceneListener {
        void onStart(HomeSceneRequest task);

        void onSuccess(HomeSceneRequest task, HomeSceneResp resp);

        void onCancel(HomeSceneRequest task);

        void onFailure(HomeSceneRequest task, HomeSceneResp resp);
    }
}
