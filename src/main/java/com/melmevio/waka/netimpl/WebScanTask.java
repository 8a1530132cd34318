/*
 * Runs one fixed GET request off the main thread and reports the outcome to a listener.
 * onPreExecute calls onStart, doInBackground sends the request, and onPostExecute passes the reply
 * to deliverResult, which picks onSuccess or onFailure through ResponseUtil.isSuccess.
 * Cancellation reports onCancel instead. The listener is held strongly for the task's lifetime,
 * and without one no request is sent.
 */
package com.melmevio.waka.netimpl;

import android.os.AsyncTask;

import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.OkHttpRequester;

import okhttp3.HttpUrl;

public class WebScanTask extends AsyncTask<Void, Void, BaseResp> {
	/**
	 * 监听接口
	 */
	public interface WebScanListener {
		void onStart(WebScanTask task);

		void onSuccess(WebScanTask task, BaseResp resp);

		void onFailure(WebScanTask task, BaseResp resp);

		void onCancel(WebScanTask task);
	}
	private WebScanListener listener;

	/**
	 * 请求地址固定，不使用 path 和 https 参数
	 */
	public static final class WebScanRequest extends AppRequest {

		/**
		 * The path passed here has no effect on the address, because buildUrl ignores it.
		 */
		public WebScanRequest(String path, HttpMethod httpMethod) {
			super(path, httpMethod);
		}

		@Override
		public HttpUrl buildUrl(boolean https){
			return new HttpUrl.Builder()
					.scheme("http")
					.host("apis.juhe.cn")
					.addPathSegments("webscan")
					.build();
		}
	}

	public WebScanTask(WebScanListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(this.listener != null){
			this.listener.onStart(this);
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
		if(this.listener != null){
			this.listener.onCancel(this);
		}
	}

	protected BaseResp request(Void... params) {
		BaseResp resp = null;
		if (this.listener != null) {
			AppRequest request = null;
			try {
				request = new WebScanRequest(null, AppRequest.HttpMethod.get);
				request.setResponseClass(BaseResp.class);
				resp = (BaseResp) OkHttpRequester.getInstance().execute(request);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return resp;
	}

	protected void deliverResult(BaseResp resp) {
		super.onPostExecute(resp);
		if (this.listener != null) {
			if (ResponseUtil.isSuccess(resp)) {
				this.listener.onSuccess(this, resp);
			} else {
				this.listener.onFailure(this, resp);
			}
		}
	}
}
