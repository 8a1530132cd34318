/*
 * Resets a password with a PUT that carries the phone, the new password and the identifyCode, run
 * on a background thread. The password is encrypted with AesCipher when possible, and an ie flag
 * records whether that worked. The reply reaches a weakly held listener as onSuccess or onFailure,
 * decided by ResponseUtil.isSuccess, and callbacks are skipped once the listener is collected.
 */
package com.melmevio.waka.netimpl.task;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.AppRequest.HttpMethod;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.common.net.codec.AesCipher;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

/**
 * 密码重置
 */
public class PasswordResetTask extends AsyncTask<Void, Void, BaseResp> {

	public interface PasswordResetListener {
		void onStart(PasswordResetTask task);

		void onSuccess(PasswordResetTask task, BaseResp resp);

		void onFailure(PasswordResetTask task, BaseResp resp);

		void onCancel(PasswordResetTask task);
	}

	private WeakReference<PasswordResetListener> listenerRef;
	private String phone;
	/**
	 * Held as given; only request encrypts it.
	 */
	private String password;
	private String identifyCode;

	public PasswordResetTask(PasswordResetListener listener, String phone, String password, String identifyCode) {
		this.phone = phone;
		this.password = password;
		this.identifyCode = identifyCode;
		this.listenerRef = new WeakReference<PasswordResetListener>(listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PasswordResetListener listener = this.listenerRef.get();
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
		PasswordResetListener listener = this.listenerRef.get();
		if (listener != null) {
			listener.onCancel(this);
		}
	}

	protected BaseResp request(Void... params) {
		BaseResp resp = null;
		// No listener means no request and a null result.
		if(listenerRef.get() == null){
			return null;
		}
		AppRequest request = null;
		try {
			request = new AppRequest<BaseResp>(AppConfig.forgetPwdPath, HttpMethod.put);
			request.setResponseClass(BaseResp.class);
			String psw = password;
			// ie stays false if encryption throws, and the plain password is sent in its place.
			boolean ie = false;
			try {
				psw = AesCipher.encrypt(password);
				ie = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			request.putJsonParam("password", psw);
			request.putJsonParam("phone", phone);
			request.putJsonParam("ie", ie);
			request.putJsonParam("identifyCode", identifyCode);
			resp = (BaseResp) OkHttpRequester.getInstance().execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	protected void deliverResult(BaseResp resp) {
		super.onPostExecute(resp);
		// Re-read after the request; a collected listener drops the result.
		PasswordResetListener listener = this.listenerRef.get();
		if (listener != null) {
			if (ResponseUtil.isSuccess(resp)) {
				listener.onSuccess(this, resp);
			} else {
				listener.onFailure(this, resp);
			}
		}
	}
}
