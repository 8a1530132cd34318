/*
 * Shows a bank's branches in a swipeable pager with three per page, plus dot indicators and a
 * "more" link. setBranches builds every page up front: it inflates one item per branch, binds it
 * through bindBranchItem, pads the last page, and hands the finished pages to BranchPagesAdapter.
 * One AnalyticsClickListener handles all clicks and uses each item's Branch tag to open that
 * branch. The constructor must create this listener before initViews, because initViews attaches
 * it to the "more" view.
 */
package com.melmevio.waka.view.card;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.Offer;
import com.melmevio.waka.page.branch.BranchSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A pager of branch items for one bank, whose id is fixed at construction.
 */
public class BranchPagesView extends RelativeLayout {

    private long bankId;
    private ViewPager pager;
    private LinearLayout pointerContainer;
    /**
     * Dot views, one per page, kept in page order so onPageSelected can select by index; null when
     * there is one page or none.
     */
    private ArrayList<View> pointers;

    private AnalyticsClickListener clickListener;

    /**
     * bankId is stored before initAnalytics so the listener's closures read it.
     */
    public BranchPagesView(Context context, long bankId, String pageName, String blockName) {
        super(context);
        this.bankId = bankId;
        initAnalytics(pageName, blockName);
        initViews();
    }

    private void initAnalytics(String pageName, String blockName) {
        // For both methods, clicks are told apart by the view id, or else by the Branch tag set in
        // bindBranchItem.
        clickListener = new AnalyticsClickListener(pageName, blockName) {
            @Override
            public Object handleClick(View view, int id) {
                String eventNode;
                if (id == R.id.view_branch_pages_more) {
                    // The search filter is built as a JSON string, e.g. bankId 12 gives
                    // {"bankIds":[12],"order":3}.
                    String encodedJsonData = "{\"bankIds\":" + "[" + bankId + "]" + ",\"order\":3" + "}";
                    BranchSearchActivity.start(BranchPagesView.this.getContext(), encodedJsonData);
                    eventNode = "BranchPagesViewMore";
                } else {
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof Branch) {
                        Navigator.openBranchDetail(BranchPagesView.this.getContext(), ((Branch) tag).getId());
                        eventNode = "BranchPagesViewBranchItem";
                    } else {
                        // Clicks on views without a Branch tag still get a node name, but they
                        // navigate nowhere.
                        eventNode = "AnalyticsIgnore";
                    }
                }
                return eventNode;
            }

            @Override
            public Object getEventParams(View view, int id) {
                HashMap<String, String> params = new HashMap<>();
                // Every event carries the bank id; the branch id is added only for item clicks.
                params.put("bankId", String.valueOf(bankId));
                Object tag = view.getTag();
                if (tag != null && tag instanceof Branch) {
                    params.put("branchId", String.valueOf(((Branch) tag).getId()));
                }
                return params;
            }
        };
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_branch_pages, this);
        pager = (ViewPager) findViewById(R.id.view_branch_pages_pager);
        pointerContainer = (LinearLayout) findViewById(R.id.view_branch_pages_pointer_container);
        // Needs clickListener to be set already, which the constructor's call order ensures.
        findViewById(R.id.view_branch_pages_more).setOnClickListener(clickListener);
        ((SimpleDraweeView) findViewById(R.id.view_branch_pages_placeholder_1).findViewById(R.id.item_view_branch_pages_image))
                .setAspectRatio(1024 / 768f);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selects only the dot whose index equals the new page and clears the rest;
                // nothing happens when no dots exist.
                if (pointers != null && pointers.size() > 0) {
                    int size = pointers.size();
                    for (int i = 0; i < size; i++) {
                        pointers.get(i).setSelected(i == position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Returns this, or null for a null or empty list; in that case it leaves any earlier pages and
     * dots as they were.
     */
    public BranchPagesView setBranches(ArrayList<Branch> offers) {
        if (offers == null || offers.size() == 0) {
            return null;
        }
        Context context = getContext();
        ArrayList<View> pageViews = new ArrayList<>();
        LinearLayout currentLayout = null;
        // A zero width with weight 1 inside a weight sum of 3 gives each item an equal third of
        // the page, with 5dp of side margin. This single params object is shared by every item.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtil.dpToPx(context, 5);
        params.setMargins(margin, 0, margin, 0);
        params.weight = 1;
        int size = offers.size();
        for (int i = 0; i < size; i++) {
            // A new page layout starts at every third branch, e.g. indexes 0, 3 and 6 for seven
            // branches.
            int reminder = i % 3;
            if (reminder == 0) {
                currentLayout = new LinearLayout(context);
                currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                currentLayout.setWeightSum(3);
                pageViews.add(currentLayout);
            }
            View view = inflate(context, R.layout.item_view_branch_pages, null);
            view.setLayoutParams(params);
            currentLayout.addView(view);
            // Passes the global list index, so only the first two branches overall get the hot
            // marks.
            bindBranchItem(view, offers.get(i), i);
        }
        // fill the last page with invisible items so every page holds three
        int leftSpace = 3 - size % 3;
        if (leftSpace == 3) {
            leftSpace = 0;
        }
        for (int i = 0; i < leftSpace; i++) {
            View view = inflate(context, R.layout.item_view_branch_pages, null);
            view.setLayoutParams(params);
            view.setVisibility(INVISIBLE);
            currentLayout.addView(view);
        }
        // A new adapter replaces any earlier one each time setBranches runs.
        BranchPagesAdapter adapter = new BranchPagesAdapter(pageViews);
        pager.setAdapter(adapter);

        // Cleared first so a single-page result leaves no dots from an earlier call.
        pointers = null;
        int adSize = pageViews.size();
        if (pageViews.size() > 1) {
            pointerContainer.setVisibility(VISIBLE);
            int padding = getResources().getDimensionPixelOffset(R.dimen.home_feature_bank_pointer_padding_h);
            pointers = new ArrayList<>();
            pointerContainer.removeAllViews();
            for (int i = 0; i < adSize; i++) {
                final ImageView pointer = new ImageView(getContext());
                pointer.setImageResource(R.drawable.home_bank_pointer_selector);
                pointer.setPadding(padding, 0, padding, 0);
                if (i == 0) {
                    // The first dot starts selected to match page 0, which the pager shows after
                    // setAdapter.
                    pointer.setSelected(true);
                }
                pointers.add(pointer);
                pointerContainer.addView(pointer);
            }
        } else {
            pointerContainer.setVisibility(GONE);
        }
        return this;
    }

    /**
     * The Branch tag set here is what the shared click listener reads to pick the branch to open
     * and the id to report.
     */
    public void bindBranchItem(View view, Branch branch, int structurePosition) {
        view.setTag(branch);
        view.setOnClickListener(clickListener);

        String iconUrl = branch.getListUrl();
        SimpleDraweeView iconImageView = (SimpleDraweeView) view.findViewById(R.id.item_view_branch_pages_image);
        iconImageView.setAspectRatio(1024 / 768f);
        if (iconUrl == null) {
            iconUrl = "";
        }
        // A null URL becomes "" so Uri.parse gets a string.
        iconImageView.setImageURI(Uri.parse(iconUrl));
        TextView shopNameText = (TextView) view.findViewById(R.id.item_view_branch_pages_shop_name);
        shopNameText.setText(branch.getShopName());

        String price = branch.getAvgPriceDisplay();
        if (TextUtils.isEmpty(price)) {
            // When there is no price text, the first second-level category name is shown in its
            // place; the view hides if both are missing.
            ArrayList<String> list = branch.getSecondCategoryNames();
            if (list != null && list.size() > 0) {
                price = list.get(0);
            }
        }
        if (TextUtils.isEmpty(price)) {
            view.findViewById(R.id.item_view_branch_pages_price).setVisibility(GONE);
        } else {
            TextView priceText = (TextView) view.findViewById(R.id.item_view_branch_pages_price);
            priceText.setText(price);
            priceText.setVisibility(VISIBLE);
        }
        view.findViewById(R.id.item_view_branch_pages_hot_mark).setVisibility(structurePosition < 2 ? VISIBLE : GONE);
        // Both the hot mark and the tag appear only for structurePosition 0 or 1.
        view.findViewById(R.id.item_view_branch_pages_tag).setVisibility(structurePosition < 2 ? VISIBLE : GONE);

        ArrayList<Offer> offers = branch.getOffers();
        int validCount = 0;
        int size = offers == null ? 0 : offers.size();
        if (size > 0) {
            // Skips null offers and offers with empty details, fills at most two slots in order,
            // and stops after the second.
            for (Offer offer : offers) {
                if (offer == null) {
                    continue;
                }
                String detail = offer.getDetail();
                if (TextUtils.isEmpty(detail)) {
                    continue;
                }
                if (validCount == 0) {
                    ((TextView) view.findViewById(R.id.item_view_branch_pages_offer_1)).setText(detail);
                    validCount++;
                    continue;
                }
                if (validCount == 1) {
                    ((TextView) view.findViewById(R.id.item_view_branch_pages_offer_2)).setText(detail);
                    validCount++;
                    break;
                }
            }
        }
        // Hides the slots that got no text, e.g. one valid offer hides only the second slot.
        if (validCount == 0) {
            view.findViewById(R.id.item_view_branch_pages_offer_1).setVisibility(GONE);
            view.findViewById(R.id.item_view_branch_pages_offer_2).setVisibility(GONE);
        } else if (validCount == 1) {
            view.findViewById(R.id.item_view_branch_pages_offer_2).setVisibility(GONE);
        }
    }

    /**
     * Serves a fixed list of prebuilt page views by index; pages are never recycled or rebuilt.
     */
    public static class BranchPagesAdapter extends PagerAdapter {

        private ArrayList<View> pages;

        public BranchPagesAdapter(ArrayList<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a plain identity check
            // matches them.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added at that position.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }
}
