package com.melmevio.waka.view.branch.item;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
 * List row for a Branch. bind stores the branch and its position, then bindViews fills the image,
 * names, first secondary category, average price, distance and offer rows. Offers after the second
 * go into a hidden container that toggleListener opens and closes, with moreOfferButton's selected
 * flag recording whether it is open. A tap on the row reports an analytics event chosen by source
 * and position, then opens the detail page for the branch's id, so bind has to run before any tap.
 */
public class BranchOfflineItemView extends FrameLayout implements BranchItemBinder {
	private SimpleDraweeView imageView;
	private TextView displayNameView;
	private TextView branchNameView;
	private TextView categoryNameView;
	private TextView priceView;
	private TextView distanceView;
	private LinearLayout offerContainer;
	private LinearLayout moreOfferContainer;
	private View moreOfferButton;

	private Branch branch;
	private int position;
	/**
	 * Analytics source, 1 unless setSource changes it; trackClick reports only for 1 and 4.
	 */
	private int source = 1;

	private View.OnClickListener toggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps do nothing unless the more button is showing, which bindViews allows only when
			// there are more than two offers.
			if (moreOfferButton.getVisibility() == View.VISIBLE) {
				if (moreOfferButton.isSelected()) {
					collapseOffers();
				} else {
					expandOffers();
				}
			}
		}
	};

	public BranchOfflineItemView(@NonNull Context context) {
		super(context);
		initViews();
	}

	public BranchOfflineItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public BranchOfflineItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		// Inflates into this frame, so the layout becomes this view's child and the findViewById
		// calls below search inside it.
		inflate(getContext(), R.layout.item_branch_offline, this);

		imageView = (SimpleDraweeView) findViewById(R.id.item_branch_offline_image);
		// Width-to-height ratio of about 4:3 for both the image and its copy.
		imageView.setAspectRatio(1.3333334F);
		((SimpleDraweeView) findViewById(R.id.item_branch_offline_image_copy)).setAspectRatio(1.3333334F);
		displayNameView = (TextView) findViewById(R.id.item_branch_offline_display_name);
		branchNameView = (TextView) findViewById(R.id.item_branch_offline_branch_name);
		categoryNameView = (TextView) findViewById(R.id.item_branch_offline_category_name);
		priceView = (TextView) findViewById(R.id.item_branch_offline_price_display);
		distanceView = (TextView) findViewById(R.id.item_branch_offline_distance);
		offerContainer = (LinearLayout) findViewById(R.id.item_branch_offline_offer_container);
		moreOfferContainer = (LinearLayout) findViewById(R.id.item_branch_offline_more_offer_container);
		moreOfferButton = findViewById(R.id.item_branch_offline_offer_more);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackClick();
				// branch is read without a null check, so this relies on bind having been called.
				Navigator.openBranchDetail(getContext(), branch.getId());
			}
		});
	}

	private void bindViews() {
		// A reused row still holds the previous branch's offers and expanded state, so both are
		// cleared before the new data goes in.
		moreOfferContainer.setVisibility(View.GONE);
		moreOfferButton.setSelected(false);
		moreOfferButton.setVisibility(View.GONE);
		offerContainer.removeAllViews();
		moreOfferContainer.removeAllViews();

		String url = branch.getListUrl();
		// Uri.parse does not accept null, so a missing URL becomes an empty string.
		if (url == null) {
			url = "";
		}
		imageView.setImageURI(Uri.parse(url));
		displayNameView.setText(branch.getShopName());
		branchNameView.setText(branch.getBranchName());
		priceView.setText(branch.getAvgPriceDisplay());
		ArrayList<String> categories = branch.getSecondCategoryNames();
		String category = "";
		if (categories != null && categories.size() > 0) {
			category = categories.get(0);
		}
		categoryNameView.setText(category);
		String distanceDisplay = branch.getDistanceDisplay();
		if (TextUtils.isEmpty(distanceDisplay)) {
			distanceView.setText("");
			// INVISIBLE rather than GONE keeps the distance view's space in the layout.
			distanceView.setVisibility(View.INVISIBLE);
		} else {
			distanceView.setText(distanceDisplay);
			distanceView.setVisibility(View.VISIBLE);
		}

		ArrayList<Offer> offers = branch.getOffers();
		// Example: three offers show the button and make all three views toggle the list; two
		// offers hide it.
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

			// setOnClickListener marks a view clickable even when given null, so clickability is
			// switched off here; clickable children would otherwise take taps that should reach
			// the row's own listener.
			offerContainer.setClickable(false);
			moreOfferContainer.setClickable(false);
			moreOfferButton.setClickable(false);

		}
		if (offers != null && offers.size() > 0) {
			final int len = offers.size();
			// The first two offers are always shown, the rest go into the expandable container.
			for (int i = 0; i < len; i++) {
				// Example: five offers put 0 and 1 in offerContainer and 2 to 4 in
				// moreOfferContainer.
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
	 * Returns this so calls can be chained; the value is read at click time, so no rebind is
	 * needed.
	 */
	public BranchOfflineItemView setSource(int source) {
		this.source = source;

		return this;
	}

	protected void trackClick() {
		// For source 1, position is sent as the event value up to 100, and anything from 101 up is
		// sent as "100+": 100 gives "100", 101 gives "100+". Source 4 sends a plain event, and
		// other sources send nothing.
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
		// Both fields must be set before bindViews, which reads branch; position is used only by
		// trackClick.
		this.branch = branch;
		this.position = position;
		bindViews();
	}
}
