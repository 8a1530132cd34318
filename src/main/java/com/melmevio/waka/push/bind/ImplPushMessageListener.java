/*
 * Push callback that routes push events into the app. setAlias opens SplashActivity carrying the
 * push message, setTags only records the message, and onError reruns BindUtil's alias and tag
 * binding. The context and handler given at construction are used for these actions.
 */
package com.melmevio.waka.push.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melmevio.waka.SplashActivity;
import com.melmevio.waka.common.push.callback.PushCallback;
import com.melmevio.waka.common.push.core.PushLog;
import com.melmevio.waka.common.push.core.PushManager;
import com.melmevio.waka.common.push.core.PushTrace;

public class ImplPushMessageListener implements PushCallback {

	private static final String TAG = "ImplPushMessageListener";
	private Handler handler = null;
	private Context context = null;

	@Override
	public Handler getHandler() {
		return handler;
	}

	public ImplPushMessageListener(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void setAlias(Context context, String message) {

		PushTrace.record("处理打开推送：" + message, context);
		PushLog.log(TAG, "处理打开推送：" + message);

		Bundle bundle = new Bundle();
		// The message is stored under PUSH_EXTRAS_KEY inside a bundle, which the intent carries
		// under its own extra name.
		bundle.putString(PushKeys.PUSH_EXTRAS_KEY, message);
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("INTENT_EXTRA_NAME_MAIN_ACTIVITY_BUNDLE", bundle);
		// Needed because the given context may not be an activity, and starting an activity from
		// such a context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void setTags(Context context, String message) {
		PushTrace.record("处理透传消息：" + message, context);
		PushLog.log(TAG, "处理透传消息：" + message);
	}

	@Override
	public void onError(String method) {
		// Uses the context stored at construction, since this callback receives none.
		BindUtil.loadAliasAndTags(context, PushManager.getInstance().getRegistrationId(context));
	}

	@Override
	public Context getContext() {
		return context;
	}
}
