/*
 * Bundles the four sections of a card home page: hot categories, hot banks, activities and credit
 * cards.
 */
package com.melmevio.waka.entities.model.card;

import com.melmevio.waka.common.util.CollectionUtil;

import java.util.ArrayList;

public class HomeData {
    private ArrayList<HotCategory> categories;
    private ArrayList<HotBank> banks;
    private ArrayList<Activite> activities;
    private ArrayList<CreditCard> cards;

    public ArrayList<HotCategory> getCategories() {
        return categories;
    }

    public ArrayList<HotBank> getBanks() {
        return banks;
    }

    public ArrayList<Activite> getActivities() {
        return activities;
    }

    public ArrayList<CreditCard> getCards() {
        return cards;
    }

    /**
     * True as soon as CollectionUtil.isEmpty reports any one of the four lists as non-empty; false
     * only when it reports all four empty.
     */
    public boolean hasData() {
        return !CollectionUtil.isEmpty(categories) || !CollectionUtil.isEmpty(banks)
                || !CollectionUtil.isEmpty(activities) || !CollectionUtil.isEmpty(cards);
    }
}
