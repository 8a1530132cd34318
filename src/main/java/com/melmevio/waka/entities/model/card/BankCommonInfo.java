/*
 * Getter-only summary of one bank: numeric id, name, logo, discount, follower count, shop ratio
 * text, description, phone and a list of tag strings.
 */
package com.melmevio.waka.entities.model.card;

import java.util.ArrayList;

public class BankCommonInfo {
    private int bid;
    private String bname;
    private String blogo;
    private double discount;
    private long followCount;
    private String shopRatio;
    private String description;
    private ArrayList<String> tags;
    private String phone;

    public int getBid() {
        return bid;
    }

    public String getBlogo() {
        return blogo;
    }

    public String getBname() {
        return bname;
    }

    public double getDiscount() {
        return discount;
    }

    public long getFollowCount() {
        return followCount;
    }

    public String getShopRatio() {
        return shopRatio;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Hands back the list field itself, so callers that change it change this object; it is null
     * if never set.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public String getPhone() {
        return phone;
    }
}
