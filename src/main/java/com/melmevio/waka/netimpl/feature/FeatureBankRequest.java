/*
 * Gets the bank list with a GET that adds no query parameters, running it on a background thread
 * and reporting to a weakly held listener. AsyncTask calls onPreExecute first (listener onStart),
 * then loadBankList on the worker thread, then either onPostExecute, which hands the result to
 * deliverResult to choose onSuccess or onFailure, or onCancelled, which reports onCancel. A
 * listener that has been collected receives nothing, and the request is skipped if it is already
 * gone.
 */
package com.melmevio.waka.netimpl.feature;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.home.FeatureBankListResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

public class FeatureBankRequest extends AsyncTask<Void, Void, FeatureBankListResp> {
    /**
     * Read afresh in every callback, because the referent may be cleared at any time.
     */
    private WeakReference<FeatureBankListener> listenerRef;

    public FeatureBankRequest(FeatureBankListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    protected FeatureBankListResp loadBankList(Void... params) {
        FeatureBankListResp respData = null;
        FeatureBankListener listener = listenerRef.get();
        if (listener == null) {
            return respData;
        }
        try {
            AppRequest<FeatureBankListResp> request = new AppRequest<>(AppConfig.bankListPath, AppRequest.HttpMethod.get);
            request.setResponseClass(FeatureBankListResp.class);
            respData = OkHttpRequester.getInstance().execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return respData;
    }

    protected void deliverResult(FeatureBankListResp resp) {
        // Base handler, not the override, so deliverResult is not re-entered.
        super.onPostExecute(resp);
        FeatureBankListener listener = listenerRef.get();
        if (listener != null) {
            // A null response from a caught exception also lands here; ResponseUtil.isSuccess
            // picks the branch.
            if (ResponseUtil.isSuccess(resp)) {
                listener.onSuccess(this, resp);
            } else {
                listener.onFailure(this, resp);
            }
        }
    }

    @Override
    protected FeatureBankListResp doInBackground(Void... params) {
        return loadBankList(params);
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after cancel(), so onCancel replaces onSuccess and
        // onFailure.
        super.onCancelled();
        FeatureBankListener listener = listenerRef.get();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    protected void onPostExecute(FeatureBankListResp resp) {
        deliverResult(resp);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        FeatureBankListener l = listenerRef.get();
        if (l != null) {
            l.onStart(this);
        }
    }

    public interface FeatureBankListener {
        void onStart(FeatureBankRequest task);

        void onSuccess(FeatureBankRequest task, FeatureBankListResp resp);

        void onCancel(FeatureBankRequest task);

        void onFailure(FeatureBankRequest task, FeatureBankListResp resp);
    }
}
