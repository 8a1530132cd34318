/*
 * Wraps the SDK's LocationClient in one shared listener that fans each result out to registered
 * LocationCallbacks. startLocation creates, configures and starts the client when none is running;
 * later calls only add their callback. onReceiveLocation turns an SDK result into a success flag,
 * a city without its trailing 市, coordinates and a description, and notifyCallbacks passes them
 * on. Callbacks are held weakly, so each caller must keep its own strong reference. In dev mode, a
 * configured test location from TestLocationHelper replaces the SDK result.
 */
package com.melmevio.waka.common.location;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 尝试获取地理位置的receiver
 * 
 */
public class LocationReceiver extends BDAbstractLocationListener {
	private Context context = null;
	private LocationClient locationClient = null;
	private static LocationReceiver instance = null;
	/**
	 * Created lazily by addCallback. Only clearCallbacks removes entries; removeCallback and
	 * garbage collection leave empty references in place.
	 */
	private ArrayList<WeakReference<LocationCallback>> callbacks;
	
	private LocationReceiver(Context context) {
		this.context = context;
	}
	
	/**
	 * Only the first call's context is stored; later calls get the existing instance.
	 */
	public static LocationReceiver getInstance(Context context) {
		if(instance == null) {
			instance = new LocationReceiver(context);
		}
		
		return instance;
	}
	
	private void applyOptions(boolean refresh, int spanTime) {
		LocationClientOption options = new LocationClientOption();
		// Battery-saving mode together with setOpenGps(false) below keeps the SDK from using GPS.
		options.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); // 使用省电定位，限制GPS定位逻辑
		options.setCoorType("bd09ll");
		
		// A refresh asks for a single result with span 0. Otherwise spanTime is passed as the
		// repeat interval; CityController passes 150.
		if(refresh) {
			options.setScanSpan(0); // 单次请求
		} else {
			options.setScanSpan(spanTime);
		}
		
		options.setIsNeedAddress(true);
		options.setIsNeedLocationDescribe(true);
		options.setOpenGps(false);
		options.setLocationNotify(false);
		
		if(locationClient != null) {
			locationClient.setLocOption(options);
		}
	}
	
	/**
	 * The loop re-reads size() on every pass. A removeCallback made from onLocated only swaps an
	 * entry, and a callback added from inside is appended and also notified in this same pass.
	 */
	private void notifyCallbacks(final boolean succeed, final String city, final double latitude, double longitude, final String locationDescribe) {
		if(callbacks != null) {
			for(int i = 0; i < callbacks.size(); i++) {
				LocationCallback cb = callbacks.get(i).get();
				
				if(cb != null) {
					cb.onLocated(succeed, city, latitude, longitude, locationDescribe);
				}
			}
		}
	}
	
	public void clearCallbacks() {
		if(callbacks != null) {
			callbacks.clear();
		}
	}
	
	/**
	 * Adding the same callback twice creates two entries, so it is notified twice for each result.
	 */
	public void addCallback(LocationCallback cb) {
		if(cb != null) {
			if(callbacks == null) {
				callbacks = new ArrayList<WeakReference<LocationCallback>>();
			}
			
			callbacks.add(new WeakReference<LocationCallback>(cb));
		}
	}
	
	/**
	 * Empties every entry of cb in place, like a collected referent, so a callback may call this
	 * from its own onLocated while notifyCallbacks walks the list.
	 */
	public void removeCallback(LocationCallback cb) {
		if(callbacks != null) {
			for(int i = 0; i < callbacks.size(); i++) {
				if(callbacks.get(i).get() == cb) {
					callbacks.set(i, new WeakReference<LocationCallback>(null));
				}
			}
		}
	}
	
	public boolean startLocation(LocationCallback cb, boolean refresh, int spanTime) {
		// A client is configured and started only when it is null or isStarted() returns false. Otherwise
		// the callback is just added, the existing options stay, and the method returns false.
		if((locationClient == null) || !locationClient.isStarted()) {
			if(locationClient == null) {
				locationClient = new LocationClient(MainApplication.getInstance().getApplicationContext());
			}
			
			// Registration, the callback and the options are all set before start(), so the first
			// result uses them.
			locationClient.registerLocationListener(this);
			addCallback(cb);
			applyOptions(refresh, spanTime);
			locationClient.start();
			return true;
		}
		
		addCallback(cb);
		
		return false;
	}
	
	public boolean isLocating() {
		return (locationClient != null) && locationClient.isStarted();
	}
	
	public boolean stopLocation() {
		if((locationClient != null) && locationClient.isStarted()) {
			locationClient.stop();
			// Dropping the client makes the next startLocation build a fresh one. Callbacks are
			// kept across a stop.
			locationClient = null;
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// In dev mode with test coordinates set, this SDK result is discarded. The test result
		// arrives later on the main handler instead. Without test coordinates, processing falls
		// through to the SDK result.
		if(AppConfig.devMode) {
			boolean testLocation = TestLocationHelper.startTestLocation(new TestLocationHelper.TestLocationCallback() {
				
				@Override
				public void onTestLocationFound(double lat, double lng, String city,
						String locationName) {
					if(!TextUtils.isEmpty(city) && city.endsWith("市")) {
						city = city.substring(0, city.length() - 1);
					}
					
					Logger.log("测试定位信息：" + lat + "-" + lng + "-" + city);
					notifyCallbacks(true, city, lat, lng, locationName);
				}
				
				@Override
				public void onTestLocationFailed() {
					notifyCallbacks(false, null, 0, 0, null);
				}
			});
			
			if(testLocation) {
				return;
			}
		}
		
		// Only location types 61, 161 and 66 below set this flag. Every other type yields a
		// failure with an empty city.
		boolean isSucceed = false;

		if(location == null || location.getLocType() == 167){
			Logger.log("定位无返回结果");
		} else {
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nlocType : ");// 定位类型
			sb.append(location.getLocType());
			sb.append("\nlocType description : ");// *****对应的定位类型说明*****
			sb.append(location.getLocTypeDescription());
			sb.append("\nlatitude : ");// 纬度
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");// 经度
			sb.append(location.getLongitude());
			sb.append("\nradius : ");// 半径
			sb.append(location.getRadius());
			sb.append("\nCountryCode : ");// 国家码
			sb.append(location.getCountryCode());
			sb.append("\nCountry : ");// 国家名称
			sb.append(location.getCountry());
			sb.append("\ncitycode : ");// 城市编码
			sb.append(location.getCityCode());
			sb.append("\ncity : ");// 城市
			sb.append(location.getCity());
			sb.append("\nDistrict : ");// 区
			sb.append(location.getDistrict());
			sb.append("\nStreet : ");// 街道
			sb.append(location.getStreet());
			sb.append("\naddr : ");// 地址信息
			sb.append(location.getAddrStr());
			sb.append("\nUserIndoorState: ");// *****返回用户室内外判断结果*****
			sb.append(location.getUserIndoorState());
			sb.append("\nDirection(not all devices have value): ");
			sb.append(location.getDirection());// 方向
			sb.append("\nlocationdescribe: ");
			sb.append(location.getLocationDescribe());// 位置语义化信息
			sb.append("\nPoi: ");// POI信息
			
			if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
				for (int i = 0; i < location.getPoiList().size(); i++) {
					sb.append(((Poi) location.getPoiList().get(i)).getName() + ";");
				}
			}
			
			if (location.getLocType() == 61) {// GPS定位结果
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());// 速度
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());// 卫星数目
				sb.append("\nheight : ");
				sb.append(location.getAltitude());// 海拔高度
				sb.append("\ngps status : ");
				sb.append(location.getGpsAccuracyStatus());// *****gps质量判断*****
				sb.append("\ndescribe : ");
				sb.append("gps定位成功");
				isSucceed = true;
			} else if (location.getLocType() == 161) {// 网络定位结果
				if (location.hasAltitude()) {
					sb.append("\nheight : ");
					sb.append(location.getAltitude());// 高度
				}
				sb.append("\noperationers : ");// 运营商信息
				sb.append(location.getOperators());
				sb.append("\ndescribe : ");
				sb.append("网络定位成功");
				isSucceed = true;
			} else if (location.getLocType() == 66) {// 离线定位结果
				sb.append("\ndescribe : ");
				sb.append("离线定位成功，离线定位结果也是有效的");
				isSucceed = true;
			} else if (location.getLocType() == 167) {// 服务端网络定位失败
				sb.append("\ndescribe : ");
				sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
			} else if (location.getLocType() == 63) {// 网络不通
				sb.append("\ndescribe : ");
				sb.append("网络不同导致定位失败，请检查网络是否通畅");
			} else if (location.getLocType() == 62) {// 无法获取有效定位依据
				sb.append("\ndescribe : ");
				sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
			}
			Logger.log(sb.toString());
		}
		
		// Sends an empty city here, while the test failure path sends a null city.
		if(location == null) {
			notifyCallbacks(false, "", 0, 0, null);
			return;
		}
		
		String currentCity = "";
		
		// A city ending in 市 loses only that last character. A failed non-null result still passes
		// the SDK's coordinates and description along with the empty city.
		if(isSucceed) {
			currentCity = location.getCity();
			
			if(!TextUtils.isEmpty(currentCity) && currentCity.endsWith("市")) {
				currentCity = currentCity.substring(0, currentCity.length() - 1);
			}
		}
		
		notifyCallbacks(isSucceed, currentCity, location.getLatitude(), location.getLongitude(), location.getLocationDescribe());
	}
	
	/**
	 * 定位回调接口
	 *
	 */
	public static interface LocationCallback {
		void onLocated(boolean succeed, String city, double lat, double lon, String locationDescribe);
	}
}
