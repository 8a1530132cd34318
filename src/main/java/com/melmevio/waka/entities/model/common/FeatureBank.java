/*
 * Holds one bank's id, name, code, description and content, exposed only through getters; nothing
 * in this class sets the fields after construction.
 */
package com.melmevio.waka.entities.model.common;

public class FeatureBank {

    private int bankId;
    private String bankName;
    private String bankCode;
    private String description;
    private String content;

    public String getBankCode() {
        return bankCode;
    }

    public int getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }
}
