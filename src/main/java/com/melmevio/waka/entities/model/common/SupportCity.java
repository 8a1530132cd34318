package com.melmevio.waka.entities.model.common;

import java.io.Serializable;

/**
 * 支持城市实体
 */
public class SupportCity implements Serializable {

    /**
     * id and cityId are separate values; HomeConfig.isSupportCity matches by cityName only.
     */
    private int id;
    private int cityId;
    private String cityName;
    private boolean status;
    private Double latitude;
    private Double longitude;
    /**
     * The name's pinyin; its first letter files the city under that letter in the city selector.
     */
    private String pinyin;

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getId() {
        return id;
    }

    public boolean isStatus() {
        return status;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getPinyin() {
        return pinyin;
    }
}
