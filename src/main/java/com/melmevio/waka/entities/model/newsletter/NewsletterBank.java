/*
 * Serializable pair of a bank name and a bank code in the newsletter package. It has getters only
 * and does no validation.
 */
package com.melmevio.waka.entities.model.newsletter;

import java.io.Serializable;

/**
 * 优惠银行信息实体类
 *
 */
public class NewsletterBank implements Serializable {

    private String bankName;
    private String bankCode;

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

}
