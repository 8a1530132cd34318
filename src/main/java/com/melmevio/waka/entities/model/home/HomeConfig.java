package com.melmevio.waka.entities.model.home;

import android.text.TextUtils;

import com.melmevio.waka.entities.model.common.HotKeyword;
import com.melmevio.waka.entities.model.common.SupportCity;
import com.melmevio.waka.entities.model.newsletter.Newsletter;

import java.util.ArrayList;

public class HomeConfig {

    private ArrayList<Newsletter> topNews;
    private ArrayList<HotKeyword> hotKeywords;
    private ArrayList<SupportCity> defaultCities;

    private boolean showAnimation;// 是否显示动画
    private ArrayList<HomeFunction> functions;
    private int animation;
    // 渠道审核中的版本：这些版本不显示办卡
    private ArrayList<String> reviewVersions;

    public int getAnimation() {
        return animation;
    }

    public ArrayList<SupportCity> getDefaultCities() {
        return defaultCities;
    }

    public ArrayList<HomeFunction> getFunctions() {
        return functions;
    }

    public ArrayList<HotKeyword> getHotKeywords() {
        return hotKeywords;
    }

    public ArrayList<Newsletter> getTopNews() {
        return topNews;
    }

    public boolean isReviewVersion(String versionName) {
        return reviewVersions != null && reviewVersions.contains(versionName);
    }

    /**
     * True only for a non-empty name that exactly equals a default city's name (case-sensitive); a
     * null or empty name or a null list gives false.
     */
    public boolean isSupportCity(String cityName) {
        if (!TextUtils.isEmpty(cityName)) {
            ArrayList<SupportCity> cities = getDefaultCities();
            if (cities != null) {
                for (SupportCity city : cities) {
                    // cityName is the receiver, so a city with a null name fails to match instead
                    // of throwing.
                    if (cityName.equals(city.getCityName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
