/*
 * Lets the user pick a place by panning a map: whenever the map comes to rest, the centre is
 * reverse-geocoded and the nearby POIs fill the list, and tapping one stores it in
 * LocationController and finishes with RESULT_OK. initData first centres the map on the last
 * stored location and, depending on that location's type, also starts device location updates.
 * updateLocation moves the camera only for the first position it gets (the firstLocation flag);
 * later fixes just move the my-location marker. initListeners relies on the views that initViews
 * looked up.
 */
package com.melmevio.waka.page.location;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.location.LocationController;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.AnalyticsUtils;

import java.util.HashMap;

/**
 * 位置选择页面
 */
public class LocationSelectorActivity extends BasicActivity {
    /**
     * Set to null in onDestroy, so updateLocation drops any location fix that arrives after the
     * map is destroyed.
     */
    TextureMapView mapView;
    private PoiAdapter poiAdapter;
    private RecyclerView recyclerView;

    LocationClient locationClient;
    BaiduMap baiduMap;
    private GeoCoder geoCoder;

    /**
     * Latest position pushed to the map's my-location layer; it is only written here.
     */
    private MyLocationData locationData;
    /**
     * True until the first updateLocation call, which centres the camera at zoom 18 and geocodes
     * that point. When initData uses the stored location, later device fixes never recentre the
     * map.
     */
    boolean firstLocation = true;
    View emptyView;

    @Override
    public String getPageName() {
        return "LocationSelectorAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("功能_选择位置", (HashMap)null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location_selector;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.location_selector_recycler);
        mapView = (TextureMapView) findViewById(R.id.location_selector_map);
        emptyView = findViewById(R.id.location_selector_poi_empty);
    }

    @Override
    protected void initListeners() {

        findViewById(R.id.location_selector_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationSelectorActivity.this.finish();
            }
        });

        // 选项列表初始化
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        poiAdapter = new PoiAdapter(this, new PoiAdapter.PoiSelectListener() {
            @Override
            public void onPoiSelected(PoiInfo info) {
                // Stay null when the POI has no coordinates, so the stored location then carries
                // only city and name.
                Double lat = null;
                Double lng = null;
                if (info.location != null) {
                    lat = info.location.latitude;
                    lng = info.location.longitude;
                }
                // The type argument 1 is passed unchanged together with the chosen POI's city,
                // coordinates and name.
                LocationController.getInstance(LocationSelectorActivity.this).setLocation(
                        1,
                        LocationController.AutoLocationInfo.create(info.city, lat, lng, info.name));
                // The result carries no extras, so a caller has to read the chosen place back from
                // LocationController.
                setResult(RESULT_OK);
                LocationSelectorActivity.this.finish();
            }
        });
        recyclerView.setAdapter(poiAdapter);

        // 地图初始化
        baiduMap = mapView.getMap();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // Only a non-null, error-free result with at least one POI counts as success. Any
                // other case clears the list and shows the empty view.
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR
                        && reverseGeoCodeResult.getPoiList() != null && reverseGeoCodeResult.getPoiList().size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    poiAdapter.setPoiList(reverseGeoCodeResult.getPoiList());
                    // The list is replaced for each new map centre, so it jumps back to the top.
                    recyclerView.scrollToPosition(0);
                } else {
                    poiAdapter.setPoiList(null);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Geocoding runs only when a pan or zoom has finished, not on every intermediate
            // frame, so there is one request per map movement.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                LatLng target = mapStatus.target;
                reverseGeocode(target);
            }
        });
    }

    @Override
    protected void initData() {
        // Hidden until the first geocode result decides whether any POIs exist.
        emptyView.setVisibility(View.GONE);

        LocationController.AutoLocationInfo last = LocationController.getInstance(this).getLocation();
        // All three stored fields must be non-empty. Coordinates are stored as strings, and if
        // parsing fails the exception is printed and firstLocation stays true, so the first device
        // fix centres the map instead.
        if (!TextUtils.isEmpty(last.city) && !TextUtils.isEmpty(last.longitude) && !TextUtils.isEmpty(last.latitude)) {
            try {
                updateLocation(246.4f, 0, Double.parseDouble(last.latitude), Double.parseDouble(last.longitude));
                // A stored type other than 0 keeps the stored place and never starts the location
                // client. With type 0 the client still starts, but because firstLocation is now
                // false its fixes only move the marker.
                if (last.getType() != 0) {
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Must be enabled for setMyLocationData to show the position marker.
        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new LocationReceiver());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll coordinates are requested for use on this map, and a scan span of 1000 ms asks
        // for a fix every second until onDestroy stops the client.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private void reverseGeocode(LatLng target) {
        // Asynchronous: the POI list arrives later in onGetReverseGeoCodeResult.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(target));
    }

    private void updateLocation(float accuracy, float direction, double latitude, double longitude) {
        if (mapView != null) {
            locationData = new MyLocationData.Builder().accuracy(accuracy).direction(direction).latitude(latitude).longitude(longitude).build();
            baiduMap.setMyLocationData(locationData);
            if (firstLocation) {
                firstLocation = false;
                final LatLng ll = new LatLng(latitude, longitude);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                reverseGeocode(ll);
            }
        }
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        ScreenUtil.setStatusBarDarkMode(this, true);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Null when initData returned early with a stored location.
        if (locationClient != null) {
            locationClient.stop();
        }
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                int type = bdLocation.getLocType();
                // Only GPS, network and offline fix types are used; every other location type code
                // is ignored.
                if (type == BDLocation.TypeGpsLocation
                        || type == BDLocation.TypeNetWorkLocation
                        || type == BDLocation.TypeOffLineLocation) {
                    updateLocation(bdLocation.getRadius(), 0f, bdLocation.getLatitude(), bdLocation.getLongitude());
                }
            }
        }
    }
}
