/*
 * Holds the option lists for each credit-card filter dimension: card type, currency, fix,
 * organization, level, privilege and bank, each a list of ConditionItem.
 */
package com.melmevio.waka.entities.model.card;

import java.util.ArrayList;

public class ConditionData {
    private ArrayList<ConditionItem> cardType;
    private ArrayList<ConditionItem> cardCurrency;
    private ArrayList<ConditionItem> cardFix;
    private ArrayList<ConditionItem> cardOrg;
    private ArrayList<ConditionItem> cardLevel;
    private ArrayList<ConditionItem> cardPrivilege;
    private ArrayList<ConditionItem> bank;

    /**
     * Each getter returns its list field directly, so a dimension never set comes back null rather
     * than empty; getItemById answers null for such a list.
     */
    public ArrayList<ConditionItem> getBank() {
        return bank;
    }

    public ArrayList<ConditionItem> getCardCurrency() {
        return cardCurrency;
    }

    public ArrayList<ConditionItem> getCardFix() {
        return cardFix;
    }

    public ArrayList<ConditionItem> getCardLevel() {
        return cardLevel;
    }

    public ArrayList<ConditionItem> getCardOrg() {
        return cardOrg;
    }

    public ArrayList<ConditionItem> getCardPrivilege() {
        return cardPrivilege;
    }

    public ArrayList<ConditionItem> getCardType() {
        return cardType;
    }
}
