/*
 * Retrieves the user guide content for the signed-in account and hands it to a listener. The work
 * runs as an AsyncTask: onStart fires from onPreExecute, loadUserGuide runs from doInBackground,
 * and the result goes through deliverResult to onSuccess or onFailure, unless cancel() leads to
 * onCancelled and onCancel instead. The listener is held weakly, so every callback checks it for
 * null first.
 */
package com.melmevio.waka.netimpl.common;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.common.UserGuideResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

public class UserGuideTask extends AsyncTask<Void, Void, UserGuideResp> {
    /**
     * Weak so the running task does not keep the listener, often a screen, from being collected.
     */
    private WeakReference<UserGuideListener> listenerRef;

    public UserGuideTask(UserGuideListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    protected UserGuideResp loadUserGuide(Void... params) {
        UserGuideResp respData = null;
        UserGuideListener listener = listenerRef.get();
        // A collected listener makes the request pointless, so null is returned without any
        // network call.
        if (listener == null) {
            return respData;
        }
        try {
            AppRequest<UserGuideResp> request = new AppRequest<>(AppConfig.userGuidePath, AppRequest.HttpMethod.get);
            request.setResponseClass(UserGuideResp.class);
            // The token comes from AccountUtil at send time and travels in the X-Auth-Token
            // header.
            request.addHeader("X-Auth-Token", AccountUtil.getToken(null));
            respData = OkHttpRequester.getInstance().execute(request);
        } catch (Exception e) {
            // The exception is only printed; the caller sees it as a null response handed to
            // deliverResult.
            e.printStackTrace();
        }

        return respData;
    }

    protected void deliverResult(UserGuideResp resp) {
        // Uses the base AsyncTask method, since this class's onPostExecute calls back into
        // deliverResult.
        super.onPostExecute(resp);
        UserGuideListener listener = listenerRef.get();
        if (listener != null) {
            // Success or failure, including a null response, is judged only by
            // ResponseUtil.isSuccess.
            if (ResponseUtil.isSuccess(resp)) {
                listener.onSuccess(this, resp);
            } else {
                listener.onFailure(this, resp);
            }
        }
    }

    @Override
    protected UserGuideResp doInBackground(Void... params) {
        return loadUserGuide(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        UserGuideListener listener = listenerRef.get();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    protected void onPostExecute(UserGuideResp resp) {
        deliverResult(resp);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        UserGuideListener l = listenerRef.get();
        if (l != null) {
            l.onStart(this);
        }
    }

    public interface UserGuideListener {
        void onStart(UserGuideTask task);

        void onSuccess(UserGuideTask task, UserGuideResp resp);

        void onCancel(UserGuideTask task);

        void onFailure(UserGuideTask task, UserGuideResp resp);
    }
}
