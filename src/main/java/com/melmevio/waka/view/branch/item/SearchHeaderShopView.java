/*
 * Shows a horizontal row of shop cards, one per branch, each with its image, up to two offer rows
 * and an optional power description. setBranches clears the row, inflates a card for each branch
 * and hands it to bindItem. bindItem sizes the card from the widths computed once in init and
 * stores the branch as the card's tag. The view itself is the click listener of every card, so
 * onClick reads that tag back to open the branch detail.
 */
package com.melmevio.waka.view.branch.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.MainApplication;
import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.Offer;
import com.melmevio.waka.view.branch.BranchViewUtil;

import java.util.ArrayList;

public class SearchHeaderShopView extends LinearLayout implements View.OnClickListener {
    /**
     * Assigned only by the single-argument constructor. With the other constructors it stays null,
     * and init takes the current activity from MainApplication instead.
     */
    private Context context;
    private int itemWidth;
    private int itemSpacing;
    private LinearLayout content;

    public SearchHeaderShopView(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SearchHeaderShopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchHeaderShopView(@NonNull Context context, @Nullable AttributeSet attrs,
                                @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Activity activity = (context != null && context instanceof Activity) ? (Activity) context
                : MainApplication.getInstance().getCurrentActivity();
        Resources resources = getResources();
        // The integer division happens before the multiply. With a short side of 1080 px, a left
        // inset of 30 and spacing of 20, (1080 - 30 - 60) / 13 = 76, and 76 * 6 gives 456 px per
        // card.
        itemWidth = (ScreenUtil.getShortSideCompat(activity)
                - resources.getDimensionPixelOffset(R.dimen.home_feature_shop_items_left)
                - resources.getDimensionPixelOffset(R.dimen.home_feature_shop_item_spacing) * 3) / 13
                * 6;
        itemSpacing = resources.getDimensionPixelOffset(R.dimen.home_feature_shop_item_spacing);

        inflate(getContext(), R.layout.view_search_header_shop_view, this);
        content = (LinearLayout) findViewById(R.id.search_header_shop_content);
    }

    private void bindItem(View itemView, Branch branch) {
        // Cards are inflated without a parent, so their width and left gap are set here from the
        // values computed in init.
        LayoutParams layoutParams = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = itemSpacing;
        itemView.setLayoutParams(layoutParams);

        itemView.setOnClickListener(this);
        // onClick reads this tag to find the branch to open.
        itemView.setTag(branch);

        SimpleDraweeView shopImg = (SimpleDraweeView) itemView
                .findViewById(R.id.item_search_header_shop_img);
        LinearLayout offerContainer = (LinearLayout) itemView
                .findViewById(R.id.item_search_header_shop_offer_container);

        String image = branch.getListUrl();
        // A missing image URL becomes an empty string, so Uri.parse gets a non-null argument.
        if (image == null) {
            image = "";
        }

        shopImg.setImageURI(Uri.parse(image));

        // Cleared first so that rebinding a card never stacks extra offer rows.
        offerContainer.removeAllViews();
        ArrayList<Offer> branchOffers = branch.getOffers();
        String appPowerDesc = null;
        int offerSize = 0;
        if (branchOffers != null && branchOffers.size() > 0) {
            appPowerDesc = branchOffers.get(0).getAppPowerDesc();
            offerSize = branchOffers.size();
        }
        // There are always exactly two rows. A missing offer gets an invisible placeholder
        // inserted at the front, so with one offer the placeholder sits above it and the real
        // offer ends up in the bottom slot. Offers past the second are not shown.
        for (int i = 0; i < 2; i++) {
            if (i < offerSize) {
                offerContainer.addView(
                        BranchViewUtil.createOfferView(getContext(), branchOffers.get(i), false));
            } else {
                Offer offerTmp = new Offer();
                View view = BranchViewUtil.createOfferView(getContext(), offerTmp, false);
                view.setVisibility(View.INVISIBLE);
                offerContainer.addView(view, 0);
            }
        }
        // Only the first offer's description decides whether the description row appears.
        if (TextUtils.isEmpty(appPowerDesc)) {
            itemView.findViewById(R.id.item_search_header_shop_power_desc_layout)
                    .setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.item_search_header_shop_power_desc_layout)
                    .setVisibility(View.VISIBLE);
            TextView appPowerDescView = (TextView) itemView
                    .findViewById(R.id.item_search_header_shop_power_desc);
            appPowerDescView.setText(appPowerDesc);
        }
    }

    public SearchHeaderShopView setBranches(ArrayList<Branch> branches) {
        // Earlier cards are dropped, so each call replaces the whole row. The method returns this
        // so calls can be chained.
        content.removeAllViews();
        for (Branch branch : branches) {
            View itemView = inflate(getContext(), R.layout.item_search_header_shop, null);
            bindItem(itemView, branch);
            content.addView(itemView);
        }
        return this;
    }

    @Override public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof Branch) {
            Navigator.openBranchDetail(getContext(), ((Branch) tag).getId());
        }
    }
}
