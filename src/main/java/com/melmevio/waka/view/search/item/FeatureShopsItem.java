/*
 * Shows up to two shops side by side in a search result row and opens the tapped shop. initViews
 * inflates the two slots, hides both and makes this view their click listener. bindBranches fills
 * one slot per branch in order. Each filled slot stores its Branch as its view tag, and onClick
 * reads that tag back to find which branch to open.
 */
package com.melmevio.waka.view.search.item;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.Offer;
import com.melmevio.waka.view.branch.BranchViewUtil;

import java.util.ArrayList;

public class FeatureShopsItem extends RelativeLayout implements View.OnClickListener {
    /**
     * Holds the left slot at index 0 and the right slot at index 1, so branch i is shown in slot
     * i.
     */
    private View[] itemViews;

    public FeatureShopsItem(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FeatureShopsItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeatureShopsItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Returns this so calls can be chained. For example, with three branches the first two fill
     * the slots and the third is ignored. With one branch, the right slot is set INVISIBLE. With
     * null, both slots are hidden.
     */
    public FeatureShopsItem bindBranches(ArrayList<Branch> branches) {
        int branchSize = branches == null ? 0 : branches.size();

        for (int i = 0, l = itemViews.length; i < l; i++) {
            if (i < branchSize) {
                bindBranch(itemViews[i], branches.get(i));
            } else {
                itemViews[i].setVisibility(INVISIBLE);
            }
        }

        return this;
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.item_search_feature_shops, this);

        itemViews = new View[]{
                findViewById(R.id.item_search_feature_shops_left_item),
                findViewById(R.id.item_search_feature_shops_right_item)
        };

        for (View itemView : itemViews) {
            itemView.setOnClickListener(this);
            // Slots start hidden, so nothing shows until bindBranches gives them data.
            itemView.setVisibility(INVISIBLE);
        }
    }

    private void bindBranch(View itemView, Branch branch) {
        itemView.setVisibility(VISIBLE);
        itemView.setOnClickListener(this);
        // The tag is how onClick learns which branch this slot shows.
        itemView.setTag(branch);

        SimpleDraweeView imgView = (SimpleDraweeView) itemView.findViewById(R.id.item_home_feature_shop_img);
        TextView displayNameView = (TextView) itemView.findViewById(R.id.item_home_feature_shop_display_name);
        TextView branchNameView = (TextView) itemView.findViewById(R.id.item_home_feature_shop_branch_name);
        LinearLayout offerContainerView = (LinearLayout) itemView.findViewById(R.id.item_home_feature_shop_offer_container);

        String imgUrl = branch.getListUrl();
        // The image is kept at a 4:3 width-to-height ratio. A null list URL becomes an empty
        // string before parsing.
        imgView.setAspectRatio(1.3333334f);
        imgView.setImageURI(Uri.parse(imgUrl != null ? imgUrl : ""));
        displayNameView.setText(branch.getShopName());
        branchNameView.setText(branch.getBranchName());
        // The branch name text is filled in but then hidden, so only the shop name is visible.
        branchNameView.setVisibility(GONE);


        // Offer views from an earlier bind are removed first, so binding the slot again does not
        // stack old offers on top of new ones.
        offerContainerView.removeAllViews();
        ArrayList<Offer> offers = branch.getOffers();
        String offerPowerDesc = null;
        // The power description is taken only from the first offer. For example, with five offers
        // the loop bound iMax2 is 2, so offers 0 and 1 get views and the rest are skipped.
        if (offers != null && offers.size() > 0) {
            offerPowerDesc = offers.get(0).getAppPowerDesc();
            // show at most two offers
            for (int i = 0, iMax = offers.size(), iMax2 = ((iMax > 2) ? 2 : iMax); i < iMax2; i++) {
                View offerView = BranchViewUtil.createOfferView(getContext(), offers.get(i));
                offerContainerView.addView(offerView);
            }
        }

        // A null or empty description hides the whole description layout instead of showing it
        // blank.
        if (TextUtils.isEmpty(offerPowerDesc)) {
            itemView.findViewById(R.id.item_home_feature_shop_power_desc_layout).setVisibility(GONE);
        } else {
            itemView.findViewById(R.id.item_home_feature_shop_power_desc_layout).setVisibility(VISIBLE);
            ((TextView) itemView.findViewById(R.id.item_home_feature_shop_power_desc))
                    .setText(offerPowerDesc);
        }
    }

    @Override
    public void onClick(View v) {
        Object data = v.getTag();
        // Clicks on a view whose tag is missing or is not a Branch are ignored.
        if (data == null || !(data instanceof Branch)) {
            return;
        }

        Navigator.openBranch(getContext(), ((Branch) data).getId());
    }
}
