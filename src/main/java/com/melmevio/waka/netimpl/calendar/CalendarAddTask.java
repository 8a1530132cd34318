/*
 * Creates a new alarm entry on the server with an authenticated POST on a background thread and
 * reports the typed reply to a weakly held listener. The constructor captures every field of the
 * entry. The background step sends them as a JSON body, and deliverResult then picks the success
 * or failure callback on the main thread. Cancellation fires the cancel callback instead. When the
 * listener has been collected before the background step, no request is made and the result is
 * null.
 */
package com.melmevio.waka.netimpl.calendar;

import android.content.Context;
import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.calendar.CalendarAddResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

/**
 * 添加邀约API.
 */
public class CalendarAddTask extends AsyncTask<Void, Void, CalendarAddResp> {

    public interface CalendarAddListener {
        void onAddStart(CalendarAddTask task);

        void onAddSuccess(CalendarAddTask task, CalendarAddResp result);

        void onAddCancel(CalendarAddTask task);

        void onAddFailure(CalendarAddTask task, CalendarAddResp result);
    }

    /**
     * These fields are sent as JSON under alarmTimeMillis, branchId, content, mark, targetUrl and
     * type, in that order of puts.
     */
    private long alarmTime;
    private long branchId;
    private String content;
    private String mark;
    private String targetUrl;
    private int type;

    /**
     * Held weakly, like the other tasks here, so a finished or abandoned listener can be collected
     * while the request is in flight.
     */
    private WeakReference<CalendarAddListener> listenerRef;

    public CalendarAddTask(CalendarAddListener listener, long alarmTime, long branchId, String content, String mark, String targetUrl, int type) {
        listenerRef = new WeakReference<>(listener);
        this.alarmTime = alarmTime;
        this.branchId = branchId;
        this.content = content;
        this.mark = mark;
        this.targetUrl = targetUrl;
        this.type = type;
    }

    @Override
    protected CalendarAddResp doInBackground(Void... params) {
        return addCalendarEvent(params);
    }

    /**
     * Posts to the base alarm path with no id appended, unlike the delete and update tasks; the
     * reply is parsed into CalendarAddResp.
     */
    protected CalendarAddResp addCalendarEvent(Void... params) {
        CalendarAddResp result = null;
        CalendarAddListener listener = listenerRef.get();
        if (null != listener) {
            try {
                AppRequest<CalendarAddResp> request = new AppRequest<>(AppConfig.alarmPath, AppRequest.HttpMethod.post);
                request.setResponseClass(CalendarAddResp.class);
                request.putJsonParam("alarmTimeMillis", alarmTime);
                request.putJsonParam("branchId", branchId);
                request.putJsonParam("content", content);
                request.putJsonParam("mark", mark);
                request.putJsonParam("targetUrl", targetUrl);
                request.putJsonParam("type", type);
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
        CalendarAddListener listener = listenerRef.get();
        if (null != listener) {
            listener.onAddStart(this);
        }
    }

    @Override
    protected void onPostExecute(CalendarAddResp result) {
        deliverResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        CalendarAddListener listener = listenerRef.get();
        if (null != listener) {
            listener.onAddCancel(this);
        }
    }

    /**
     * Both outcomes carry the same CalendarAddResp type, so a failure listener may inspect a
     * parsed but unsuccessful reply or a null one.
     */
    protected void deliverResult(CalendarAddResp result) {
        super.onPostExecute(result);
        CalendarAddListener listener = listenerRef.get();
        if (null != listener) {
            if (ResponseUtil.isSuccess(result)) {
                listener.onAddSuccess(this, result);
            } else {
                listener.onAddFailure(this, result);
            }
        }
    }

}
