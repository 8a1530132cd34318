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
}
