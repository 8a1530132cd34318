/*
 * Posts a logout request with the stored auth token on a background thread and reports to a weakly
 * held listener: onStart before, then onSuccess or onFailure chosen by ResponseUtil.isSuccess, or
 * onCancel if cancelled. Each callback re-reads the listener and is skipped once it has been
 * collected.
 */
package com.melmevio.waka.netimpl.task;

import android.content.Context;
import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.AppRequest.HttpMethod;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

public class LogoutTask extends AsyncTask<Void, Void, BaseResp> {
	public interface LogoutListener {
		void onStart(LogoutTask task);

		void onSuccess(LogoutTask task, BaseResp resp);

		void onFailure(LogoutTask task, BaseResp resp);

		void onCancel(LogoutTask task);
	}

	private WeakReference<LogoutListener> listenerRef;

	public LogoutTask(LogoutListener listener) {
		this.listenerRef = new WeakReference<LogoutTask.LogoutListener>(listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LogoutListener listener = this.listenerRef.get();
		if (listener != null) {
			listener.onStart(this);
		}
	}

	@Override
	protected BaseResp doInBackground(Void... params) {
		return this.request(params);
	}

	@Override
	protected void onPostExecute(BaseResp baseResp) {
		this.deliverResult(baseResp);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		LogoutListener listener = this.listenerRef.get();
		if (listener != null) {
			listener.onCancel(this);
		}
	}

	protected BaseResp request(Void... params) {
		BaseResp resp = null;
		// Without a live listener nothing is sent and null comes back.
		if (this.listenerRef.get() == null) {
			return null;
		}
		AppRequest request = null;
		try {
			request = new AppRequest<BaseResp>(AppConfig.logoutPath, HttpMethod.post);
			request.setResponseClass(BaseResp.class);
			// The token is read with a null Context and sent in the auth header.
			request.addHeader("X-Auth-Token", AccountUtil.getToken((Context) null));
			resp = (BaseResp) OkHttpRequester.getInstance().execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	protected void deliverResult(BaseResp resp) {
		super.onPostExecute(resp);
		// Read again after the request, because the listener may have been collected meanwhile.
		LogoutListener listener = this.listenerRef.get();
		if (listener != null) {
			if (ResponseUtil.isSuccess(resp)) {
				listener.onSuccess(this, resp);
			} else {
				listener.onFailure(this, resp);
			}
		}
	}
}
