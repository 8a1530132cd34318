/*
 * One bank entry in the bank filter, keyed by bankId; PointHomeFilter matches selected ids against
 * that value.
 */
package com.melmevio.waka.entities.model.bank.point.filter;

import java.io.Serializable;

public class NavBank implements Serializable {

    /**
     * Integer.MIN_VALUE serves as the bankId of the synthetic entry built by genRecommendItem.
     */
    public static final int BANK_ID_RECOMMEND = Integer.MIN_VALUE;

    private String bankCode;

    private int bankId;

    private String bankName;

    private String bankShortName;

    public NavBank() {
    }

    public NavBank(int bankId, String bankName, String bankShortName) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.bankShortName = bankShortName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public int getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public static NavBank genRecommendItem() {
        // Builds that entry with both names set to 推荐 and bankCode left null.
        return new NavBank(BANK_ID_RECOMMEND, "推荐", "推荐");
    }

}
