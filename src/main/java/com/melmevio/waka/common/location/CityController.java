/*
 * Keeps the app-wide current city and the latest located position. The first getInstance builds
 * the single instance; its constructor loads the saved city from preferences and immediately
 * requests a location. The location callback records the position and, in auto mode, switches the
 * current city through setCity. setCity saves the change and notifies the registered
 * CityListeners. The getLocated* methods expose coordinates only while the current city equals the
 * located city. cityLock guards currentCity in setCity and getCurrentCity, while the location
 * fields are written without it.
 */
package com.melmevio.waka.common.location;

import android.content.Context;
import android.text.TextUtils;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.util.PreferenceHelper;

import java.util.ArrayList;

public class CityController {
	
	/**
	 * 城市数据更改Listener
	 *
	 */
	public static interface CityListener {
		/**
		 * Called synchronously from setCity while cityLock is held, once for each registered
		 * non-null listener.
		 */
		void onCityChanged(CityController cc);
	}
	
	/**
	 * 自动模式：定位成功后切换至定位城市
	 */
	public static final int MODE_AUTO = 0;
	
	public static final int MODE_MANUAL = 1;
	
	public static final int MODE_FIXED = 2;
	
	private static CityController instance = null;
	
	/**
	 * An empty array means every city is accepted; see isSupportedCity.
	 */
	public String[] supportedCities = new String[0];
	
	public ArrayList<CityListener> listeners = null;
	
	private String currentCity = null;
	
	private int cityType = MODE_AUTO;
	
	private String locatedCity = null;
	private String latitude = null;
	private String longitude = null;
	private String locationDescription = null;
	
	/**
	 * Kept as a field because LocationReceiver holds callbacks only through weak references.
	 * Without this strong reference the callback could be collected, and location results would
	 * stop reaching this controller.
	 */
	private LocationReceiver.LocationCallback locationListener;
	
	private long locatedTime = 0;
	
	private String cityLock = "lock_find_city";
	
	private Context appContext = null;
	
	private boolean locationDone = false;
	
	/**
	 * Only the first call's context is used; later calls get the existing instance and their
	 * context is ignored.
	 */
	public static final CityController getInstance(Context context) {
		if(instance == null) {
			instance = new CityController(context.getApplicationContext());
		}
		
		return instance;
	}
	
	private CityController(Context context) {
		appContext = (context==null)?MainApplication.getInstance().getApplicationContext():context;
		appContext = appContext.getApplicationContext();
		
		listeners = new ArrayList<CityController.CityListener>(4);
		currentCity = PreferenceHelper.getInstance(appContext).getUserCityName();
		
		// 定位监听器
		locationListener = new LocationReceiver.LocationCallback() {
			
			@Override
			public void onLocated(boolean succeed, String city, double lat,
					double lon, String locationDescribe) {
				
				Logger.log("location", "location result:" + succeed +
						"\ncity:" + city + "\nlat:" + lat + "\nlng:" + lon +  
						"\nlocationDescribe:" + locationDescribe);
				// Set on every result, success or failure, so isLocationDone only reports that at
				// least one attempt has finished.
				locationDone = true;
				if(succeed && !TextUtils.isEmpty(city)) {
					updateLocation(city, lat, lon, locationDescribe);
				} 
				
				// This can pass an empty city on a successful result. setCity drops null or blank
				// names, so in that case the current city stays as it is.
				if(succeed && isAutoMode()) {
					setCity(city, MODE_AUTO);
				} 
			}
		};
		
		requestLocation(locationListener); // 启动时请求定位
	}
	
	/**
	 * 增加CityListener
	 * @param listener 
	 */
	public void addListener(CityListener listener) {
		listeners.add(listener);
		Logger.log("CityController", "listeners size:" + listeners.size());
	}
	
	/**
	 * 发起定位请求，不强行刷新（获取当前定位结果）
	 * @param listener
	 */
	public void requestLocation(LocationReceiver.LocationCallback listener) {
		requestLocationWithRefresh(listener, false);
	}
	
	/**
	 * 发起定位请求，定位结果回馈至CallBack
	 * @param listener
	 * @param fresh 是否强制进行刷新，true：强制进行刷新
	 */
	public void requestLocationWithRefresh(LocationReceiver.LocationCallback listener, boolean fresh) {
		LocationReceiver lr = LocationReceiver.getInstance(MainApplication.getInstance());

		if(fresh) {
			lr.stopLocation();
		}
		// This is always a non-refresh start with span 150, so fresh only decides whether the
		// running client is stopped first. stopLocation discards the receiver's client, so
		// startLocation then builds and starts a new one, and callbacks registered earlier stay
		// registered.
		lr.startLocation(listener, false, 150);

		
	}
	
	/**
	 * 更新定位数据
	 * @param city
	 * @param latitude
	 * @param longitude
	 * @param description
	 */
	public void updateLocation(String city, double latitude, double longitude, String description) {
		this.locatedCity = city;
		this.latitude = String.valueOf(latitude);
		this.longitude = String.valueOf(longitude);
		this.locationDescription = description;
		this.locatedTime = System.currentTimeMillis();
	}
	
	/**
	 * 设置当前城市，针对切换场景
	 * @param city
	 * @param type
	 */
	public void setCity(String city, int type) {
		synchronized(cityLock) {
			// When the supported list is non-empty, a city not on it is ignored silently and no
			// listener is notified.
			if(isSupportedCity(city)) {
				if(city == null || "".equals(city.trim())) {
					return;
				}
				
				// Example: the current city is "A" in auto mode. setCity("A", MODE_MANUAL) still
				// saves and notifies, because the type changed. Repeating the same call does
				// nothing.
				if(!city.equals(currentCity) || type != cityType) {
					currentCity = city;
					cityType = type;
					PreferenceHelper.getInstance(appContext).saveCity(city, type); // 保存城市
					
					// Listeners must not add or remove listeners from onCityChanged, because this
					// loop is iterating the same list at that moment.
					for(CityListener listener : listeners) {
						if(listener != null) {
							listener.onCityChanged(this);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 定位服务是否执行完毕，无论成功失败
	 * @return
	 */
	public boolean isLocationDone(){
		return this.locationDone;
	}
	
	public boolean isSupportedCity(String city) {
		if(supportedCities == null || supportedCities.length == 0) {
			return true;
		}
		
		for(String c : supportedCities) {
			// Entries must not be null, since equals is called on each entry. A null city never
			// matches a non-empty list.
			if(c.equals(city)) {
				return true;
			}
		}
		
		return false;
	}
	
	public String getCurrentCity() {
		synchronized(cityLock) {
			// Reloads from preferences while the field is still null, for example when no city was
			// saved at construction time.
			if(currentCity == null) {
				currentCity = PreferenceHelper.getInstance(appContext).getUserCityName();
			}
			
			return currentCity;
		}
	}
	
	public void removeListener(CityListener listener) {
		listeners.remove(listener);
	}
	
	public boolean isAutoMode() {
		return cityType == MODE_AUTO;
	}
	
	public String getLocatedCity() {
		return locatedCity;
	}
	
	public String getLatitude() {
		return latitude;
	}
	
	public String getLongitude() {
		return longitude;
	}
	
	public String getLocationDescription() {
		return locationDescription;
	}
	
	/**
	 * 如果当前显示城市和定位城市不是同城，直接返回null
	 * @return
	 */
	public String getLocatedLongitude() {
		// Example: current "X" and located "X" returns the longitude string. Current "X" with
		// located "Y", or with no fix yet, returns null.
		String currentCity = getCurrentCity();
		
		if(!TextUtils.isEmpty(currentCity) && currentCity.equals(getLocatedCity())) {
			return getLongitude();
		}
		
		return null;
	}
	
	/**
	 * 如果当前显示城市和定位城市不是同城，直接返回null
	 * @return
	 */
	public String getLocatedLatitude() {
		String currentCity = getCurrentCity();
		
		if(!TextUtils.isEmpty(currentCity) && currentCity.equals(getLocatedCity())) {
			return getLatitude();
		}
		
		return null;
	}
	
	/**
	 * 获取定位描述，若当前城市和定位城市不一致，返回null
	 * @return
	 */
	public String getLocatedDescription() {
		String currentCity = getCurrentCity();
		
		if(!TextUtils.isEmpty(currentCity) && currentCity.equals(getLocatedCity())) {
			return getLocationDescription();
		} else {
			return null;
		}
	}
	
	/**
	 * 地理位置码：经度,纬度,当前城市
	 * @return
	 */
	public String getLocationKey() {
		// Longitude comes first. Example: lat "30.5", lon "120.1", city "X" gives "120.1,30.5,X".
		// Before any fix the result is ",,X", and a null city is appended as "null".
		String latitude = getLatitude();
		String longitude = getLongitude();
		
		StringBuilder location = new StringBuilder();
		location.append(longitude == null ? "" : longitude).append(',');
		location.append(latitude == null ? "" : latitude).append(',');
		location.append(getCurrentCity());
		
		return location.toString();
	}
	
	/**
	 * 是否有经纬度及当前城市数据
	 * @return
	 */
	public boolean hasLocation() {
		// Reads the raw currentCity field rather than calling getCurrentCity, so a city that has
		// not been reloaded yet counts as missing.
		return !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(currentCity);
	}
}
