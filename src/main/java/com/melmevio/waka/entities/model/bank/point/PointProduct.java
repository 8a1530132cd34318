/*
 * Describes one point-redeemable product from a bank: price, point cost, validity window, images,
 * links, branch count and remaining time. It exposes only getters. Its two bank-name getters fall
 * back to each other when one name is null or empty, so a product with only one name set shows
 * that name in both places.
 */
package com.melmevio.waka.entities.model.bank.point;

import android.text.TextUtils;

/**
 * @desc: model: 积分商品服务
 */

public class PointProduct {

    // 大图
    public static final int PRODUCT_TYPE_BIG_IMAGE = 1;
    // logo图
    public static final int PRODUCT_TYPE_LOGO = 2;

    private int id;

    private Float marketPrice;

    /**
     * Boxed like marketPrice and productPoint, so null means no value, and a primitive read of a
     * null one throws.
     */
    private Float productPrice;

    private Integer productPoint;
    
    private String productName;

    private String bankShortName;

    private String beginTime;

    private String endTime;

    private String categoryType;

    private int bankId;

    private String bankCode;

    private String bankName;

    private String productUrl;

    private String logoUrl;

    private String sourceUrl;

    /**
     * Holds one of the PRODUCT_TYPE_ constants; as an int it reads 0 when unset, which matches
     * neither.
     */
    private int productType;

    private int branchCount;

    private String detail;

    private long remainTime;

    public int getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public Float getProductPrice() {
		return productPrice;
	}

	public Integer getProductPoint() {
		return productPoint;
	}

    public Float getMarketPrice() {
        return marketPrice;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public int getBankId() {
        return bankId;
    }

    public String getProductUrl() {
        return productUrl;
    }
    
    public String getLogoUrl() {
        return logoUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public int getProductType() {
        return productType;
    }

    public int getBranchCount() {
        return branchCount;
    }

    public String getDetail() {
        return detail;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankShortName() {
        // When the short name is null or "", bankName is returned whatever it holds, even null.
        // For example, "" and "X" give "X".
        return TextUtils.isEmpty(bankShortName) ? bankName : bankShortName;
    }

    public String getBankName() {
        return TextUtils.isEmpty(bankName) ? bankShortName : bankName;
    }
}
