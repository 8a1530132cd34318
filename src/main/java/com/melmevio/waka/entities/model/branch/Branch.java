/*
 * Describes one shop or branch as a read-only record: names and brand, location as latitude and
 * longitude strings with a numeric distance and a display string, offers as both a parsed list and
 * a raw JSON string, and an optional attached Newsletter. Only getters are declared, so nothing in
 * this class changes a value once an instance exists.
 */
package com.melmevio.waka.entities.model.branch;

import com.melmevio.waka.entities.model.AnalyticsData;

import com.melmevio.waka.entities.model.newsletter.Newsletter;

import java.util.ArrayList;

public class Branch extends AnalyticsData {

    /**
     * Values for style; STYLE_SIZE equals the number of style values, two, and is not a style
     * itself.
     */
    public static final int STYLE_OFFLINE = 1;
    public static final int STYLE_ONLINE = 2;
    public static final int STYLE_SIZE = 2;

    private String avgPriceDisplay;
    private String branchName;
    private String brandTitle;
    private String brandUrl;
    private String displayName;
    /**
     * distance is numeric for comparison while distanceDisplay is ready-made text; nothing here
     * keeps the two in step.
     */
    private double distance;
    private String distanceDisplay;
    private String externalId;
    private boolean feature;
    private String homeUrl;
    private int id;
    private boolean isNews;
    private boolean isSpecial;
    /**
     * Coordinates are strings and need parsing before any arithmetic.
     */
    private String latitude;
    private int laud;
    private String listUrl;
    private String logoUrl;
    private String longitude;
    /**
     * Holds null unless filled in; getNewsVo returns it as is.
     */
    private Newsletter newsVo;
    private int offerCount;
    private String offerDesc;
    private int offerSubType;
    /**
     * offers and offersJson are separate fields; this class does not derive one from the other.
     */
    private ArrayList<Offer> offers;
    private String offersJson;
    /**
     * Returned by reference from getSecondCategoryNames, so a caller that modifies the list
     * changes this record.
     */
    private ArrayList<String> secondCategoryNames;
    private int shopId;
    private String shopName;
    private int style;
    private boolean showBrandContent;

    public String getAvgPriceDisplay() {
        return avgPriceDisplay;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBrandTitle() {
        return brandTitle;
    }

    public String getBrandUrl() {
        return brandUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getDistance() {
        return distance;
    }

    public String getDistanceDisplay() {
        return distanceDisplay;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public int getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getLaud() {
        return laud;
    }

    public String getListUrl() {
        return listUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getLongitude() {
        return longitude;
    }

    public Newsletter getNewsVo() {
        return newsVo;
    }

    public int getOfferCount() {
        return offerCount;
    }

    public String getOfferDesc() {
        return offerDesc;
    }

    public int getOfferSubType() {
        return offerSubType;
    }

    public ArrayList<Offer> getOffers() {
        return offers;
    }

    public String getOffersJson() {
        return offersJson;
    }

    public ArrayList<String> getSecondCategoryNames() {
        return secondCategoryNames;
    }

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public int getStyle() {
        return style;
    }

    public boolean isFeature() {
        return feature;
    }

    public boolean isNews() {
        return isNews;
    }

    public boolean isShowBrandContent() {
        return showBrandContent;
    }

    public boolean isSpecial() {
        return isSpecial;
    }
}
