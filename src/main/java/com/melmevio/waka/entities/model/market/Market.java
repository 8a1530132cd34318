/*
 * Serializable model of a shopping mall with distance, counts, coordinates and watch state. The
 * TYPE_ constants name the values the type field can carry. Distance text is exposed only while
 * location is available, checked through the LocationController singleton on each call.
 * onWatchChange is the only mutator and sets the watch flag and count together.
 */
package com.melmevio.waka.entities.model.market;

import android.content.Context;

import com.melmevio.waka.common.location.LocationController;

import java.io.Serializable;

/**
 * 商场信息实体类
 *
 */
public class Market implements Serializable {

    /**
     * Four values are defined, 1 through 4. getType returns whatever number was stored, so other
     * values are not rejected.
     */
    public static final int TYPE_WATCHED = 1;
    public static final int TYPE_NEARBY = 2;                                  // 附近商圈
    public static final int TYPE_MAX_OFFERS = 3;                              // 最大优惠
    public static final int TYPE_MAX_WATCHED = 4;

    private long id;
    private double distance;
    private String distanceDisplay;
    private String marketFullName;
    private String address;
    private boolean isWatch;
    private String shopCount;
    private String voucherCount;
    private String powerDesc;
    private String marketImageUrl;
    private int watchCount;
    private int type;
    /**
     * Coordinates stay strings; callers must parse them to get numbers.
     */
    private String longitude;
    private String latitude;

    public long getId() {
        return id;
    }

    public double getDistance() {
        return distance;
    }

    public String getDistanceDisplay() {
        // Returns null whenever location is unavailable, even if distanceDisplay holds text, so
        // callers must handle null.
        return LocationController.getInstance((Context) null).isLocationAvailable() ? distanceDisplay : null;
    }

    public String getMarketFullName() {
        return marketFullName;
    }

    public String getAddress() {
        return address;
    }

    public boolean isWatch() {
        return isWatch;
    }

    public String getShopCount() {
        return shopCount;
    }

    public String getVoucherCount() {
        return voucherCount;
    }

    public String getPowerDesc() {
        return powerDesc;
    }

    public String getMarketImageUrl() {
        return marketImageUrl;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public int getType() {
        return type;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }


    public void onWatchChange(boolean isWatched, int watchCount) {
        // Both values come from the caller. The count is stored as given, not incremented or
        // decremented, so it must already reflect the new watch state.
        this.isWatch = isWatched;
        this.watchCount = watchCount;
    }

}
