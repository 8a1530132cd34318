/*
 * Shows a header strip of up to four hot-bank tiles plus a "more" link, filling each tile from a
 * HotBank list. The constructor builds a single AnalyticsClickListener and then inflates the
 * layout, attaching that one listener to all four tiles and the more link. bindBanks stores each
 * bound HotBank as its tile's view tag. The listener reads that tag both to build event parameters
 * and to choose between opening bank detail or ignoring the click.
 */
package com.melmevio.waka.view.card;

import android.content.Context;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.entities.model.card.HotBank;
import com.melmevio.waka.page.card.BankDetailActivity;
import com.melmevio.waka.page.card.CreditCardListActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HeaderHotBanksView extends ConstraintLayout {

    private AnalyticsClickListener clickTracker;

    public HeaderHotBanksView(Context context, String pageName, String block) {
        super(context);
        // Must run before initViews, which attaches clickTracker to each view; swapping the two
        // would register a null listener.
        initTracker(pageName, block);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.header_credit_card_hot_banks, this);
        // Four slots, one per item id in the layout; bindBanks and the tracker both assume this
        // count.
        itemViews = new View[4];
        itemViews[0] = findViewById(R.id.hot_banks_item_0);
        itemViews[0].setOnClickListener(clickTracker);
        itemViews[1] = findViewById(R.id.hot_banks_item_1);
        itemViews[1].setOnClickListener(clickTracker);
        itemViews[2] = findViewById(R.id.hot_banks_item_2);
        itemViews[2].setOnClickListener(clickTracker);
        itemViews[3] = findViewById(R.id.hot_banks_item_3);
        itemViews[3].setOnClickListener(clickTracker);
        findViewById(R.id.hot_banks_more).setOnClickListener(clickTracker);
    }

    private View[] itemViews;

    /**
     * Returns this for chaining. A null or empty list hides the whole header.
     */
    public HeaderHotBanksView bindBanks(ArrayList<HotBank> banks) {
        if (banks != null && banks.size() != 0) {
            setVisibility(VISIBLE);
            int size = banks.size();
            // With one bank the second tile is INVISIBLE, still taking space, while tiles three
            // and four are GONE; with three banks the fourth is INVISIBLE.
            if (size == 1) {
                itemViews[0].setVisibility(VISIBLE);
                itemViews[1].setVisibility(INVISIBLE);
                itemViews[2].setVisibility(GONE);
                itemViews[3].setVisibility(GONE);
            } else if (size == 2) {
                itemViews[0].setVisibility(VISIBLE);
                itemViews[1].setVisibility(VISIBLE);
                itemViews[2].setVisibility(GONE);
                itemViews[3].setVisibility(GONE);
            } else if (size == 3) {
                itemViews[0].setVisibility(VISIBLE);
                itemViews[1].setVisibility(VISIBLE);
                itemViews[2].setVisibility(VISIBLE);
                itemViews[3].setVisibility(INVISIBLE);
            } else {
                // Any list of four or more lands here; capping size stops the loop below from
                // reading past index 3.
                size = 4;
                itemViews[0].setVisibility(VISIBLE);
                itemViews[1].setVisibility(VISIBLE);
                itemViews[2].setVisibility(VISIBLE);
                itemViews[3].setVisibility(VISIBLE);
            }
            for (int i = 0; i < 4; i++) {
                if (i >= size) {
                    // Clearing the tag on unused slots makes a click on them fall to the ignore
                    // branch instead of reusing a stale bank.
                    itemViews[i].setTag(null);
                    continue;
                }
                HotBank bank = banks.get(i);
                View itemView = itemViews[i];
                itemView.setTag(bank);
                ((TextView) itemView.findViewById(R.id.hot_bank_name)).setText(bank.getBankName());
                ((TextView) itemView.findViewById(R.id.hot_bank_offer)).setText(bank.getDescription());
                String tag = bank.getTag();
                if (TextUtils.isEmpty(tag)) {
                    itemView.findViewById(R.id.hot_bank_tag).setVisibility(GONE);
                } else {
                    ((TextView) itemView.findViewById(R.id.hot_bank_tag)).setText(tag);
                }
                itemView.findViewById(R.id.hot_bank_follow).setVisibility(bank.isWatched() ? VISIBLE : GONE);
                ((SimpleDraweeView) itemView.findViewById(R.id.hot_bank_img))
                        .setImageURI(Uri.parse(AppUtils.getBankLogoUrl(bank.getBankCode())));
            }
        } else {
            setVisibility(GONE);
        }
        return this;
    }

    private void initTracker(String pageName, String block) {
        clickTracker = new AnalyticsClickListener(pageName, block) {
            @Override
            public Object getEventParams(View v, int id) {
                // Stays null unless the clicked view carries a HotBank tag, so the more link
                // yields no params.
                HashMap extras = null;
                Object tag = v.getTag();
                if (tag != null && tag instanceof HotBank) {
                    extras = new HashMap();
                    extras.put("bankName", ((HotBank) tag).getBankName());
                    // Item_0, and any unmatched id, stays at 0; e.g. a click on item_2 yields
                    // position "2".
                    int position = 0;
                    if (id == R.id.hot_banks_item_1) {
                        position = 1;
                    } else if (id == R.id.hot_banks_item_2) {
                        position = 2;
                    } else if (id == R.id.hot_banks_item_3) {
                        position = 3;
                    }
                    extras.put("position", String.valueOf(position));
                }
                return extras;
            }

            @Override
            public String handleClick(View v, int id) {
                String action;
                // The more link opens the card list with null arguments; a tile tagged with a
                // HotBank opens detail by id and name; an untagged tile opens nothing.
                if (id == R.id.hot_banks_more) {
                    CreditCardListActivity.start(HeaderHotBanksView.this.getContext(), null, null);
                    action = "HotBanksMore";
                } else {
                    Object tag = v.getTag();
                    if (tag == null || !(tag instanceof HotBank)) {
                        action = "AnalyticsIgnore";
                    } else {
                        BankDetailActivity.start(HeaderHotBanksView.this.getContext(), ((HotBank) tag).getBankId(), ((HotBank) tag).getBankName());
                        action = "HotBankItem";
                    }
                }
                return action;
            }
        };
    }

}
