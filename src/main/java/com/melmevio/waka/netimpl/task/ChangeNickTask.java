/*
 * Sends a PUT that changes the account's nickname on a background thread and reports the result
 * through a listener. onPreExecute signals onStart, doInBackground builds and sends the request,
 * and onPostExecute hands the reply to deliverResult, which chooses onSuccess or onFailure via
 * ResponseUtil.isSuccess. The listener sits behind a weak reference, so each step re-reads it and
 * does nothing once it has been collected.
 */
package com.melmevio.waka.netimpl.task;

import android.content.Context;
import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.AppRequest.HttpMethod;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.account.ChangeNickResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

public class ChangeNickTask extends AsyncTask<Void, Void, ChangeNickResp> {


    public interface ChangeNickListener {
        void onStart(ChangeNickTask task);

        void onSuccess(ChangeNickTask task, ChangeNickResp resp);

        void onFailure(ChangeNickTask task, ChangeNickResp resp);

        void onCancel(ChangeNickTask task);
    }

    
    private String nickname;
    
    /**
     * Weak so a pending task does not keep the listener from being collected; a null get() means
     * nobody is waiting for the result.
     */
    private WeakReference<ChangeNickListener> listenerRef;
    
    
    public ChangeNickTask(String nickname,ChangeNickListener listener) {
        this.nickname = nickname;
        this.listenerRef = new WeakReference<ChangeNickTask.ChangeNickListener>(listener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ChangeNickListener changeNickListener = this.listenerRef.get();
        if(changeNickListener != null){
        	changeNickListener.onStart(this);
        }
    }

    @Override
    protected ChangeNickResp doInBackground(Void... params) {
        return this.request(params);
    }

    @Override
    protected void onPostExecute(ChangeNickResp resp) {
        this.deliverResult(resp);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        ChangeNickListener changeNickListener = this.listenerRef.get();
        if (changeNickListener != null) {
        	changeNickListener.onCancel(this);
        }
    }

    protected ChangeNickResp request(Void... params) {
        ChangeNickResp resp = null;
        ChangeNickListener changeNickListener = this.listenerRef.get();
        // With no listener left the request is skipped and null is returned, which deliverResult
        // then ignores.
        if (changeNickListener != null) {
            AppRequest request = null;
            try {
                request = new AppRequest<ChangeNickResp>(AppConfig.changeUserPath,HttpMethod.put);
                request.setResponseClass(ChangeNickResp.class);
                // The token is looked up with a null Context and sent as an auth header; the
                // nickname travels as a query parameter.
                request.addHeader("X-Auth-Token", AccountUtil.getToken((Context) null));
                request.addQueryParam("nickname", this.nickname);
                resp = (ChangeNickResp) OkHttpRequester.getInstance().execute(request);
            } catch (Exception ex) {
                ex.printStackTrace();
                resp = null;
            }
        }
        return resp;
    }
    
    protected void deliverResult(ChangeNickResp resp) {
    	ChangeNickListener listener = this.listenerRef.get();
    	// The listener is read again here, so one collected during the request drops the result
    	// silently.
    	if (listener != null) {
            if (ResponseUtil.isSuccess(resp)) {
            	listener.onSuccess(this, resp);
            } else {
            	listener.onFailure(this, resp);
            }
        }
    }
}
