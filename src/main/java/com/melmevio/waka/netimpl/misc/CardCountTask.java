package com.melmevio.waka.netimpl.misc;

import android.content.Context;
import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.mine.CardCountResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

/**
 * Loads the card count off the main thread and reports to a weakly held callback, so a running
 * task never keeps its caller alive.
 */
public class CardCountTask extends AsyncTask<Void, Void, CardCountResp> {

    private WeakReference<CardCountCallback> callbackRef;

    public CardCountTask(CardCountCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CardCountCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onStart(this);
        }
    }

    protected CardCountResp fetchCardCount(Void... params) {
        // If the callback is already gone when the work starts, no request is sent, because nobody
        // is left to receive the result.
        if (callbackRef.get() == null) {
            return null;
        }

        CardCountResp resp;
        try {
            AppRequest<CardCountResp> request =
                    new AppRequest<>(AppConfig.myCardCountPath, AppRequest.HttpMethod.get);
            request.setResponseClass(CardCountResp.class);
            request.addHeader("X-Auth-Token", AccountUtil.getToken((Context) null));
            resp = OkHttpRequester.getInstance().execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            resp = null;
        }
        return resp;
    }

    @Override
    protected CardCountResp doInBackground(Void... params) {
        return fetchCardCount(params);
    }

    @Override
    protected void onPostExecute(CardCountResp resp) {
        deliverResult(resp);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        CardCountCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onCancel(this);
        }
    }

    protected void deliverResult(CardCountResp resp) {
        // onPostExecute delegates here, so the base call is kept in this method instead.
        super.onPostExecute(resp);
        // Read the callback again, because it may have been collected during the request. If it
        // was, the result is dropped.
        CardCountCallback callback = callbackRef.get();
        if (callback != null) {
            if (ResponseUtil.isSuccess(resp)) {
                callback.onSuccess(this, resp);
            } else {
                callback.onFailure(this, resp);
            }
        }
    }

    public interface CardCountCallback {
        void onStart(CardCountTask task);

        void onSuccess(CardCountTask task, CardCountResp resp);

        void onFailure(CardCountTask task, CardCountResp resp);

        void onCancel(CardCountTask task);
    }

}
