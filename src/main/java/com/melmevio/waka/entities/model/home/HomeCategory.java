/*
 * Represents a home tab. Ids -1, -2 and -3 mark the recommend, market and card tabs, and the
 * constructor maps each id to an apiType. Any other id counts as a shop category.
 */
package com.melmevio.waka.entities.model.home;

import com.melmevio.waka.common.util.StringUtils;

import java.io.Serializable;

public class HomeCategory implements Serializable {
    public static final int ID_MARKET = -2;
    public static final int ID_RECOMMEND = -1;
    public static final int ID_CARD = -3;

    public static final int API_TYPE_SHOP = 0;
    public static final int API_TYPE_RECOMMEND = 1;
    public static final int API_TYPE_MARKET = 2;
    public static final int API_TYPE_CARD = 3;

    private int id;
    private String categoryName;
    private String param;
    private int apiType = API_TYPE_SHOP;

    /**
     * The no-arg constructor leaves id at 0 and apiType at shop.
     */
    public HomeCategory() {

    }

    public HomeCategory(int id, String categoryName, String param) {
        if (id == ID_RECOMMEND) {
            this.apiType = API_TYPE_RECOMMEND;
        } else if (id == ID_MARKET) {
            this.apiType = API_TYPE_MARKET;
        } else if (id == ID_CARD) {
            this.apiType = API_TYPE_CARD;
        } else {
            this.apiType = API_TYPE_SHOP;
        }
        this.id = id;
        this.param = param;
        this.categoryName = categoryName;
    }

    public int getId() {
        return id;
    }

    public String getParam() {
        return param;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getApiType() {
        return apiType;
    }

    /**
     * Matches on apiType and param only, so names and ids are ignored. Two shop tabs with ids 4
     * and 7 but the same param match, and a null on either side gives false.
     */
    public static boolean isSameCategory(HomeCategory res, HomeCategory target) {
        return res != null && target != null && res.getApiType() == target.getApiType() && StringUtils.isEqualIgnoreNull(res.getParam(), target.getParam());
    }

    /**
     * Each factory call returns a new instance with a null param.
     */
    public static HomeCategory getMarketCategory() {
        return new HomeCategory(ID_MARKET, "商场", null);
    }

    public static HomeCategory getRecommendCategory() {
        return new HomeCategory(ID_RECOMMEND, "推荐", null);
    }

    public static HomeCategory getCardCategory() {
        return new HomeCategory(ID_CARD, "办卡", null);
    }
}
