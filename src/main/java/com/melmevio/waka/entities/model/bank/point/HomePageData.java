/*
 * Holds the lists a points home page is built from: banners, point categories, recommended point
 * products and malls, banks and recommended shops. No setters or constructor are declared, so the
 * fields are filled from outside these methods. Each getter returns the stored list itself, not a
 * copy, and a list that was never filled is null.
 */
package com.melmevio.waka.entities.model.bank.point;

import com.melmevio.waka.entities.model.bank.point.filter.Category;
import com.melmevio.waka.entities.model.bank.point.filter.NavBank;
import com.melmevio.waka.entities.model.common.Banner;

import java.util.ArrayList;

public class HomePageData {

    private ArrayList<Banner> banners;
    private ArrayList<Category> pointCategories;
    private ArrayList<PointProduct> recommendPointProductList;
    private ArrayList<PointMall> recommendPointMallList;
    private ArrayList<NavBank> bankVos;
    private ArrayList<RecommendShop> pointShopRecommendVos;

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public ArrayList<Category> getPointCategories() {
        return pointCategories;
    }

    public ArrayList<PointProduct> getRecommendPointProductList() {
        return recommendPointProductList;
    }

    public ArrayList<PointMall> getRecommendPointMallList() {
        return recommendPointMallList;
    }

    public ArrayList<RecommendShop> getPointShopRecommendVos() {
        return pointShopRecommendVos;
    }

    public ArrayList<NavBank> getBankVos() {
        return bankVos;
    }

}
