/*
 * Serializable, getter-only holder for one search header label: a name, an image URL, a parameter
 * string and an int target code, with three named target values declared as constants.
 */
package com.melmevio.waka.entities.model.branch;

import java.io.Serializable;

public class SearchHeaderLabel implements Serializable {
    public static final int TARGET_API = 1; // 跳转api
    public static final int TARGET_CREDIT_CARD = 2; // 跳转信用卡
    public static final int TARGET_COIN = 3; // 跳转金币

    private String name;
    private int target;
    private String param;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public int getTarget() {
        return target;
    }

    public String getParam() {
        return param;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
