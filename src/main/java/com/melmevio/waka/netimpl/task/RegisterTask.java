/*
 * Registers an account by posting the phone, password, identifyCode and deviceUuid as JSON on a
 * background thread, and reports the account reply to a weakly held listener. The password is
 * encrypted with AesCipher when that succeeds, with an ie flag telling whether it was. On success
 * the listener gets the reply with the password as entered attached; otherwise onFailure, and
 * every callback is skipped once the listener has been collected.
 */
package com.melmevio.waka.netimpl.task;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.AppRequest.HttpMethod;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.common.net.codec.AesCipher;
import com.melmevio.waka.entities.json.account.AccountInfoResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

/**
 * 注册
 */
public class RegisterTask extends AsyncTask<Void, Void, AccountInfoResp> {

	/**
	 * 监听接口
	 */
	public interface RegisterListener {
		void onStart(RegisterTask task);

		void onSuccess(RegisterTask task, AccountInfoResp resp);

		void onFailure(RegisterTask task, AccountInfoResp resp);

		void onCancel(RegisterTask task);
	}

	private WeakReference<RegisterListener> listenerRef;
	private String phone;
	private String password;
	private String deviceUuid;
	private String identifyCode;

	/**
	 * Note the argument order: identifyCode comes before deviceUuid.
	 */
	public RegisterTask(RegisterListener listener, String phone, String password, String identifyCode,
			String deviceUuid) {
		this.listenerRef = new WeakReference<RegisterListener>(listener);
		this.phone = phone;
		this.password = password;
		this.deviceUuid = deviceUuid;
		this.identifyCode = identifyCode;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		RegisterListener listener = this.listenerRef.get();
		if (listener != null) {
			listener.onStart(this);
		}
	}

	@Override
	protected AccountInfoResp doInBackground(Void... params) {
		return this.request(params);
	}

	@Override
	protected void onPostExecute(AccountInfoResp accountInfoResp) {
		this.deliverResult(accountInfoResp);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		RegisterListener listener = this.listenerRef.get();
		if (listener != null) {
			listener.onCancel(this);
		}
	}

	protected AccountInfoResp request(Void... params) {
		AccountInfoResp resp = null;
		// With no listener left, nothing is sent.
		if(listenerRef.get() == null){
			return null;
		}
		AppRequest request = null;
		try {
			request = new AppRequest<AccountInfoResp>(AppConfig.registerPath, HttpMethod.post);
			request.setResponseClass(AccountInfoResp.class);
			String psw = password;
			// ie is true only when encryption succeeds; otherwise the plain password goes out with
			// ie false.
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
			request.putJsonParam("deviceUuid", deviceUuid);
			resp = (AccountInfoResp) OkHttpRequester.getInstance().execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	protected void deliverResult(AccountInfoResp resp) {
		super.onPostExecute(resp);
		// Read after the request; a collected listener drops the result.
		RegisterListener listener = this.listenerRef.get();
		if (listener != null) {
			if (ResponseUtil.isSuccess(resp)) {
				// Attaches the password as entered, not the encrypted form, before onSuccess sees
				// the reply.
				resp.setPassword(password);
				listener.onSuccess(this, resp);
			} else {
				listener.onFailure(this, resp);
			}
		}
	}
}
