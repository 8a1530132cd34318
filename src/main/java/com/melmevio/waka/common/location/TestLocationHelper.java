/*
 * Supplies a configurable fake location for testing. setTestLocation stores coordinates, an
 * optional city and a name in static fields, then asks CityController for a location. When
 * LocationReceiver gets a result in dev mode, it calls startTestLocation, which runs GeocodeTask
 * on a new thread. The task reverse-geocodes the coordinates over HTTP and fills in a missing city
 * or name. It then posts success or failure to the callback on the main handler.
 */
package com.melmevio.waka.common.location;

import android.content.Context;
import android.text.TextUtils;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.util.JsonUtils;
import com.melmevio.waka.common.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * 定位测试辅助类，便于伪造位置信息
 *
 */
public class TestLocationHelper {
	public static interface TestLocationCallback {
		void onTestLocationFound(double lat, double lng, String city, String locationName);
		void onTestLocationFailed();
	}
	
	/**
	 * 百度地图反地理返回描述结构，方便解析
	 */
	public static class GeoResponse {
		class AddressComponent {
			String city;
		}
		
		class GeoPoint {
			double latitude;
			double longitude;
		}
		
		class GeoResult {
			int confidence;
			String description;
			String formattedAddress;
			AddressComponent addressComponent;
			GeoPoint location;
		}
		
		String status;
		GeoResult result;
	}
	
	/**
	 * Static and shared by all callers, set only through setTestLocation, and read when
	 * startTestLocation starts a task.
	 */
	private static String testLatitude = null; // 测试纬度
	private static String testLongitude = null; // 测试经度
	private static String testCity = null; // 测试所在城市
	private static String testLocationName = null;
	
	private static class GeocodeTask implements Runnable {
		String latitude;
		String longitude;
		String city;
		String testLocationName = "测试位置";
		TestLocationCallback callback;
		
		public GeocodeTask(String latitude, String longitude, String city, String locationName, TestLocationCallback callback){
			this.latitude = latitude;
			this.longitude = longitude;
			this.city = city;
			this.testLocationName = locationName;
			this.callback = callback;
		}
		
		@Override
		public void run() {
			try {
				String testUrl = "http://api.map.baidu.com/geocoder?output=json&location=" 
						+ latitude 
						+ "," 
						+ longitude
						+ "&key=YOUR_BAIDU_MAP_KEY";
				Logger.log("测试定位信息：" + latitude + "," + longitude);
				// 新建一个URL对象  
				URL url = new URL(testUrl);

				// 打开连接  
				URLConnection urlConn = url.openConnection();  

				// The whole response is read as UTF-8 and joined with no line breaks.
				InputStreamReader streamReader = new InputStreamReader(urlConn.getInputStream(), "UTF-8");  
				BufferedReader bufReader = new BufferedReader(streamReader);  
				String line = null;  
				String response = "";  
				while((line = bufReader.readLine()) != null) {  
					response += line;  
				}  

				streamReader.close();
				bufReader.close();

				Logger.log("定位测试信息（响应）：" + response);
				
				// geo.result is used only when the city or name was not supplied. A response
				// without the needed parts throws below and ends in the failure callback.
				GeoResponse geo = JsonUtils.fromJson(response, GeoResponse.class);
				
				if(TextUtils.isEmpty(city)) {
					city = geo.result.addressComponent.city;
				}
				
				if(TextUtils.isEmpty(testLocationName)) {
					testLocationName = geo.result.formattedAddress;
				}
				
				// The suffix is always appended. A supplied name "Park" becomes "Park测试位置", and a
				// fetched address gets the same suffix.
				testLocationName += "测试位置";
				
				// Success needs a non-empty city, taken from the caller or from the response.
				// Coordinates that are not numeric make Double.valueOf throw, which also leads to
				// the failure post.
				if(!TextUtils.isEmpty(city)) {
					final double lat = Double.valueOf(this.latitude);
					final double lng = Double.valueOf(this.longitude);
					
					if(callback != null) {
						// Results are posted so the callback runs on the main handler's thread,
						// not on this worker thread.
						MainApplication.getInstance().getMainHandler().post(new Runnable() {
							
							@Override
							public void run() {
								callback.onTestLocationFound(lat, lng, city, testLocationName);
							}
						});
					}
					
					// Returning here skips the failure post below.
					return;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			if(callback != null) {
				MainApplication.getInstance().getMainHandler().post(new Runnable() {
					
					@Override
					public void run() {
						callback.onTestLocationFailed();
					}
				});
			}
		}
		
	}
	
	/**
	 * 启动测试地理定位
	 * 
	 * @param callback 测试定位结果回调
	 */
	public static boolean startTestLocation(TestLocationCallback callback) {
		// Returns false when either coordinate is empty, so the caller goes on with the real
		// result. A true result only means a task was started, not that it will succeed.
		try {
			if(TextUtils.isEmpty(testLatitude)) {
				return false;
			}

			if(TextUtils.isEmpty(testLongitude)) {
				return false;
			}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		Thread t = new Thread(new GeocodeTask(testLatitude, testLongitude, testCity, testLocationName, callback), "testLocation");
		t.start();
		
		return true;
	}
	
	public static String getTestLatitude() {
		return testLatitude;
	}
	
	public static String getTestLongitude() {
		return testLongitude;
	}
	
	public static String getTestCity() {
		return testCity;
	}
	
	public static String getTestLocationName() {
		return testLocationName;
	}
	
	public static void setTestLocation(Context context, String lat, String lng, String city, String locationName) {
		testLatitude = lat;
		testLongitude = lng;
		testCity = city;
		testLocationName = locationName;
		
		// The null callback is ignored by addCallback, so this only triggers a request. If the
		// receiver is already running, no new start happens, and the test location takes effect
		// with the next result that arrives.
		CityController.getInstance(context).requestLocation(null);
	}
	
}
