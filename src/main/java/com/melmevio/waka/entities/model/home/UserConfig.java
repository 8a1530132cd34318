/*
 * Home screen configuration: banners, a filter, robot talks, function entries, recommended banks,
 * operation locations, categories, recommended shops, a head image string and an animation value.
 * Only getters exist, so every list and object here is null unless filled elsewhere, and callers
 * should check before iterating.
 */
package com.melmevio.waka.entities.model.home;

import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.entities.model.common.Banner;
import com.melmevio.waka.entities.model.common.RobotTalk;

import java.util.ArrayList;

/**
 * 首页配置数据
 */
public class UserConfig {

    private ArrayList<Banner> banners;
    private Filter filter;
    private ArrayList<RobotTalk> robotTalkVos;
    private ArrayList<HomeFunction> functions;
    /**
     * Uses the same RecommendBankItem type that RecommendBanks lists, so one item model serves
     * both places.
     */
    private ArrayList<RecommendBankItem> recommendBanks;
    private ArrayList<OperationLocation> operationLocations;
    private ArrayList<HomeCategory> homeCategories;
    private ArrayList<Branch> recommendShops;
    private String marketRankHeadImage;
    /**
     * A raw int, defaulting to 0; no constants for its values are defined here.
     */
    private int animation;

    public Filter getFilter() {
        return filter;
    }

    public ArrayList<RobotTalk> getRobotTalkVos() {
        return robotTalkVos;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public ArrayList<HomeFunction> getFunctions() {
        return functions;
    }

    public int getAnimation() {
        return animation;
    }

    public ArrayList<RecommendBankItem> getRecommendBanks() {
        return recommendBanks;
    }

    public String getMarketRankHeadImage() {
        return marketRankHeadImage;
    }

    public ArrayList<OperationLocation> getOperationLocations() {
        return operationLocations;
    }

    public ArrayList<HomeCategory> getHomeCategories() {
        return homeCategories;
    }

    public ArrayList<Branch> getRecommendShops() {
        return recommendShops;
    }
}
