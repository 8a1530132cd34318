/*
 * Holds one process-wide manager that lazily builds two OkHttp clients and a cached UserAgent
 * describing the app and device. One client uses 10-second and the other 130-second connect, read
 * and write timeouts. Callers get the manager through either getInstance overload, then take a
 * client or the user-agent JSON from it. App and device details are put into the UserAgent once,
 * while city name and coordinates are refreshed from CityController on every getUserAgent or
 * getUserAgentJson call.
 */
package com.melmevio.waka.common.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.common.util.JsonUtils;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientManager {

	public static final int DEFAULT_FLAG = 0;

	public static final int SHORT_TIMEOUT_MS = 10 * 1000;//短超时
	/**
	 * 13 * 10 * 1000 = 130000 ms, which is 130 seconds, thirteen times the short timeout.
	 */
	public static final int LONG_TIMEOUT_MS = 13 * 10 * 1000;//长超时

	private static HttpClientManager instance = null;
	private UserAgent userAgent = null;
	private OkHttpClient shortTimeoutClient;
	private OkHttpClient longTimeoutClient;

	private HttpClientManager() {
	}

	private HttpClientManager(Context context) {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; the constructor keeps
	 * nothing from the Context, so which overload runs first does not change the result.
	 */
	public static synchronized HttpClientManager getInstance() {
		if (instance == null) {
			instance = new HttpClientManager(MainApplication.getInstance().getApplicationContext());
		}
		return instance;
	}

	/**
	 * Once the instance exists, any Context passed here is ignored.
	 */
	public static synchronized HttpClientManager getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClientManager(context);
		}
		return instance;
	}

	/**
	 * Built on first use and then reused, so every caller shares one client and its connection
	 * pool; synchronized so two threads cannot each build one.
	 */
	public synchronized OkHttpClient getShortTimeoutClient() {
		if (shortTimeoutClient == null) {
			shortTimeoutClient = new OkHttpClient.Builder()
					.connectTimeout(SHORT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
					.readTimeout(SHORT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
					.writeTimeout(SHORT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
					.build();
		}
		return shortTimeoutClient;
	}

	public synchronized OkHttpClient getLongTimeoutClient() {
		if (longTimeoutClient == null) {
			longTimeoutClient = new OkHttpClient.Builder()
					.connectTimeout(LONG_TIMEOUT_MS, TimeUnit.MILLISECONDS)
					.readTimeout(LONG_TIMEOUT_MS, TimeUnit.MILLISECONDS)
					.writeTimeout(LONG_TIMEOUT_MS, TimeUnit.MILLISECONDS)
					.build();
		}
		return longTimeoutClient;
	}

	/**
	 * @return json of user agent
	 */
	public String getUserAgentJson() {
		// Called for its side effect: it creates userAgent on first use and refreshes the location
		// fields before they are serialized.
		getUserAgent();
		String json = null;
		try {
			json = JsonUtils.toJson(userAgent);
			String city = userAgent.getCityName();
			if (!TextUtils.isEmpty(city)) {
				// String.replace swaps every occurrence of the city text anywhere in the JSON, for
				// example New York becomes New+York. If encode throws, the unencoded JSON is
				// returned; if toJson throws, the result is null.
				json = json.replace(city, URLEncoder.encode(city, "utf-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public UserAgent getUserAgent() {
		if (userAgent == null) {
			userAgent = new UserAgent();

			userAgent.setVersionName(ScreenUtil.getVersionName());
			userAgent.setVersionCode(ScreenUtil.getVersionCode());
			userAgent.setPlatform("android");
			userAgent.setDeviceModel(Build.MODEL);
			userAgent.setSystemVersion(Build.VERSION.RELEASE);
			userAgent.setChannelId(ScreenUtil.getChannel());

			userAgent.setDeviceId(AppUtils.getUuid());
		}

		// These three fields are rewritten on every call, while the fields above are set only when
		// userAgent is first created.
		userAgent.setCityName(CityController.getInstance(null).getLocatedCity());

		userAgent.setLat(CityController.getInstance(null).getLatitude());
		userAgent.setLng(CityController.getInstance(null).getLongitude());

		return userAgent;
	}

}
