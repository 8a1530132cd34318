/*
 * Posts a feedback message, with its content, type and contact as JSON fields and the stored auth
 * token as a header, then reports the outcome to a weakly held callback. onPreExecute reports the
 * start, submitFeedback sends the request on the background thread, and deliverResult picks
 * onSuccess or onFailure on the main thread. There is no start method here, so callers run it
 * through AsyncTask's execute or executeOnExecutor.
 */
package com.melmevio.waka.netimpl.misc;

import android.content.Context;
import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

public class FeedbackTask extends AsyncTask<Void, Void, BaseResp> {

    /**
     * Weak so that a closed screen holding the callback can be collected; every report is skipped
     * once it is gone.
     */
    private WeakReference<FeedbackCallback> callbackRef;
    private String contact;
    private String type;
    private String content;

    public FeedbackTask(String contact, String type, String content, FeedbackCallback callback) {
        callbackRef = new WeakReference<>(callback);
        this.contact = contact;
        this.type = type;
        this.content = content;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        FeedbackCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onStart(this);
        }
    }

    protected BaseResp submitFeedback(Void... params) {
        // With no callback left, nothing is posted and null is returned.
        if (callbackRef.get() == null) {
            return null;
        }

        BaseResp resp;
        try {
            AppRequest<BaseResp> request =
                    new AppRequest<>(AppConfig.feedbacksPath, AppRequest.HttpMethod.post);
            request.setResponseClass(BaseResp.class);
            request.addHeader("X-Auth-Token", AccountUtil.getToken((Context) null));
            // The three constructor values go into the JSON body under these keys, null values
            // included as passed.
            request.putJsonParam("content", content);
            request.putJsonParam("type", type);
            request.putJsonParam("contact", contact);

            resp = OkHttpRequester.getInstance().execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            resp = null;
        }
        return resp;
    }

    @Override
    protected BaseResp doInBackground(Void... params) {
        return submitFeedback(params);
    }

    @Override
    protected void onPostExecute(BaseResp baseResp) {
        deliverResult(baseResp);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        FeedbackCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onCancel(this);
        }
    }

    protected void deliverResult(BaseResp resp) {
        super.onPostExecute(resp);
        // Only reached when the task was not cancelled; a cancelled task reports through
        // onCancelled instead.
        FeedbackCallback callback = callbackRef.get();
        if (callback != null) {
            if (ResponseUtil.isSuccess(resp)) {
                callback.onSuccess(this, resp);
            } else {
                callback.onFailure(this, resp);
            }
        }
    }

    /**
     * A call gets onStart first, then one of onSuccess, onFailure or onCancel.
     */
    public interface FeedbackCallback {
        void onStart(FeedbackTask task);

        void onSuccess(FeedbackTask task, BaseResp resp);

        void onFailure(FeedbackTask task, BaseResp resp);

        void onCancel(FeedbackTask task);
    }
}
