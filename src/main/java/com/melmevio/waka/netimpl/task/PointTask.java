/*
 * Posts a type code, and optionally a point value, as query parameters with the stored auth token,
 * then reports the reply to a weakly held listener as onSuccess or onFailure chosen by
 * ResponseUtil.isSuccess. Unlike the listener callbacks, the request itself does not check the
 * listener, so the POST is sent even after the listener has been collected.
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

public class PointTask extends AsyncTask<Void, Void, BaseResp> {

	public static final int TYPE_FOUR = 4;

	public static final int TYPE_SEVEN = 7;

	public interface PointListener {
		void onStart(PointTask task);

		void onSuccess(PointTask task, BaseResp resp);

		void onFailure(PointTask task, BaseResp resp);

		void onCancel(PointTask task);
	}

	private int type;

	/**
	 * Boxed so it can be absent; the two-argument constructor leaves it null and no point
	 * parameter is sent.
	 */
	private Integer point;

	private WeakReference<PointListener> listenerRef;

	public PointTask(int type, PointListener listener) {
		this.type = type;
		this.listenerRef = new WeakReference<PointTask.PointListener>(listener);
	}

	public PointTask(int type, Integer point, PointListener listener) {
		this.type = type;
		this.point = point;
		this.listenerRef = new WeakReference<PointTask.PointListener>(listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PointListener listener = this.listenerRef.get();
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
		PointListener listener = this.listenerRef.get();
		if (listener != null) {
			listener.onCancel(this);
		}
	}

	protected BaseResp request(Void... params) {
		BaseResp resp = null;
		AppRequest request = null;
		try {
			request = new AppRequest<BaseResp>(AppConfig.pointPath, HttpMethod.post);
			request.setResponseClass(BaseResp.class);
			// The token is fetched with a null Context.
			request.addHeader("X-Auth-Token", AccountUtil.getToken((Context) null));
			// For example type 4 with point 10 adds point=10 and then type=4; with point null only
			// type=4 is added.
			if(point != null){
				request.addQueryParam("point", String.valueOf(this.point));
			}
			request.addQueryParam("type", String.valueOf(this.type));
			resp = (BaseResp) OkHttpRequester.getInstance().execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	protected void deliverResult(BaseResp resp) {
		// A listener collected during the request means the result is dropped.
		PointListener listener = this.listenerRef.get();
		if (listener != null) {
			if (ResponseUtil.isSuccess(resp)) {
				listener.onSuccess(this, resp);
			} else {
				listener.onFailure(this, resp);
			}
		}
	}
}
