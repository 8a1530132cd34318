/*
 * Stand-in for the Baidu location SDK's location result (see LocationClient). The device stands in
 * one place: a network fix (type 161) in 北京市.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds one fixed location: networkFix stamps the current time, sets type 161 and the constant
 * coordinates, and adds city, district, street, description and one point of interest only when an
 * address is asked for. Address getters give null without a city; radius, speed, altitude and
 * direction are constants.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final String DEVICE_CITY = "北京市";
    public static final double DEVICE_LATITUDE = 39.915119;
    public static final double DEVICE_LONGITUDE = 116.403963;

    private int locType;
    private String time;
    private double latitude;
    private double longitude;
    private String city;
    private String district;
    private String street;
    private String locationDescribe;
    private List<Poi> poiList = new ArrayList<>();

    static BDLocation networkFix(boolean withAddress) {
        BDLocation location = new BDLocation();
        location.locType = 161;
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        location.latitude = DEVICE_LATITUDE;
        location.longitude = DEVICE_LONGITUDE;
        if (withAddress) {
            location.city = DEVICE_CITY;
            location.district = "东城区";
            location.street = "东长安街";
            location.locationDescribe = "在天安门附近";
            location.poiList.add(new Poi("天安门"));
        }
        return location;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locType == 161 ? "NetWork location successful!" : "";
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return 40f;
    }

    public String getCountryCode() {
        return city == null ? null : "0";
    }

    public String getCountry() {
        return city == null ? null : "中国";
    }

    public String getCityCode() {
        return city == null ? null : "131";
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return city == null ? null : "中国" + city + district + street;
    }

    public int getUserIndoorState() {
        return -1;
    }

    public float getDirection() {
        return -1f;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }

    public float getSpeed() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public double getAltitude() {
        return 0;
    }

    public int getGpsAccuracyStatus() {
        return 0;
    }

    public boolean hasAltitude() {
        return false;
    }

    public int getOperators() {
        return 0;
    }
}
