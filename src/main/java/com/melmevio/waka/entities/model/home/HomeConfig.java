/*
 * Holds the home screen settings: top news, hot keywords, default and hot cities, function
 * entries, an animation code, the versions under channel review and a bank image domain.
 * buildSupportCitiesData turns the default cities into a sorted, sectioned list for a city
 * selector and stores it, so getSupportCitiesData returns null until that method has run.
 * isReviewVersion and isSupportCity answer lookups against the held lists.
 */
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
    private ArrayList<SupportCity> hotCities;
    private boolean passInChanel;
    private String bankImageDomain;
    /**
     * Derived state, marked transient so it stays out of the serialized form; it is null until
     * buildSupportCitiesData fills it.
     */
    private transient SupportCitiesData supportCitiesData;

    /**
     * The selector's cities: the hot ones, then all of them sorted by the first letter of their
     * pinyin; sectionIndices[i] is the index in cities where sectionLetters[i] begins.
     */
    public static class SupportCitiesData {
        public ArrayList<SupportCity> hotCities;
        public ArrayList<SupportCity> cities;
        public int[] sectionIndices;
        public char[] sectionLetters;
    }

    public void buildSupportCitiesData() {
        SupportCitiesData data = new SupportCitiesData();
        // The hot list is passed on as the same reference, not copied, and may be null.
        data.hotCities = hotCities;
        // Sorting a new list leaves the order of defaultCities untouched; a null list becomes
        // empty, which yields empty letter and index arrays.
        data.cities = new ArrayList<>(defaultCities == null ? new ArrayList<SupportCity>() : defaultCities);
        // Collections.sort is stable, so cities sharing a first letter keep their received order.
        java.util.Collections.sort(data.cities, new java.util.Comparator<SupportCity>() {
            @Override
            public int compare(SupportCity a, SupportCity b) {
                // Only the first letters are compared; '#' has a lower char value than 'A', so
                // cities without pinyin sort first.
                return Character.compare(letterOf(a), letterOf(b));
            }
        });
        StringBuilder letters = new StringBuilder();
        ArrayList<Integer> indices = new ArrayList<>();
        for (int i = 0; i < data.cities.size(); i++) {
            char letter = letterOf(data.cities.get(i));
            // After sorting each letter forms one run, so a section starts wherever the letter
            // changes. For sorted letters #, B, B, S this gives sectionLetters "#BS" and
            // sectionIndices [0, 1, 3].
            if (letters.length() == 0 || letters.charAt(letters.length() - 1) != letter) {
                letters.append(letter);
                indices.add(i);
            }
        }
        data.sectionLetters = letters.toString().toCharArray();
        data.sectionIndices = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            data.sectionIndices[i] = indices.get(i);
        }
        // The field is assigned only after both arrays are filled.
        supportCitiesData = data;
    }

    /**
     * A city without pinyin goes under '#'.
     */
    private static char letterOf(SupportCity city) {
        String pinyin = city.getPinyin();
        // Upper-casing puts "beijing" and "Beijing" in the same B section.
        return TextUtils.isEmpty(pinyin) ? '#' : Character.toUpperCase(pinyin.charAt(0));
    }

    public SupportCitiesData getSupportCitiesData() {
        return supportCitiesData;
    }

    public boolean isPassInChanel() {
        return passInChanel;
    }

    public String getBankImageDomain() {
        return bankImageDomain;
    }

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
        // Exact string match; with no review list every version counts as not under review.
        return reviewVersions != null && reviewVersions.contains(versionName);
    }

    /**
     * Compares exactly and case-sensitively against defaultCities only, not hotCities; a null or
     * empty name or a null list gives false.
     */
    public boolean isSupportCity(String cityName) {
        if (!TextUtils.isEmpty(cityName)) {
            ArrayList<SupportCity> cities = getDefaultCities();
            if (cities != null) {
                for (SupportCity city : cities) {
                    if (cityName.equals(city.getCityName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
