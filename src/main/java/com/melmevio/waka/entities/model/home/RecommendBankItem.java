/*
 * Read-only model of one recommended bank: its id, code and name, display strings, a watch count
 * with a watched flag, and three lists of related newsletters and branches. Every member is a
 * getter, so each field keeps its default (0, false or null) unless filled by something other than
 * the shown methods.
 */
package com.melmevio.waka.entities.model.home;

import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.newsletter.Newsletter;

import java.util.ArrayList;

/**
 * 银行推荐信息实体类
 *
 */
public class RecommendBankItem {

    private int bankId;
    private String bankCode;
    private String bankName;
    private String bankDesc;
    private String bankTag;
    private long watchCount;
    /**
     * The getter is named isWatched() to match this field.
     */
    private boolean isWatched;
    private String tags;
    private String bankCoverDisplay;
    private String couponDetail;
    private String description;
    private String content;
    private String specActvt;
    private String tag;

    /**
     * These lists may be null. The getters return the list objects themselves, so any change a
     * caller makes shows up in this item.
     */
    private ArrayList<Newsletter> newsVos;
    private ArrayList<Newsletter> hotNewsVos;

    /**
     * Holds Branch entries even though the getter name speaks of vouchers.
     */
    private ArrayList<Branch> hotBankVouchers;

    public int getBankId() {
        return bankId;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankDesc() {
        return bankDesc;
    }

    public String getBankTag() {
        return bankTag;
    }

    public ArrayList<Newsletter> getNewsVos() {
        return newsVos;
    }

    public long getWatchCount() {
        return watchCount;
    }

    public String getBankCoverDisplay() {
        return bankCoverDisplay;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getSpecActvt() {
        return specActvt;
    }

    public String getTag() {
        return tag;
    }

    public String getTags() {
        return tags;
    }

    public boolean isWatched() {
        return isWatched;
    }

    public String getCouponDetail() {
        return couponDetail;
    }

    public ArrayList<Branch> getHotBankVouchers() {
        return hotBankVouchers;
    }

    public ArrayList<Newsletter> getHotNewsVos() {
        return hotNewsVos;
    }
}
