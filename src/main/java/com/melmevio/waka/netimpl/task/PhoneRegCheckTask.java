/*
 * Asks the server about a phone number with a GET carrying it as a query parameter, on a
 * background thread, and hands the typed reply to a weakly held listener. isSuccess only judges
 * the HTTP status and code, so onSuccess means the query was answered, and whatever the reply says
 * about the number is left for the listener to read from it.
 */
package com.melmevio.waka.netimpl.task;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.AppRequest.HttpMethod;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.account.IsPhoneRegResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

/**
 * 判断手机号注册情况
 */
public class PhoneRegCheckTask extends AsyncTask<Void, Void, IsPhoneRegResp> {


	/**
	 * 监听接口
	 */
	public interface PhoneRegCheckListener {
		void onStart(PhoneRegCheckTask task);

		void onSuccess(PhoneRegCheckTask task, IsPhoneRegResp resp);

		void onFailure(PhoneRegCheckTask task, IsPhoneRegResp resp);

		void onCancel(PhoneRegCheckTask task);
	}

	/**
	 * Weak, so the task does not keep the listener alive; callbacks and the request are skipped
	 * once it is gone.
	 */
	private WeakReference<PhoneRegCheckListener> listenerRef;

	private String phone;

	public PhoneRegCheckTask(PhoneRegCheckListener listener, String phone) {
		this.listenerRef = new WeakReference<PhoneRegCheckListener>(listener);
		this.phone = phone;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PhoneRegCheckListener listener = this.listenerRef.get();
		if (listener != null) {
			listener.onStart(this);
		}
	}

	@Override
	protected IsPhoneRegResp doInBackground(Void... params) {
		return this.request(params);
	}

	@Override
	protected void onPostExecute(IsPhoneRegResp baseResp) {
		this.deliverResult(baseResp);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		PhoneRegCheckListener listener = this.listenerRef.get();
		if (listener != null) {
			listener.onCancel(this);
		}
	}

	protected IsPhoneRegResp request(Void... params) {
		IsPhoneRegResp resp = null;
		if(listenerRef.get() == null){
			return null;
		}
		AppRequest request = null;
		try {
			request = new AppRequest<IsPhoneRegResp>(AppConfig.isPhoneRegPath, HttpMethod.get);
			request.setResponseClass(IsPhoneRegResp.class);
			// The phone goes into the URL query, not a JSON body.
			request.addQueryParam("phone", this.phone);
			resp = (IsPhoneRegResp) OkHttpRequester.getInstance().execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	protected void deliverResult(IsPhoneRegResp resp) {
		super.onPostExecute(resp);
		// Read again here because the listener may have been collected during the request.
		PhoneRegCheckListener listener = this.listenerRef.get();
		if (listener != null) {
			if (ResponseUtil.isSuccess(resp)) {
				listener.onSuccess(this, resp);
			} else {
				listener.onFailure(this, resp);
			}
		}
	}
}
