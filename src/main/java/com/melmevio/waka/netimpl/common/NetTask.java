package com.melmevio.waka.netimpl.common;

import android.content.Context;
import android.os.AsyncTask;

import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.netimpl.ResponseUtil;

/**
 * Base of the later request tasks. Each task sends one AppRequest through OkHttpRequester off the
 * main thread and reports to its NetTaskCallback. A subclass puts its params on {@link #request}
 * in fillParams and names the response class in getResultClass.
 */
public abstract class NetTask<T extends BaseResp> extends AsyncTask<Void, Void, T> {

    protected AppRequest<T> request;
    private NetTaskCallback<T> callback;
    private boolean needToken;
    private LoadDataState.Action action = LoadDataState.Action.load;

    public NetTask(NetTaskCallback<T> callback, boolean needToken, String path, AppRequest.HttpMethod method) {
        this.callback = callback;
        this.needToken = needToken;
        request = new AppRequest<>(path, method);
    }

    /**
     * Puts the task's params on the request. Returning false stops the task before anything is
     * sent, and the callback then gets onFailure with a null response.
     */
    protected abstract boolean fillParams();

    protected abstract Class<T> getResultClass();

    /**
     * Returns this task, so a caller can set the action where it creates the task.
     */
    public NetTask<T> setAction(LoadDataState.Action action) {
        this.action = action;
        return this;
    }

    /**
     * Returned unchanged so the callback can tell which load action this result answers.
     */
    public LoadDataState.Action getAction() {
        return action;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onStart(this);
        }
    }

    /**
     * Runs off the main thread. The token is read when the request is sent. A successful response
     * builds its local data here too, so the callback gets it ready to use. Returns null when any
     * step throws.
     */
    @Override
    protected T doInBackground(Void... params) {
        T resp = null;
        try {
            if (needToken) {
                request.addHeader("X-Auth-Token", AccountUtil.getToken((Context) null));
            }
            if (fillParams()) {
                request.setResponseClass(getResultClass());
                resp = OkHttpRequester.getInstance().execute(request);
                if (ResponseUtil.isSuccess(resp)) {
                    resp.buildRespData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = null;
        }
        return resp;
    }

    /**
     * Success is decided by ResponseUtil.isSuccess. The failure callback may receive null when the
     * request threw or was never sent.
     */
    @Override
    protected void onPostExecute(T resp) {
        super.onPostExecute(resp);
        if (callback != null) {
            if (ResponseUtil.isSuccess(resp)) {
                callback.onSuccess(this, resp);
            } else {
                callback.onFailure(this, resp);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onError(this);
        }
    }

    public interface NetTaskCallback<T extends BaseResp> {
        void onStart(NetTask task);

        void onSuccess(NetTask task, T resp);

        void onFailure(NetTask task, T resp);

        /**
         * The task ended without a result, because it was cancelled.
         */
        void onError(NetTask task);
    }
}
