/*
 * Fetches the current list of alarm entries with an authenticated GET in the background and hands
 * it to a weakly held listener. On a successful reply the background step also calls init on the
 * response before returning, so that work is done before the main thread sees the list.
 * deliverResult then splits the outcome into success or failure, and cancellation reports cancel
 * instead. No request is made when the listener is already gone.
 */
package com.melmevio.waka.netimpl.calendar;

import android.content.Context;
import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.calendar.CalenderListResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

/**
 * 邀约列表API.
 */

public class CalendarListTask extends AsyncTask<Void, Void, CalenderListResp> {

    public interface CalendarListListener {
        void onListStart(CalendarListTask task);

        void onListSuccess(CalendarListTask task, CalenderListResp result);

        void onListCancel(CalendarListTask task);

        void onListFailure(CalendarListTask task, CalenderListResp result);
    }

    private WeakReference<CalendarListListener> listenerRef;

    /**
     * Needs only a listener: the list request carries no parameters beyond the token header.
     */
    public CalendarListTask(CalendarListListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected CalenderListResp doInBackground(Void... params) {
        return fetchCalendarList(params);
    }

    /**
     * Result stays null, and no request is sent, if the listener was collected before the
     * background thread started.
     */
    protected CalenderListResp fetchCalendarList(Void... params) {
        CalenderListResp result = null;
        CalendarListListener listener = listenerRef.get();
        if (null != listener) {
            try {
                AppRequest<CalenderListResp> request = new AppRequest<>(AppConfig.alarmListPath, AppRequest.HttpMethod.get);
                request.setResponseClass(CalenderListResp.class);
                request.addHeader("X-Auth-Token", AccountUtil.getToken((Context) null));
                result = OkHttpRequester.getInstance().execute(request);
                // init runs only on successful replies, so a failure listener receives the
                // response without it; if init itself throws, the catch turns the result into
                // null.
                if (ResponseUtil.isSuccess(result)) {
                    result.init();
                }
            } catch (Exception e) {
                // Null here is what the failure callback receives for both network errors and
                // errors from init.
                result = null;
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CalendarListListener listener = listenerRef.get();
        if (null != listener) {
            listener.onListStart(this);
        }
    }

    @Override
    protected void onPostExecute(CalenderListResp result) {
        deliverResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        CalendarListListener listener = listenerRef.get();
        if (null != listener) {
            listener.onListCancel(this);
        }
    }

    /**
     * Runs on the main thread after the background step; a null result goes through the same
     * success check as a parsed one.
     */
    protected void deliverResult(CalenderListResp result) {
        super.onPostExecute(result);
        CalendarListListener listener = listenerRef.get();
        if (null != listener) {
            if (ResponseUtil.isSuccess(result)) {
                listener.onListSuccess(this, result);
            } else {
                listener.onListFailure(this, result);
            }
        }
    }

}
