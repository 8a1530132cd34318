/*
 * Keeps the push service's alias and tags in step with the signed-in account and current city.
 * registerListeners hooks account and city changes, and each change calls loadAliasAndTags. That
 * starts a background thread which posts the token, registration id and city to the bind path. On
 * success it hands the returned uid as alias, and the tags, to PushManager. Failed requests are
 * retried for up to three attempts.
 */
package com.melmevio.waka.push.bind;

import android.content.Context;
import android.text.TextUtils;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountListener;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.common.push.core.PushLog;
import com.melmevio.waka.common.push.core.PushManager;
import com.melmevio.waka.common.push.core.PushTrace;
import com.melmevio.waka.entities.json.common.JPushTagsResp;
import com.melmevio.waka.entities.model.account.AccountInfo;

import java.util.Arrays;
import java.util.HashSet;

public class BindUtil {

	private static final String TAG = "BindUtil";
	/**
	 * Holds the listener references; created lazily by getInstance.
	 */
	private static BindUtil instance = null;

	/* 账号登入被改变之后，更新别名和标签 */
	private AccountListener accountChangeListener;
	/* 城市改变之后，更新别名和标签 */
	private CityController.CityListener pushListener;

	/**
	 * Attempts are numbered 0 to 2, so at most three requests are made per load.
	 */
	private static final int MAX_RETRY_COUNT = 3;

	/**
	 * Each call creates and adds a new pair of listeners, and the fields keep only the latest
	 * pair. The registration id is read at the moment of each change.
	 */
	public static void registerListeners() {
		//监听账号改变
		getInstance().accountChangeListener = new AccountListener() {
			@Override
			public void onUserChanged(AccountInfo currentUser, AccountInfo previousUser) {
				loadAliasAndTags(MainApplication.getInstance(), PushManager.getInstance().getRegistrationId(MainApplication.getInstance()));
			}
		};
		AccountUtil.addListener(MainApplication.getInstance(), getInstance().accountChangeListener);
		//监听城市改变
		getInstance().pushListener = new CityController.CityListener() {
			@Override
			public void onCityChanged(CityController controller) {
				loadAliasAndTags(MainApplication.getInstance(), PushManager.getInstance().getRegistrationId(MainApplication.getInstance()));
			}
		};
		CityController.getInstance(MainApplication.getInstance()).addListener(getInstance().pushListener);
	}

	/*
	 * 加载极光推送别名和标签
	 */
	public static void loadAliasAndTags(final Context context, final String registrationId) {

		// The request executes synchronously, so it runs on a new named thread rather than on the
		// caller's thread.
		PushLog.log(TAG, "loadAndSetAliasAndTags");
		new Thread(new Runnable() {
			@Override
			public void run() {
				PushTrace.record("loadAndSetAliasAndTags run", context);
				retryLoadAliasAndTags(0, context, registrationId);
			}
		}, "loadAndSetAliasAndTags").start();
	}

	private static BindUtil getInstance() {
		if (instance == null)
			instance = new BindUtil();
		return instance;
	}

	private BindUtil() {
	}

	private static void retryLoadAliasAndTags(final int reloadTime, Context context, String registrationId) {
		// Example: attempts 0, 1 and 2 send requests. After the third failure the call with 3 logs
		// and stops. A negative count stops immediately.
		if (reloadTime >= MAX_RETRY_COUNT || reloadTime < 0) {
			PushTrace.record("loadAndSetAliasAndTags reloadTime end" + ":" + reloadTime, context);
			PushLog.log(TAG, "loadAndSetAliasAndTags reloadTime end" + ":" + reloadTime);
			return;
		}

		final String token = AccountUtil.getToken(context);
		// No account yet (no token, or the invalid account AccountManager holds until the first
		// login, whose change loads again) or a missing registration id returns without retrying.
		if (TextUtils.isEmpty(token) || !AccountUtil.getAccountInfo(context).isValid()) {
			PushTrace.record("loadAndSetAliasAndTags" + " token is Null!!", context);
			PushLog.log(TAG, "loadAndSetAliasAndTags" + " token is Null!!");
			return;
		}
		if (TextUtils.isEmpty(registrationId)) {
			PushTrace.record("loadAndSetAliasAndTags" + " registrationId is Null", context);
			PushLog.log(TAG, "loadAndSetAliasAndTags" + " registrationId is Null");
			return;
		}
		try {
			PushTrace.record("loadAndSetAliasAndTags" + " load net interface", context);
			PushLog.log(TAG, "loadAndSetAliasAndTags" + " load net interface");

			// The token goes in the X-Auth-Token header; the registration id and current city go
			// in as query parameters.
			AppRequest<JPushTagsResp> request = new AppRequest<>(AppConfig.pushBindPath, AppRequest.HttpMethod.post);
			request.setResponseClass(JPushTagsResp.class);
			request.addHeader("X-Auth-Token", token);
			request.addQueryParam("rid", registrationId);
			request.addQueryParam("cityName", CityController.getInstance(context).getCurrentCity());
			JPushTagsResp response = OkHttpRequester.getInstance().execute(request);
			// A non-200 response, a refusal (code other than 0) and a thrown exception all fall
			// through to the retry at the end. There is no delay between attempts.
			if (response.getHttpCode() == 200 && response.getCode() == 0) {
				String[] set = response.getTags();
				// The account uid, as a string, becomes the push alias.
				String alias = String.valueOf(response.getUid());
				PushTrace.record("loadAndSetAliasAndTags" + " load succeed:" + alias, context);
				PushLog.log(TAG, "loadAndSetAliasAndTags" + " load succeed:" + alias);

				// Null tags become an empty set, so setAliasAndTagsWithRetry always receives a set.
				HashSet<String> tags = null;
				if (set == null)
					tags = new HashSet<String>();
				else
					tags = new HashSet<String>(Arrays.asList(set));

				// Success returns here, so no further attempt is made.
				PushManager.getInstance().setAliasAndTagsWithRetry(context, 0, alias, tags);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each retry adds one recursive call, bounded by MAX_RETRY_COUNT.
		retryLoadAliasAndTags(reloadTime + 1, context, registrationId);
	}
}
