/*
 * Plain holder for the values sent in the X-UserAgent request header: the app version, platform,
 * device, system, channel and device id, and the city with its coordinates.
 */
package com.melmevio.waka.common.net;

/**
 * The X-UserAgent header: HttpClientManager sends its JSON with every request. Null fields are left out.
 */
public class UserAgent {
    private String versionName;
    /**
     * As an int it can never be null, so it is never left out and reads 0 when unset.
     */
    private int versionCode;
    private String platform;
    private String deviceModel;
    private String systemVersion;
    private String channelId;
    private String deviceId;
    private String cityName;
    /**
     * Coordinates are strings, matching how the location code stores them.
     */
    private String lat;
    private String lng;

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
