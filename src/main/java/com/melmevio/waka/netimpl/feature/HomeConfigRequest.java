/*
 * Loads the home screen configuration with a parameterless GET on a background thread and delivers
 * it to a listener. AsyncTask orders the steps: onPreExecute sends onStart, doInBackground runs
 * loadHomeConfig, and onPostExecute routes through deliverResult to onSuccess or onFailure, unless
 * a cancel makes onCancelled send onCancel. Holding the listener weakly means callbacks stop, and
 * the request is skipped, once it is collected.
 */
package com.melmevio.waka.netimpl.feature;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.common.HomeConfigResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

public class HomeConfigRequest extends AsyncTask<Void, Void, HomeConfigResp> {

    /**
     * Weak so the task cannot keep the listener alive; any callback may find it null.
     */
    private WeakReference<HomeConfigListener> listenerRef;

    public HomeConfigRequest(HomeConfigListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    protected HomeConfigResp loadHomeConfig(Void... params) {
        HomeConfigResp respData = null;
        HomeConfigListener listener = listenerRef.get();
        // Avoids a request whose result no one could receive.
        if (listener == null) {
            return respData;
        }
        try {
            AppRequest<HomeConfigResp> request = new AppRequest<>(AppConfig.homeConfigPath, AppRequest.HttpMethod.get);
            request.setResponseClass(HomeConfigResp.class);
            respData = OkHttpRequester.getInstance().execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return respData;
    }

    protected void deliverResult(HomeConfigResp resp) {
        // Calls AsyncTask's implementation so the override below is not re-entered.
        super.onPostExecute(resp);
        HomeConfigListener listener = listenerRef.get();
        if (listener != null) {
            // Branching is left to ResponseUtil.isSuccess, which also gets null responses from
            // failed calls.
            if (ResponseUtil.isSuccess(resp)) {
                listener.onSuccess(this, resp);
            } else {
                listener.onFailure(this, resp);
            }
        }
    }

    @Override
    protected HomeConfigResp doInBackground(Void... params) {
        return loadHomeConfig(params);
    }

    @Override
    protected void onCancelled() {
        // Replaces onPostExecute when the task was cancelled, so onCancel never comes together
        // with onSuccess or onFailure.
        super.onCancelled();
        HomeConfigListener listener = listenerRef.get();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    protected void onPostExecute(HomeConfigResp resp) {
        deliverResult(resp);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        HomeConfigListener l = listenerRef.get();
        if (l != null) {
            l.onStart(this);
        }
    }

    public interface HomeConfigListener {
        void onStart(HomeConfigRequest task);

        void onSuccess(HomeConfigRequest task, HomeConfigResp resp);

        void onCancel(HomeConfigRequest task);

        void onFailure(HomeConfigRequest task, HomeConfigResp resp);
    }
}
