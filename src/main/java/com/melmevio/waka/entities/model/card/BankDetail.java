/*
 * Groups one bank's detail view: the common bank info, the bank's credit cards and its offers as
 * Branch entries, each exposed through a getter.
 */
package com.melmevio.waka.entities.model.card;

import com.melmevio.waka.entities.model.branch.Branch;

import java.util.ArrayList;

public class BankDetail {
    private BankCommonInfo bcInfo;
    private ArrayList<CreditCard> cards;
    private ArrayList<Branch> offers;

    public BankCommonInfo getBcInfo() {
        return bcInfo;
    }

    public ArrayList<CreditCard> getCards() {
        return cards;
    }

    public ArrayList<Branch> getOffers() {
        return offers;
    }
}
