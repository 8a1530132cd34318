package com.melmevio.waka.common.location;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.util.JsonUtils;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.entities.model.common.SupportCity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 当前使用的位置：CityController 的城市和定位结果，加上用户选中的地点（城市或POI），以及历史城市。
 */
public class LocationController {

	/**
	 * 位置数据更改Listener
	 */
	public static interface LocationChangeListener {
		void onLocationChanged(LocationController controller, boolean cityChange, boolean describeChange, boolean selectTypeChange);
	}

	/**
	 * 一个位置：城市、经纬度（字符串，同 CityController）和位置描述。
	 */
	public static class AutoLocationInfo {
		public String city;
		public String latitude;
		public String longitude;
		public String locationDescribe;
		/**
		 * CityController 的城市模式：MODE_AUTO 定位得到，MODE_MANUAL 用户选择
		 */
		private int type = CityController.MODE_AUTO;

		/**
		 * A null coordinate stays null.
		 */
		public static AutoLocationInfo create(String city, Double lat, Double lng, String locationDescribe) {
			AutoLocationInfo info = new AutoLocationInfo();
			info.city = city;
			info.latitude = (lat == null) ? null : String.valueOf(lat);
			info.longitude = (lng == null) ? null : String.valueOf(lng);
			info.locationDescribe = locationDescribe;
			return info;
		}

		public int getType() {
			return type;
		}

		/**
		 * 城市加位置描述，例如 "北京  天安门"；没有城市时为空串
		 */
		public String getCityDescribe() {
			if(TextUtils.isEmpty(city)) {
				return "";
			}
			return TextUtils.isEmpty(locationDescribe) ? city : city + "  " + locationDescribe;
		}
	}

	private static final String historyCitiesKey = "SP_KEY_HISTORY_CITIES"; // 历史城市
	private static final int HISTORY_CITY_COUNT = 4;

	private static LocationController instance = null;

	private CityController cityController;

	/**
	 * The place last chosen with setLocation. It is the location in use while CityController still
	 * has its city and mode.
	 */
	private AutoLocationInfo selectedLocation = null;

	private ArrayList<WeakReference<LocationChangeListener>> listeners = new ArrayList<>();

	/**
	 * What the listeners were last told about, to work out the change flags.
	 */
	private String lastCity;
	private String lastDescribe;
	private String lastAutoDescribe;
	private int lastType;

	private CityController.CityListener cityListener = new CityController.CityListener() {
		@Override
		public void onCityChanged(CityController cc) {
			notifyChanged();
		}
	};

	/**
	 * Registered after CityController's own callback, so the fix is stored when this runs.
	 */
	private LocationReceiver.LocationCallback locatedCallback = new LocationReceiver.LocationCallback() {
		@Override
		public void onLocated(boolean succeed, String city, double lat, double lon, String locationDescribe) {
			notifyChanged();
		}
	};

	/**
	 * Only the first call uses the context; CityController needs it unless it already exists.
	 */
	public static LocationController getInstance(Context context) {
		if(instance == null) {
			instance = new LocationController(context);
		}
		return instance;
	}

	private LocationController(Context context) {
		cityController = CityController.getInstance(context);
		AutoLocationInfo location = getLocation();
		lastCity = location.city;
		lastDescribe = location.locationDescribe;
		lastAutoDescribe = getAutoLocationInfo().getCityDescribe();
		lastType = location.getType();
		cityController.addListener(cityListener);
		LocationReceiver.getInstance(MainApplication.getInstance()).addCallback(locatedCallback);
	}

	public void addListener(LocationChangeListener listener) {
		listeners.add(new WeakReference<>(listener));
	}

	/**
	 * 当前使用的位置：选中的地点，否则是当前城市，定位在同城时带上定位的经纬度和描述。
	 */
	public AutoLocationInfo getLocation() {
		String city = cityController.getCurrentCity();
		int type = cityController.isAutoMode() ? CityController.MODE_AUTO : CityController.MODE_MANUAL;
		if(selectedLocation != null && selectedLocation.type == type && TextUtils.equals(selectedLocation.city, city)) {
			return selectedLocation;
		}

		AutoLocationInfo location = new AutoLocationInfo();
		location.city = city;
		location.latitude = cityController.getLocatedLatitude();
		location.longitude = cityController.getLocatedLongitude();
		if(location.latitude != null) {
			location.locationDescribe = cityController.getLocationDescription();
		}
		location.type = type;
		return location;
	}

	/**
	 * 定位得到的位置，未定位成功时城市为空
	 */
	public AutoLocationInfo getAutoLocationInfo() {
		AutoLocationInfo info = new AutoLocationInfo();
		info.city = cityController.getLocatedCity();
		info.latitude = cityController.getLatitude();
		info.longitude = cityController.getLongitude();
		info.locationDescribe = cityController.getLocationDescription();
		return info;
	}

	/**
	 * 当前使用的位置是否有经纬度
	 */
	public boolean isLocationAvailable() {
		AutoLocationInfo location = getLocation();
		return !TextUtils.isEmpty(location.latitude) && !TextUtils.isEmpty(location.longitude);
	}

	/**
	 * 选中一个地点：城市交给 CityController（type 即其城市模式），地点记入历史城市。
	 */
	public void setLocation(int type, AutoLocationInfo location) {
		location.type = type;
		selectedLocation = location;
		addHistoryCity(location);
		cityController.setCity(location.city, type);
		// CityController notifies only when the city or mode changed; another place in the same
		// city is told about here.
		notifyChanged();
	}

	/**
	 * 最近选过的城市，最新的在前，最多4个；没有时为null
	 */
	public ArrayList<SupportCity> getHistoryCities() {
		return PreferenceHelper.getInstance(null).getList(historyCitiesKey, SupportCity.class);
	}

	/**
	 * 发起定位请求，结果回馈至callback
	 * @param refresh 是否强制进行刷新
	 */
	public void requestLocation(LocationReceiver.LocationCallback callback, boolean refresh) {
		cityController.requestLocationWithRefresh(callback, refresh);
	}

	public void removeLocationCallback(LocationReceiver.LocationCallback callback) {
		LocationReceiver.getInstance(MainApplication.getInstance()).removeCallback(callback);
	}

	/**
	 * The city goes first, an older entry of the same city is dropped, and the oldest beyond four.
	 * Coordinates are kept under SupportCity's JSON keys.
	 */
	private void addHistoryCity(AutoLocationInfo location) {
		if(TextUtils.isEmpty(location.city)) {
			return;
		}
		JsonObject json = new JsonObject();
		json.addProperty("cityName", location.city);
		json.addProperty("latitude", location.latitude);
		json.addProperty("longitude", location.longitude);

		ArrayList<SupportCity> cities = new ArrayList<>();
		cities.add(JsonUtils.fromJson(json.toString(), SupportCity.class));
		ArrayList<SupportCity> history = getHistoryCities();
		if(history != null) {
			for(SupportCity city : history) {
				if(cities.size() < HISTORY_CITY_COUNT && !location.city.equals(city.getCityName())) {
					cities.add(city);
				}
			}
		}
		PreferenceHelper.getInstance(null).putObject(historyCitiesKey, cities);
	}

	/**
	 * Tells the listeners when the city, the description (of the location in use or of the fix)
	 * or the mode changed since they were last told.
	 */
	private void notifyChanged() {
		AutoLocationInfo location = getLocation();
		String autoDescribe = getAutoLocationInfo().getCityDescribe();
		boolean cityChange = !TextUtils.equals(lastCity, location.city);
		boolean describeChange = !TextUtils.equals(lastDescribe, location.locationDescribe)
				|| !TextUtils.equals(lastAutoDescribe, autoDescribe);
		boolean selectTypeChange = lastType != location.getType();
		lastCity = location.city;
		lastDescribe = location.locationDescribe;
		lastAutoDescribe = autoDescribe;
		lastType = location.getType();

		if(cityChange || describeChange || selectTypeChange) {
			for(WeakReference<LocationChangeListener> ref : new ArrayList<>(listeners)) {
				LocationChangeListener listener = ref.get();
				if(listener != null) {
					listener.onLocationChanged(this, cityChange, describeChange, selectTypeChange);
				}
			}
		}
	}
}
