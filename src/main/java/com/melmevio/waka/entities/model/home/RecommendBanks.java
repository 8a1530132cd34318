/*
 * Wraps the recommended-bank list with a flag read through isUserBindBank.
 */
package com.melmevio.waka.entities.model.home;

import java.util.ArrayList;

public class RecommendBanks {

    private boolean isUserBindBank;
    private ArrayList<RecommendBankItem> recommendBanks;

    public boolean isUserBindBank() {
        return isUserBindBank;
    }

    public ArrayList<RecommendBankItem> getRecommendBanks() {
        return recommendBanks;
    }

    /**
     * Both a null list and an empty list give false.
     */
    public boolean hasData() {
        return this.recommendBanks != null && this.recommendBanks.size() > 0;
    }
}
