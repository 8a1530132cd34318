/*
 * Getter-only description of one credit card: numeric id, image, name, privilege text, category
 * tag, fan ratio, follower and shop counts, and an apply URL. It extends AnalyticsData, so
 * whatever that base class holds travels with each card, and it is Serializable.
 */
package com.melmevio.waka.entities.model.card;

import com.melmevio.waka.entities.model.AnalyticsData;

import java.io.Serializable;

public class CreditCard extends AnalyticsData implements Serializable {
    private long cardId;
    private String cardImg;
    private String cardName;
    private String cardPrivilege;
    private String categoryTag;
    private String fansRatio;
    private long followCount;
    private long shopCount;
    private String applyUrl;

    public long getCardId() {
        return cardId;
    }

    public String getCardImg() {
        return cardImg;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardPrivilege() {
        return cardPrivilege;
    }

    public String getCategoryTag() {
        return categoryTag;
    }

    public String getFansRatio() {
        return fansRatio;
    }

    public long getFollowCount() {
        return followCount;
    }

    public long getShopCount() {
        return shopCount;
    }

    public String getApplyUrl() {
        return applyUrl;
    }
}
