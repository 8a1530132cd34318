/*
 * Getter-only entry for a featured bank: numeric id, code, name, description, tag, and whether the
 * user watches it.
 */
package com.melmevio.waka.entities.model.card;

public class HotBank {
    private int bankId;
    private String bankCode;
    private String bankName;
    private String description;
    private String tag;
    /**
     * Read through isWatched(); false unless the field is set.
     */
    private boolean isWatched;

    public int getBankId() {
        return bankId;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getDescription() {
        return description;
    }

    public String getTag() {
        return tag;
    }

    public boolean isWatched() {
        return isWatched;
    }
}
