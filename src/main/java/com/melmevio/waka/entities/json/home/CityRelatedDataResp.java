/*
 * Exposes the city-specific home page payload. The parsed obj holds a head image URL string, one
 * BankDayVo, and lists of home categories, banners, functions, operation locations, news,
 * activities and popular shops. Each getter reads one field of obj and returns null when obj is
 * absent. Callers must therefore handle null for every section, even when the response itself
 * parsed.
 */
package com.melmevio.waka.entities.json.home;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.common.Banner;
import com.melmevio.waka.entities.model.home.BankDayVo;
import com.melmevio.waka.entities.model.home.HomeActVo;
import com.melmevio.waka.entities.model.home.HomeCategory;
import com.melmevio.waka.entities.model.home.HomeFunction;
import com.melmevio.waka.entities.model.home.OperationLocation;
import com.melmevio.waka.entities.model.home.PopularShop;
import com.melmevio.waka.entities.model.newsletter.Newsletter;

import java.util.ArrayList;

public class CityRelatedDataResp extends BaseResp {
    /**
     * Null when the response has no obj section; every getter below checks it before reading a
     * field, so none of them throws on a missing payload.
     */
    private Obj obj;

    public String getMarketRankHeadImage() {
        return obj == null ? null : obj.marketRankHeadImage;
    }

    public ArrayList<HomeCategory> getHomeCategories() {
        return obj == null ? null : obj.homeCategories;
    }

    public ArrayList<Banner> getBanners() {
        return obj == null ? null : obj.banners;
    }

    public ArrayList<HomeFunction> getFunctions() {
        return obj == null ? null : obj.functions;
    }

    public ArrayList<OperationLocation> getOperationLocations() {
        return obj == null ? null : obj.operationLocations;
    }

    public ArrayList<Newsletter> getNewsList() {
        return obj == null ? null : obj.newsList;
    }

    public ArrayList<HomeActVo> getHomeActVos() {
        return obj == null ? null : obj.homeActVos;
    }

    public BankDayVo getBankDayVo() {
        return obj == null ? null : obj.bankDayVo;
    }

    public ArrayList<PopularShop> getHomePopularShopVos() {
        return obj == null ? null : obj.homePopularShopVos;
    }

    /**
     * Holds one field per home page section. The outer getters are its only readers, each
     * returning its field unchanged.
     */
    private class Obj {
        private String marketRankHeadImage;
        private ArrayList<HomeCategory> homeCategories;
        private ArrayList<Banner> banners;
        private ArrayList<HomeFunction> functions;
        private ArrayList<OperationLocation> operationLocations;
        private ArrayList<Newsletter> newsList;
        private ArrayList<HomeActVo> homeActVos;
        private BankDayVo bankDayVo;
        private ArrayList<PopularShop> homePopularShopVos;
    }
}
