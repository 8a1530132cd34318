/*
 * Fills a fixed two-row grid of ten image slots with shop icons chosen by a category number, and
 * turns taps into shop navigation or a branch search. bind asks buildItems for a hard-coded id
 * list, tags each used slot with its BrandItem and resolves its drawable by name. The shared click
 * listener reads that tag back, and the sign of the id decides whether a tap opens a shop or
 * BranchSearchActivity.
 */
package com.melmevio.waka.view.signle;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.ResourceUtil;
import com.melmevio.waka.common.util.ShopNavigator;
import com.melmevio.waka.page.branch.BranchSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CateBrandView extends ConstraintLayout {
    /**
     * Slots per grid row; both the visibility arithmetic and the divider check in bind depend on
     * it.
     */
    private static final int ITEMS_PER_ROW = 5;

    /**
     * Ten slots in row order, filled from index 0 by bind.
     */
    private ImageView[] itemViews;
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(null, null) {
        @Override
        public String getEventName(View view, int viewId) {
            // The sign of the tagged id picks the action. Below zero starts the branch search with
            // a fixed category filter string and reports "More"; zero or above opens that shop and
            // reports "Item". Untagged views do nothing.
            final Object tag = view.getTag(R.id.view_bind_data_tag);
            if(tag != null && tag instanceof BrandItem) {
                if(((BrandItem) tag).getShopId() < 0) {
                    BranchSearchActivity.start(getContext(), "{\"firstCategoryIds\":[1],\"order\":7}");
                    return "More";
                } else {
                    ShopNavigator.openShop(getContext(), ((BrandItem) tag).getShopId());
                    return "Item";
                }
            }
            return "AnalyticsIgnore";
        }

        @Override
        public Object getEventParams(View view, int viewId) {
            final Object tag = view.getTag(R.id.view_bind_data_tag);
            // Only ids of zero or above send a shopId parameter; the "more" slot reports none.
            if(tag != null && tag instanceof BrandItem && ((BrandItem) tag).getShopId() >= 0) {
                final HashMap<String, String> params = new HashMap<>();
                params.put("shopId", String.valueOf(((BrandItem) tag).getShopId()));
                return params;
            }
            return null;
        }
    };

    public CateBrandView(Context context) {
        super(context);
        initViews();
    }

    public CateBrandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CateBrandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public CateBrandView setPageInfo(String pageName, String baseBlock) {
        clickListener.setPageInfo(pageName, baseBlock == null ? "CateBrandView" : baseBlock + "CateBrandView");
        return this;
    }

    /**
     * The layout must be inflated before the lookups, and the slot order here must match the index
     * order of the list from buildItems.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_cate_brand, this);
        setBackgroundResource(R.drawable.view_cate_brand_bg);
        itemViews = new ImageView[]{
                (ImageView) findViewById(R.id.view_cate_brand_line_1_item_1),
                (ImageView) findViewById(R.id.view_cate_brand_line_1_item_2),
                (ImageView) findViewById(R.id.view_cate_brand_line_1_item_3),
                (ImageView) findViewById(R.id.view_cate_brand_line_1_item_4),
                (ImageView) findViewById(R.id.view_cate_brand_line_1_item_5),
                (ImageView) findViewById(R.id.view_cate_brand_line_2_item_1),
                (ImageView) findViewById(R.id.view_cate_brand_line_2_item_2),
                (ImageView) findViewById(R.id.view_cate_brand_line_2_item_3),
                (ImageView) findViewById(R.id.view_cate_brand_line_2_item_4),
                (ImageView) findViewById(R.id.view_cate_brand_line_2_item_5),
        };
    }

    /**
     * The lists from buildItems always hold ten ids, so every slot is shown; the other branches
     * cover shorter lists.
     */
    public void bind(int cate) {
        final ArrayList<BrandItem> list = buildItems(cate);
        if(list == null || list.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            final int count = list.size();
            for(int i = 0; i < itemViews.length; i++) {
                final ImageView imageView = itemViews[i];
                // A slot i past the list end stays INVISIBLE while (i + 5) / 5 is not above (count
                // + 5) / 5, otherwise it is GONE. For count 3, slots 3 and 4 give 8/5 = 1 against
                // 1 and stay INVISIBLE, while slot 5 gives 2 against 1, so the second row
                // collapses.
                if(count > i) {
                    imageView.setVisibility(VISIBLE);
                    final BrandItem item = list.get(i);
                    imageView.setTag(R.id.view_bind_data_tag, item);
                    imageView.setImageResource(item.getIconRes(getContext()));
                    imageView.setOnClickListener(clickListener);
                } else if((i + ITEMS_PER_ROW) / ITEMS_PER_ROW <= (count + ITEMS_PER_ROW) / ITEMS_PER_ROW) {
                    // Empty slot in a row that still has items: keep its space
                    imageView.setVisibility(INVISIBLE);
                    imageView.setOnClickListener(null);
                } else {
                    imageView.setVisibility(GONE);
                }
                // The second-row dividers appear only when there are more than five items; the
                // check repeats on every pass of the loop with the same result.
                if(count > ITEMS_PER_ROW) {
                    findViewById(R.id.view_cate_brand_line_2_divider).setVisibility(VISIBLE);
                    findViewById(R.id.view_cate_brand_line_2_divider_top).setVisibility(VISIBLE);
                    findViewById(R.id.view_cate_brand_line_2_divider_bottom).setVisibility(VISIBLE);
                } else {
                    findViewById(R.id.view_cate_brand_line_2_divider).setVisibility(GONE);
                    findViewById(R.id.view_cate_brand_line_2_divider_top).setVisibility(GONE);
                    findViewById(R.id.view_cate_brand_line_2_divider_bottom).setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Categories 3 and 2 have their own lists, and every other value falls back to the default
     * one; each list ends with -1.
     */
    private static ArrayList<BrandItem> buildItems(int cate) {
        // Negative ids stand for the trailing "more" entry
        final int[] brands;
        if(cate == 3) {
            brands = new int[]{29528, 11478, 5659, 6533, 506312, 4497, 6064, 32456, 3038, -1};
        } else if(cate == 2) {
            brands = new int[]{9562, 83211, 103627, 62783, 23791, 9056, 23056, 6405, 242, -1};
        } else {
            brands = new int[]{334, 1923, 6218, 425, 189, 6343, 34579, 11392, 291, -1};
        }
        final ArrayList<BrandItem> list = new ArrayList<>();
        for(int brand : brands) {
            list.add(new BrandItem(brand));
        }
        return list;
    }

    /**
     * Extends CateItem, which supplies getShopId, and maps the id to a drawable name.
     */
    private static class BrandItem extends CateItem {
        public BrandItem(int shopId) {
            super(shopId);
        }

        @Override
        public int getIconRes(Context context) {
            final int shopId = getShopId();
            // Names are "cate_brand_" plus the id, or "cate_brand_minus_" plus its absolute value
            // for negative ids, so -1 resolves "cate_brand_minus_1".
            return shopId >= 0 ? ResourceUtil.getDrawableId(context, "cate_brand_" + shopId) : ResourceUtil.getDrawableId(context, "cate_brand_minus_" + Math.abs(shopId));
        }
    }
}
