/*
 * A bank with offers in a mall. It is Serializable so it can travel in an Intent or Bundle, and
 * with no declared serialVersionUID, Java derives one from the class's shape.
 */
package com.melmevio.waka.entities.model.market;

import java.io.Serializable;

/**
 * 商场身边的银行：在商场中有优惠的银行
 */
public class MarketBank implements Serializable {
    private long bankId;
    private String bankName;
    private String bankCode;
    private String bankFeature;
    private String bankDesc;

    public long getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankFeature() {
        return bankFeature;
    }

    public String getBankDesc() {
        return bankDesc;
    }
}
