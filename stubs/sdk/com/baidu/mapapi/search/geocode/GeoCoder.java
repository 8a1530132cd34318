/*
 * Stand-in for the Baidu search SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder): Baidu's
 * online service is not rebuilt. It knows the places of PLACES (the device's city, where the
 * location stand-in puts it, and the other cities of the stand-in server's seed); a reverse
 * geocode answers, on the main looper, with the places within 3 km of the point, nearest first,
 * or RESULT_NOT_FOUND when none is.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
    /** name, address, city, latitude, longitude */
    static final Object[][] PLACES = {
            {"天安门", "东城区东长安街", "北京", 39.915119, 116.403963},
            {"王府井", "东城区王府井大街", "北京", 39.914420, 116.410885},
            {"前门", "东城区前门大街", "北京", 39.899670, 116.398157},
            {"人民广场", "黄浦区人民大道", "上海", 31.232330, 121.475070},
            {"天河城", "天河区天河路", "广州", 23.131943, 113.323350},
    };
    private static final double RANGE_METERS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        final List<PoiInfo> near = new ArrayList<>();
        for (Object[] place : PLACES) {
            PoiInfo info = new PoiInfo();
            info.name = (String) place[0];
            info.address = (String) place[1];
            info.city = (String) place[2];
            info.location = new LatLng((Double) place[3], (Double) place[4]);
            if (point != null && distance(point, info.location) <= RANGE_METERS) {
                near.add(info);
            }
        }
        Collections.sort(near, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(point, a.location), distance(point, b.location));
            }
        });
        result.poiList = near;
        result.error = near.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    static double distance(LatLng a, LatLng b) {
        double r = 6371000, la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
        double dla = la2 - la1, dlo = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }
}
