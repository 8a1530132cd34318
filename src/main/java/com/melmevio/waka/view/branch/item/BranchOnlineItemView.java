package com.melmevio.waka.view.branch.item;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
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
 * List row for a Branch that shows only its logo, shop name and offers. bind stores the branch and
 * position and rebuilds the row. Offers after the second are kept in a collapsed container that
 * toggleListener opens and closes, with the more button's selected flag as the open state. A tap
 * on the row reports analytics according to source and position, then opens the branch's detail
 * page, so bind must come first.
 */
public class BranchOnlineItemView extends FrameLayout implements BranchItemBinder {
	private SimpleDraweeView shopIconView;
	private TextView shopNameView;
	private LinearLayout offerContainer;
	private LinearLayout moreOfferContainer;
	private View moreOfferButton;

	private Branch branch;
	private int position;
	/**
	 * Starts at 1; only 1 and 4 make trackClick report anything.
	 */
	private int source = 1;

	private View.OnClickListener toggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reacts only while the more button is visible, so two or fewer offers leave the
			// toggle inert.
			if (moreOfferButton.getVisibility() == View.VISIBLE) {
				if (moreOfferButton.isSelected()) {
					collapseOffers();
				} else {
					expandOffers();
				}
			}
		}
	};

	public BranchOnlineItemView(@NonNull Context context) {
		super(context);
		initViews();
	}

	public BranchOnlineItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public BranchOnlineItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		// The layout is inflated as a child of this frame before the lookups that follow.
		inflate(getContext(), R.layout.item_branch_online, this);

		shopIconView = (SimpleDraweeView) findViewById(R.id.item_branch_online_shop_icon);
		shopNameView = (TextView) findViewById(R.id.item_branch_online_shop_name);
		offerContainer = (LinearLayout) findViewById(R.id.item_branch_online_offer_container);
		moreOfferContainer = (LinearLayout) findViewById(R.id.item_branch_online_more_offer_container);
		moreOfferButton = findViewById(R.id.item_branch_online_offer_more);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackClick();
				// Dereferences branch without a check, so a tap must come after bind.
				Navigator.openBranchDetail(getContext(), branch.getId());
			}
		});
	}

	private void bindViews() {
		// Clears the expanded state and old offer views that remain when this row is reused for
		// another branch.
		moreOfferContainer.setVisibility(View.GONE);
		moreOfferButton.setSelected(false);
		moreOfferButton.setVisibility(View.GONE);
		offerContainer.removeAllViews();
		moreOfferContainer.removeAllViews();

		String url = branch.getLogoUrl();
		// An empty string stands in for a null logo URL because Uri.parse does not accept null.
		if (url == null) {
			url = "";
		}
		shopIconView.setImageURI(Uri.parse(url));
		shopNameView.setText(branch.getShopName());

		ArrayList<Offer> offers = branch.getOffers();
		// More than two offers, e.g. three, make the button visible and wire all three views to
		// the toggle.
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

			// setOnClickListener(null) still leaves a view clickable, so clickability is removed
			// here and taps pass on to the row.
			offerContainer.setClickable(false);
			moreOfferContainer.setClickable(false);
			moreOfferButton.setClickable(false);
		}
		if (offers != null && offers.size() > 0) {
			final int len = offers.size();
			// The first two offers are always shown, the rest go into the expandable container.
			for (int i = 0; i < len; i++) {
				// Offers 0 and 1 go to the visible container; from offer 2 onward they go into the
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

	private void expandOffers() {
		moreOfferContainer.setVisibility(View.VISIBLE);
		moreOfferButton.setSelected(true);
	}

	private void collapseOffers() {
		moreOfferContainer.setVisibility(View.GONE);
		moreOfferButton.setSelected(false);
	}

	/**
	 * Chainable; the source set here is read on the next tap.
	 */
	public BranchOnlineItemView setSource(int source) {
		this.source = source;

		return this;
	}

	protected void trackClick() {
		// Position 0 to 100 is reported as the number, 101 and above as "100+"; source 4 sends an
		// event with no value.
		if (this.source == 1) {
			String cityCode;
			if (this.position < 101) {
				cityCode = String.valueOf(position);
			} else {
				cityCode = "100+";
			}
			Analytics.trackEventWithValue(getContext(), "YH_01_05_02_01", String.valueOf(cityCode));
		} else if (this.source == 4) {
			Analytics.trackEvent(getContext(), "YH_02_03_02_01");
		}
	}

	@Override
	public void bind(Branch branch, int position) {
		// Set before bindViews, which reads branch; position only feeds trackClick.
		this.branch = branch;
		this.position = position;
		bindViews();
	}
}
