/*
 * A card-list title bar whose "more" view opens the credit card list, filtered by the bank id set
 * through setBankId. Any click the listener gets opens the list and reports a single node name.
 * The listener is created before initView so it is non-null when attached.
 */
package com.melmevio.waka.view.card;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.page.card.CreditCardListActivity;

public class HeaderCardListTitle extends ConstraintLayout {

    private AnalyticsClickListener listener;

    /**
     * Boxed Long so it can be null, meaning no bank filter is passed; it stays null until
     * setBankId is called.
     */
    private Long bankId;

    public HeaderCardListTitle(Context context, String pageName, String blockName) {
        super(context);
        initAnalytics(pageName, blockName);
        initView(context);
    }

    private void initAnalytics(String pageName, String blockName) {
        listener = new AnalyticsClickListener(pageName, blockName) {
            @Override
            public Object handleClick(View view, int id) {
                // Reads bankId when the click happens, so a later setBankId takes effect without
                // rebinding. No category filter is passed.
                CreditCardListActivity.start(HeaderCardListTitle.this.getContext(), bankId, null);
                return "CardListTitleMore";
            }
        };
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public HeaderCardListTitle setBankId(Long bankId) {
        this.bankId = bankId;
        return this;
    }

    private void initView(Context context) {
        inflate(context, R.layout.header_credit_card_list_title, this);
        findViewById(R.id.header_credit_card_list_title_more).setOnClickListener(listener);
    }
}
