/*
 * Groups the data shown under the search bar: banners, online branches, feature banks with a bank
 * position, and offline scenes. Each getter returns its stored list or value directly. Nothing in
 * this class sets these fields or checks them for null.
 */
package com.melmevio.waka.entities.model.branch;

import com.melmevio.waka.entities.model.common.Banner;
import com.melmevio.waka.entities.model.common.FeatureBank;

import java.util.ArrayList;

/**
 * 发现页和福利页中搜索栏下面的轮播页面
 */
public class SearchHeader {
    /**
     * 图片轮播条数据
     */
    private ArrayList<Banner> banners;
    /**
     * 线上门店的数据
     */
    private ArrayList<Branch> onlineShops;
    /**
     * 他行小白专享数据
     */
    private ArrayList<FeatureBank> banks;
    /**
     * 银行位置
     */
    private int bankPosition;

    public int getBankPosition() {
        return bankPosition;
    }

    public ArrayList<FeatureBank> getBanks() {
        return banks;
    }

    /**
     * 线下场景数据
     */
    private ArrayList<Scene> offlineScenes;

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public ArrayList<Scene> getOfflineScenes() {
        return offlineScenes;
    }

    public ArrayList<Branch> getOnlineShops() {
        return onlineShops;
    }
}
