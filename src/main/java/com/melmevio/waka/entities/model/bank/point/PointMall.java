/*
 * Describes one points-mall product offered by a bank, with prices, a point cost, image and link
 * addresses and the bank's identity, on top of whatever AnalyticsData adds. It is Serializable, so
 * it can be passed whole. Prices and the point cost are boxed and stay null when absent, so
 * unboxing them without a check throws NullPointerException.
 */
package com.melmevio.waka.entities.model.bank.point;

import android.text.TextUtils;

import com.melmevio.waka.entities.model.AnalyticsData;

import java.io.Serializable;

/**
 * @desc: model: 积分商城服务
 */

public class PointMall extends AnalyticsData implements Serializable {

    private int id;

    private String productId;

    private String productName;

    private String bankName;

    private String bankCode;

    private String bankShortName;

    private String pointValue;

    private Float marketPrice;

    private Float currentPrice;

    private Float productPrice;
    
    private Integer productPoint;

    private String detailUrl;

    private String[] productImageUrls;

    private String sourceUrl;

    private String listUrl;

    public int getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public Float getMarketPrice() {
        return marketPrice;
    }

    public Float getCurrentPrice() {
        return currentPrice;
    }

	public Float getProductPrice() {
		return productPrice;
	}

	public Integer getProductPoint() {
		return productPoint;
	}

    public String getDetailUrl() {
        return detailUrl;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show through.
     */
    public String[] getProductImageUrls() {
        return productImageUrls;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getListUrl() {
        return listUrl;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankShortName() {
        // Uses bankName when the short name is null or empty (TextUtils.isEmpty). With
        // bankShortName null and bankName "X", both name getters return "X".
        return TextUtils.isEmpty(bankShortName) ? bankName : bankShortName;
    }

    public String getBankName() {
        // Mirrors the short-name fallback, preferring bankName.
        return TextUtils.isEmpty(bankName) ? bankShortName : bankName;
    }

    public String getPointValue() {
        return pointValue;
    }
}
