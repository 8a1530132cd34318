/*
 * Static helpers that build branch-list views: an offer row inflated from a layout and styled from
 * the Offer's fields, a bank strip returned only when at least six banks are given, and a feature
 * item picked by flags. SearchResultView uses createBanksView for its bank header.
 */
package com.melmevio.waka.view.branch;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.entities.model.branch.Offer;
import com.melmevio.waka.entities.model.common.FeatureBank;
import com.melmevio.waka.view.branch.item.BranchItemBinder;
import com.melmevio.waka.view.branch.item.BranchOfflineItemView;
import com.melmevio.waka.view.branch.item.BranchOnlineItemView;
import com.melmevio.waka.view.branch.item.BranchSpecialItemView;
import com.melmevio.waka.view.branch.item.SearchBanksView;

import java.util.ArrayList;

public class BranchViewUtil {
    private static final String TAG = "BranchViewUtil";

    /**
     * offer
     */
    public static View createOfferView(Context context, @NonNull Offer offer) {
        // Defaults to showing the today tag, so the tag's visibility follows offer.isToday().
        return createOfferView(context, offer, true);
    }
    public static View createOfferView(Context context, @NonNull Offer offer, boolean showTodayTag) {
        // Inflated with a null parent, so the root's XML layout params are not applied; the
        // explicit LayoutParams set below make the row fill the width and wrap its height.
        View itemView = View.inflate(context, R.layout.item_offer_has_today, null);

        TextView orgTextView = (TextView) itemView.findViewById(R.id.item_offer_has_today_org);
        orgTextView.setText(offer.getOrgShortName());

        TextView detailTextView = (TextView) itemView.findViewById(R.id.item_offer_has_today_detail);
        detailTextView.setText(offer.getDetail());

        Resources res = context.getResources();
        // Plus offers get a solid background with color 0 text; others get the drawable background
        // with color 3 text, reusing the plus offer's background color.
        if (offer.isWakaPlus()) {
            orgTextView.setBackgroundColor(res.getColor(R.color.standard_color_3));
            orgTextView.setTextColor(res.getColor(R.color.standard_color_0));
        } else {
            orgTextView.setBackgroundResource(R.drawable.feature_org_bg);
            orgTextView.setTextColor(res.getColor(R.color.standard_color_3));
        }

        // GONE removes the tag and its space when the caller hides tags; INVISIBLE keeps the space
        // for offers that are not today, so rows still line up.
        if (!showTodayTag) {
            itemView.findViewById(R.id.item_offer_has_today_today).setVisibility(View.GONE);
        } else {
            if (offer.isToday()) {
                itemView.findViewById(R.id.item_offer_has_today_today).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.item_offer_has_today_today).setVisibility(View.INVISIBLE);
            }
        }

        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return itemView;
    }

    /**
     * banks
     */
    public static SearchBanksView createBanksView(Context context, ArrayList<FeatureBank> bankJsons) {
        SearchBanksView searchBanksView = null;
        // Fewer than six banks, or none, yields null; callers must check before attaching
        // listeners.
        if (bankJsons == null || bankJsons.size() < 6) {
            return searchBanksView;
        }

        searchBanksView = new SearchBanksView(context).setBanks(bankJsons);
        return searchBanksView;
    }

    /**
     * featureItem
     */
    public static BranchItemBinder createFeatureItem(Context context, boolean isSpecial, int style, int index) {
        BranchItemBinder item;
        // isSpecial wins over style; style 1 maps to offline and 2 to online.
        if (isSpecial) {
            item = new BranchSpecialItemView(context);
        } else if (style == 1) {
            item = new BranchOfflineItemView(context).setSource(index);
        } else if (style == 2) {
            item = new BranchOnlineItemView(context).setSource(index);
        } else {
            // Any other style, such as 0 or 3, logs a warning and falls back to the offline view,
            // so a caller always gets a binder.
            Logger.warn(TAG, "unsupported feature style!");
            item = new BranchOfflineItemView(context).setSource(index);
        }
        return item;
    }

}
