/*
 * Configures the shared BranchAdapter for the card list by switching on its inherited showCardRank
 * flag at construction.
 */
package com.melmevio.waka.page.card;

import android.content.Context;

import com.melmevio.waka.page.branch.BranchAdapter;

/**
 * 信用卡列表：每张卡一行（CreditCardItemView），前三名带名次图标
 */
public class CardAdapter extends BranchAdapter {

    public CardAdapter(Context context, String pageName) {
        super(context, pageName);
        showCardRank = true;
    }
}
