/*
 * Logs in on a background thread, or synchronously through the no-argument execute, and reports
 * the reply to a listener. request picks the guest or authenticate path by login type and fills
 * the JSON body, then deliverResult chooses onSuccess or onFailure via ResponseUtil.isSuccess. The
 * listener is held strongly but set to null after delivery or cancellation, so each task reports
 * at most one outcome and a second run sends nothing.
 */
package com.melmevio.waka.netimpl.task;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.AppRequest.HttpMethod;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.common.net.codec.AesCipher;
import com.melmevio.waka.entities.json.account.AccountInfoResp;
import com.melmevio.waka.entities.model.account.AccountInfo.LOGIN_TYPE;
import com.melmevio.waka.netimpl.ResponseUtil;

/**
 * 登陆
 */
public class LoginTask extends AsyncTask<Void, Void, AccountInfoResp> {

	/**
	 * 监听接口
	 */
	public interface LoginListener {
		void onStart(LoginTask task);

		void onSuccess(LoginTask task, AccountInfoResp resp);

		void onCancel(LoginTask task);

		void onFailure(LoginTask task, AccountInfoResp resp);
	}

	private LoginListener listener;

	private boolean autoLogin;

	private String username;

	private String password;

	private String deviceUuid;

	private LOGIN_TYPE loginType;

	public LoginTask(LoginListener listener, LOGIN_TYPE loginType, boolean autoLogin, String username, String password,
			String deviceUuid) {
		this.listener = listener;
		this.autoLogin = autoLogin;
		this.username = username;
		this.password = password;
		this.deviceUuid = deviceUuid;
		this.loginType = loginType;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.listener != null) {
			this.listener.onStart(this);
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
		if (this.listener != null) {
			this.listener.onCancel(this);
			this.listener = null;
		}
	}

	protected AccountInfoResp request(Void... params) {
		AccountInfoResp resp = null;
		if (this.listener == null) {
			return null;
		}
		AppRequest request = null;
		try {
			// GUEST uses the guest path; every other type, including PHONE, posts to the
			// authenticate path.
			request = new AppRequest<AccountInfoResp>(loginType == LOGIN_TYPE.GUEST ? AppConfig.guestPath
					: AppConfig.authenticatePath, HttpMethod.post);
			request.setResponseClass(AccountInfoResp.class);

			if (this.loginType == LOGIN_TYPE.PHONE) {
				String psw = password;
				// If encryption throws, the plain password is sent and ie stays false; ie is true
				// only when the encrypted form is sent.
				boolean ie = false;
				try {
					psw = AesCipher.encrypt(password);
					ie = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				request.putJsonParam("password", psw);
				request.putJsonParam("username", username);
				request.putJsonParam("ie", ie);
				request.putJsonParam("auto", autoLogin);
			} else if (this.loginType == LOGIN_TYPE.GUEST) {
				request.putJsonParam("deviceUuid", deviceUuid);
			}

			resp = (AccountInfoResp) OkHttpRequester.getInstance().execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	// 在当前线程同步执行请求并回调结果
	public void execute() {
		deliverResult(request(new Void[0]));
	}

	protected void deliverResult(AccountInfoResp resp) {
		super.onPostExecute(resp);
		if (this.listener != null) {
			if (ResponseUtil.isSuccess(resp)) {
				// The reply gets the password as entered, not the encrypted form.
				resp.setPassword(password);
				this.listener.onSuccess(this, resp);
			} else {
				this.listener.onFailure(this, resp);
			}
			this.listener = null;
		}
	}
}
