/*
 * Card summary for a shop, built either from explicit values or from a Branch. In the Branch case
 * the first offer and the branch's offer subtype decide the description and the short power label.
 */
package com.melmevio.waka.entities.model.coupon;

import android.support.annotation.NonNull;

import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.Offer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 惠卡
 */

public class DiscountCoupon implements Serializable {
    private int shopId;

    private String name;
    private String describe;

    private String power;
    private String img;

    public DiscountCoupon(int shopId, String name, String describe, String power, String img) {
        this.shopId = shopId;
        this.name = name;
        this.describe = describe;
        this.power = power;
        this.img = img;
    }

    /**
     * Shop id, name, description and image come from the branch first. If there are offers, the
     * first offer's detail replaces the description. Subtype 2 appends 折 to the first offer's
     * power, so power 8 gives 8折. Subtypes 1, 3 and 4 use fixed labels, and any other subtype
     * leaves power null. A branch with a null or empty offer list always gets 精.
     */
    public DiscountCoupon(@NonNull Branch branch) {
        shopId = branch.getShopId();
        name = branch.getShopName();
        describe = branch.getOfferDesc();
        img = branch.getListUrl();
        ArrayList<Offer> offers = branch.getOffers();
        if (offers != null && offers.size() > 0) {
            describe = offers.get(0).getDetail();
            int offerType = branch.getOfferSubType();
            switch (offerType) {
                case 1:
                    power = "0元";
                    break;
                case 2:
                    power = offers.get(0).getPower() + "折";
                    break;
                case 3:
                    power = "兑";
                    break;
                case 4:
                    power = "精";
                    break;
            }
        } else {
            power = "精";
        }
    }

    public int getShopId() {
        return shopId;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getPower() {
        return power;
    }

    public String getImg() {
        return img;
    }
}
