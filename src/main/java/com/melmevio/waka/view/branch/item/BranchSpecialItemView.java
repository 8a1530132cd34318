package com.melmevio.waka.view.branch.item;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.Offer;
import com.melmevio.waka.view.branch.BranchViewUtil;

import java.util.ArrayList;

/**
 * Larger card for a Branch that may be null. bind hides the card for null; otherwise it fills a
 * wide image, an optional story line, names, price, category, distance and offer rows. Price and
 * category are hidden together only when both are empty. Offers after the second sit in a
 * collapsed container that toggleListener opens and closes, tracked by the more button's selected
 * flag. A tap reports an analytics event and opens the branch detail page, but only while a branch
 * is bound.
 */
public class BranchSpecialItemView extends LinearLayout implements BranchItemBinder {
	private SimpleDraweeView imageView;
	private TextView storyView;
	private TextView displayNameView;
	private TextView distanceView;
	private TextView branchNameView;
	private TextView categoryNameView;
	private TextView priceView;
	private LinearLayout offerContainer;
	private LinearLayout moreOfferContainer;
	private View moreOfferButton;

	/**
	 * Stays null until bind gets a branch, and becomes null again when bind gets null; the click
	 * handler checks it.
	 */
	private Branch branch = null;

	private View.OnClickListener toggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Does nothing unless the more button is shown, which needs more than two offers.
			if (moreOfferButton.getVisibility() == View.VISIBLE) {
				if (moreOfferButton.isSelected()) {
					collapseOffers();
				} else {
					expandOffers();
				}
			}
		}
	};

	public BranchSpecialItemView(Context context) {
		super(context);
		initViews();
	}

	public BranchSpecialItemView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public BranchSpecialItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.view_branch_search_special_item, this);

		imageView = (SimpleDraweeView) findViewById(R.id.branch_search_special_item_image);
		// Fixed width-to-height ratio for the card image.
		imageView.setAspectRatio(1.6923077F);
		storyView = (TextView) findViewById(R.id.branch_search_special_item_story);
		displayNameView = (TextView) findViewById(R.id.branch_search_special_item_display_name);
		branchNameView = (TextView) findViewById(R.id.branch_search_special_item_branch_name);
		distanceView = (TextView) findViewById(R.id.branch_search_special_item_distance);
		categoryNameView = (TextView) findViewById(R.id.branch_search_special_item_category_name);
		priceView = (TextView) findViewById(R.id.branch_search_special_item_price_display);
		offerContainer = (LinearLayout) findViewById(R.id.branch_search_special_item_offer_container);
		moreOfferContainer = (LinearLayout) findViewById(R.id.branch_search_special_item_more_offer_container);
		moreOfferButton = findViewById(R.id.branch_search_special_item_offer_more);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other row views, a tap before bind or after binding null does nothing
				// instead of failing.
				if (branch != null) {
					Analytics.trackEvent(getContext(), "YH_02_03_01_01");
					Navigator.openBranchDetail(v.getContext(), branch.getId());
				}
			}
		});
	}

	private void expandOffers() {
		moreOfferContainer.setVisibility(View.VISIBLE);
		moreOfferButton.setSelected(true);
	}

	private void collapseOffers() {
		moreOfferContainer.setVisibility(View.GONE);
		moreOfferButton.setSelected(false);
	}

	@Override
	public void bind(Branch branch, int position) {
		this.branch = branch;

		if (branch == null) {
			// INVISIBLE keeps the card's space in the layout, so nothing around it moves.
			setVisibility(INVISIBLE);
		} else {
			setVisibility(VISIBLE);

			// Clears the expanded state and old offer views so that a reused card does not show
			// the previous branch's offers.
			moreOfferContainer.setVisibility(View.GONE);
			moreOfferButton.setSelected(false);
			moreOfferButton.setVisibility(View.GONE);
			offerContainer.removeAllViews();
			moreOfferContainer.removeAllViews();

			String url = branch.getHomeUrl();
			if (url == null) {
				// Uri.parse does not accept null, so a missing URL becomes an empty string.
				url = "";
			}
			imageView.setImageURI(Uri.parse(url));
			// The story line collapses fully when brand content is off, and its old text stays
			// unchanged under GONE.
			if (branch.isShowBrandContent()) {
				storyView.setText(branch.getBrandTitle());
				storyView.setVisibility(View.VISIBLE);
			} else {
				storyView.setVisibility(View.GONE);
			}
			displayNameView.setText(branch.getShopName());
			branchNameView.setText(branch.getBranchName());
			String price = branch.getAvgPriceDisplay();
			String category = "";
			ArrayList<String> categories = branch.getSecondCategoryNames();
			if (categories != null && categories.size() > 0) {
				category = categories.get(0);
			}
			priceView.setText(price);
			categoryNameView.setText(category);
			// Example: price "" with category "Cafe" keeps both views visible, the price one
			// blank; only when both are empty do both go GONE.
			if (TextUtils.isEmpty(price) && TextUtils.isEmpty(category)) {
				priceView.setVisibility(View.GONE);
				categoryNameView.setVisibility(View.GONE);
			} else {
				priceView.setVisibility(View.VISIBLE);
				categoryNameView.setVisibility(View.VISIBLE);
			}
			String distanceDisplay = branch.getDistanceDisplay();
			if (TextUtils.isEmpty(distanceDisplay)) {
				distanceView.setText("");
				// INVISIBLE keeps the slot's space when there is no distance text.
				distanceView.setVisibility(View.INVISIBLE);
			} else {
				distanceView.setText(distanceDisplay);
				distanceView.setVisibility(View.VISIBLE);
			}

			ArrayList<Offer> offers = branch.getOffers();
			// With three or more offers, all three views toggle the extra list; otherwise the
			// button stays hidden.
			if (offers != null && offers.size() > 2) {
				moreOfferButton.setVisibility(View.VISIBLE);

				offerContainer.setOnClickListener(toggleListener);
				moreOfferContainer.setOnClickListener(toggleListener);
				moreOfferButton.setOnClickListener(toggleListener);
			} else {
				moreOfferButton.setVisibility(View.GONE);

				offerContainer.setOnClickListener(null);
				moreOfferContainer.setOnClickListener(null);
				moreOfferButton.setOnClickListener(null);

				// setOnClickListener(null) leaves views clickable, so this turns clickability off
				// and lets taps reach the card's own listener.
				offerContainer.setClickable(false);
				moreOfferContainer.setClickable(false);
				moreOfferButton.setClickable(false);
			}
			if (offers != null && offers.size() > 0) {
				final int len = offers.size();
				// The first two offers are always shown, the rest go into the expandable container.
				for (int i = 0; i < len; i++) {
					// Example: four offers put 0 and 1 in the visible container and 2 and 3 in the
					// collapsible one.
					View item = BranchViewUtil.createOfferView(getContext(), offers.get(i));
					if (i < 2) {
						offerContainer.addView(item);
					} else {
						moreOfferContainer.addView(item);
					}
				}
			}
		}
	}
}
