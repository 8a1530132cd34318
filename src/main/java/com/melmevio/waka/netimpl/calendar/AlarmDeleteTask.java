/*
 * Deletes one alarm on the server off the main thread and reports the outcome to a listener held
 * only weakly. onPreExecute signals the start, doInBackground sends an authenticated DELETE for
 * the alarm id, and onPostExecute hands the response to deliverResult, which sorts it into success
 * or failure. A cancelled task reports cancel instead of a result. If the listener has already
 * been collected, no request is sent and no callback fires.
 */
package com.melmevio.waka.netimpl.calendar;

import android.content.Context;
import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

/**
 * 删除邀约API.
 */
public class AlarmDeleteTask extends AsyncTask<Void, Void, BaseResp> {

    /**
     * All four callbacks run on the main thread; failure may receive a null response when building
     * or executing the request threw.
     */
    public interface AlarmDeleteListener {
        void onDeleteStart(AlarmDeleteTask task);

        void onDeleteSuccess(AlarmDeleteTask task, BaseResp result);

        void onDeleteCancel(AlarmDeleteTask task);

        void onDeleteFailure(AlarmDeleteTask task, BaseResp result);
    }

    private long alarmId;
    /**
     * Weak so the pending task does not keep the listener alive; each callback re-reads it and
     * does nothing once it is gone.
     */
    private WeakReference<AlarmDeleteListener> listenerRef;

    public AlarmDeleteTask(AlarmDeleteListener listener, long alarmId) {
        listenerRef = new WeakReference<>(listener);
        this.alarmId = alarmId;
    }

    @Override
    protected BaseResp doInBackground(Void... params) {
        return deleteAlarm(params);
    }

    /**
     * The path is the configured alarm path with the id appended, e.g. id 42 gives that path
     * followed by 42; the token header authenticates the call.
     */
    protected BaseResp deleteAlarm(Void... params) {
        BaseResp result = null;
        AlarmDeleteListener listener = listenerRef.get();
        if (null != listener) {
            try {
                AppRequest<BaseResp> request = new AppRequest<>(AppConfig.alarmDetailPath + alarmId, AppRequest.HttpMethod.delete);
                request.setResponseClass(BaseResp.class);
                request.addHeader("X-Auth-Token", AccountUtil.getToken((Context) null));
                result = OkHttpRequester.getInstance().execute(request);
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AlarmDeleteListener listener = listenerRef.get();
        if (null != listener) {
            listener.onDeleteStart(this);
        }
    }

    @Override
    protected void onPostExecute(BaseResp result) {
        deliverResult(result);
    }

    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled, so a cancelled
     * task never reaches deliverResult.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        AlarmDeleteListener listener = listenerRef.get();
        if (null != listener) {
            listener.onDeleteCancel(this);
        }
    }

    protected void deliverResult(BaseResp result) {
        super.onPostExecute(result);
        AlarmDeleteListener listener = listenerRef.get();
        if (null != listener) {
            if (ResponseUtil.isSuccess(result)) {
                listener.onDeleteSuccess(this, result);
            } else {
                listener.onDeleteFailure(this, result);
            }
        }
    }
}
