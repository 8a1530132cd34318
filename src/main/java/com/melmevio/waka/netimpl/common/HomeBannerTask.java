/*
 * Fetches the home banner data with a GET on a background thread and reports the outcome to a
 * listener on the main thread. AsyncTask sets the order: onPreExecute reports onStart,
 * doInBackground runs loadBanner, and then either onPostExecute passes the result to
 * deliverResult, which picks onSuccess or onFailure, or onCancelled reports onCancel. The listener
 * is reachable only through a weak reference, so each callback is dropped once it has been
 * collected.
 */
package com.melmevio.waka.netimpl.common;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.home.HomeBannerResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

public class HomeBannerTask extends AsyncTask<Void, Void, HomeBannerResp> {

    /**
     * Weak so a closed screen can be collected while the request is in flight; each use reads it
     * again and may get null.
     */
    private WeakReference<HomeBannerListener> listenerRef;

    public HomeBannerTask(HomeBannerListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    protected HomeBannerResp loadBanner(Void... params) {
        HomeBannerResp respData = null;
        HomeBannerListener listener = listenerRef.get();
        // With no listener left, nobody can receive the answer, so the network call is skipped and
        // null is returned.
        if (listener == null) {
            return respData;
        }
        try {
            AppRequest<HomeBannerResp> request = new AppRequest<>(AppConfig.homeBannerPath, AppRequest.HttpMethod.get);
            request.setResponseClass(HomeBannerResp.class);
            respData = OkHttpRequester.getInstance().execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return respData;
    }

    protected void deliverResult(HomeBannerResp resp) {
        // Calls AsyncTask's own onPostExecute, not this class's override, so control never loops
        // back into deliverResult.
        super.onPostExecute(resp);
        HomeBannerListener listener = listenerRef.get();
        if (listener != null) {
            // A null response from a failed call also reaches this check; ResponseUtil.isSuccess
            // alone decides which callback runs.
            if (ResponseUtil.isSuccess(resp)) {
                listener.onSuccess(this, resp);
            } else {
                listener.onFailure(this, resp);
            }
        }
    }

    @Override
    protected HomeBannerResp doInBackground(Void... params) {
        return loadBanner(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        HomeBannerListener listener = listenerRef.get();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    protected void onPostExecute(HomeBannerResp resp) {
        deliverResult(resp);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        HomeBannerListener l = listenerRef.get();
        if (l != null) {
            l.onStart(this);
        }
    }

    public interface HomeBannerListener {
        void onStart(HomeBannerTask task);

        void onSuccess(HomeBannerTask task, HomeBannerResp resp);

        void onCancel(HomeBannerTask task);

        void onFailure(HomeBannerTask task, HomeBannerResp resp);
    }
}
