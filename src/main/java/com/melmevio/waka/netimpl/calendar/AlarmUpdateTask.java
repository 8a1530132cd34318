/*
 * Sends an edited alarm's time, content and mark to the server with an authenticated PUT off the
 * main thread, and reports the result to a weakly held listener. The start callback fires before
 * the background work, and the success or failure callback fires after it through deliverResult. A
 * cancelled task fires the cancel callback instead of those. The background step sends nothing and
 * returns null when the listener is already gone.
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
 * 更新邀约API.
 */
public class AlarmUpdateTask extends AsyncTask<Void, Void, BaseResp> {

    public interface AlarmUpdateListener {
        void onUpdateStart(AlarmUpdateTask task);

        void onUpdateSuccess(AlarmUpdateTask task, BaseResp result);

        void onUpdateCancel(AlarmUpdateTask task);

        void onUpdateFailure(AlarmUpdateTask task, BaseResp result);
    }

    /**
     * Captured once at construction; the request is built from these values when the background
     * step runs.
     */
    private long alarmId;
    private long alarmTime;
    private String content;
    private String mark;

    private WeakReference<AlarmUpdateListener> listenerRef;

    public AlarmUpdateTask(AlarmUpdateListener listener, long alarmId, long alarmTime, String content, String mark) {
        listenerRef = new WeakReference<>(listener);
        this.alarmId = alarmId;
        this.alarmTime = alarmTime;
        this.content = content;
        this.mark = mark;
    }

    @Override
    protected BaseResp doInBackground(Void... params) {
        return updateAlarm(params);
    }

    /**
     * The id goes both into the path and into the JSON body as alarmId; the time is sent under
     * alarmTimeMillis, and content and mark are put as given.
     */
    protected BaseResp updateAlarm(Void... params) {
        BaseResp result = null;
        AlarmUpdateListener listener = listenerRef.get();
        if (null != listener) {
            try {
                AppRequest<BaseResp> request = new AppRequest<>(AppConfig.alarmDeletePath + alarmId, AppRequest.HttpMethod.put);
                request.setResponseClass(BaseResp.class);
                request.putJsonParam("alarmId", alarmId);
                request.putJsonParam("alarmTimeMillis", alarmTime);
                request.putJsonParam("content", content);
                request.putJsonParam("mark", mark);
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
        AlarmUpdateListener listener = listenerRef.get();
        if (null != listener) {
            listener.onUpdateStart(this);
        }
    }

    @Override
    protected void onPostExecute(BaseResp result) {
        deliverResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        AlarmUpdateListener listener = listenerRef.get();
        if (null != listener) {
            listener.onUpdateCancel(this);
        }
    }

    /**
     * Success versus failure is decided only by ResponseUtil.isSuccess; nothing fires if the
     * listener has been collected by the time the result arrives.
     */
    protected void deliverResult(BaseResp result) {
        super.onPostExecute(result);
        AlarmUpdateListener listener = listenerRef.get();
        if (null != listener) {
            if (ResponseUtil.isSuccess(result)) {
                listener.onUpdateSuccess(this, result);
            } else {
                listener.onUpdateFailure(this, result);
            }
        }
    }

}
