/*
 * Shows a fixed three-by-three grid of shop icons picked by a category number and turns taps into
 * shop navigation or a branch search. bind takes the hard-coded list from buildItems, tags each
 * used slot with its ShopItem and loads its drawable by name, and the shared click listener reads
 * that tag back. A negative id acts as the "more" tile, which opens BranchSearchActivity and sends
 * no event parameters.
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

public class CateShopView extends ConstraintLayout {
    /**
     * Slots per row of the grid; used by the row arithmetic in bind.
     */
    private static final int ITEMS_PER_ROW = 3;

    private ImageView[] itemViews;
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(null, null) {
        @Override
        public String getEventName(View view, int viewId) {
            // A tagged id below zero launches the branch search with the same fixed filter string
            // and reports "More"; otherwise the shop opens and "Item" is reported.
            final Object tag = view.getTag(R.id.view_bind_data_tag);
            if(tag != null && tag instanceof ShopItem) {
                if(((ShopItem) tag).getShopId() < 0) {
                    BranchSearchActivity.start(getContext(), "{\"firstCategoryIds\":[1],\"order\":7}");
                    return "More";
                } else {
                    ShopNavigator.openShop(getContext(), ((ShopItem) tag).getShopId());
                    return "Item";
                }
            }
            return "AnalyticsIgnore";
        }

        @Override
        public Object getEventParams(View view, int viewId) {
            final Object tag = view.getTag(R.id.view_bind_data_tag);
            // Parameters carry shopId only for ids of zero or above.
            if(tag != null && tag instanceof ShopItem && ((ShopItem) tag).getShopId() >= 0) {
                final HashMap<String, String> params = new HashMap<>();
                params.put("shopId", String.valueOf(((ShopItem) tag).getShopId()));
                return params;
            }
            return null;
        }
    };

    public CateShopView(Context context) {
        super(context);
        initViews();
    }

    public CateShopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CateShopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The slot array is row-major, left to right, and bind fills it by index.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_cate_shop, this);
        itemViews = new ImageView[]{
                (ImageView) findViewById(R.id.view_cate_shop_line_1_left_item),
                (ImageView) findViewById(R.id.view_cate_shop_line_1_center_item),
                (ImageView) findViewById(R.id.view_cate_shop_line_1_right_item),
                (ImageView) findViewById(R.id.view_cate_shop_line_2_left_item),
                (ImageView) findViewById(R.id.view_cate_shop_line_2_center_item),
                (ImageView) findViewById(R.id.view_cate_shop_line_2_right_item),
                (ImageView) findViewById(R.id.view_cate_shop_line_3_left_item),
                (ImageView) findViewById(R.id.view_cate_shop_line_3_center_item),
                (ImageView) findViewById(R.id.view_cate_shop_line_3_right_item),
        };
    }

    public CateShopView setPageInfo(String pageName, String baseBlock) {
        clickListener.setPageInfo(pageName, baseBlock == null ? "CateShopView" : baseBlock + "CateShopView");
        return this;
    }

    /**
     * Each list from buildItems has nine ids, matching the nine slots, so all of them become
     * visible.
     */
    public void bind(int cate) {
        final ArrayList<ShopItem> list = buildItems(cate);
        if(list == null || list.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            final int count = list.size();
            for(int i = 0; i < itemViews.length; i++) {
                final ImageView imageView = itemViews[i];
                // For slots past the list end, (i + 3) / 3 <= (count + 3) / 3 keeps a slot
                // INVISIBLE, otherwise it is GONE. With count 4, slots 4 and 5 give 7/3 = 2 and
                // 8/3 = 2 against 2 and stay INVISIBLE, while slot 6 gives 3 and is GONE.
                if(count > i) {
                    imageView.setVisibility(VISIBLE);
                    final ShopItem item = list.get(i);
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
            }
        }
    }

    /**
     * Categories 3 and 2 get their own lists, and any other value gets the default one. The
     * closing negative id differs per list (-2, -4, -3), which selects a different "more" icon,
     * yet all three open the same search.
     */
    private static ArrayList<ShopItem> buildItems(int cate) {
        // Negative ids stand for the trailing "more" entry
        final int[] shops;
        if(cate == 3) {
            shops = new int[]{5192, 1923, 13122, 10179, 23433, 192, 2364, 10786, -2};
        } else if(cate == 2) {
            shops = new int[]{5283, 9020, 22221, 44634, 341265, 79448, 7625, 316, -4};
        } else {
            shops = new int[]{209, 3038, 6795, 506312, 9955, 205, 23864, 2864, -3};
        }
        final ArrayList<ShopItem> list = new ArrayList<>();
        for(int shop : shops) {
            list.add(new ShopItem(shop));
        }
        return list;
    }

    /**
     * Builds its drawable name from the id in the same way as the brand tiles, but with the
     * "cate_shop_" prefix.
     */
    private static class ShopItem extends CateItem {
        public ShopItem(int shopId) {
            super(shopId);
        }

        @Override
        public int getIconRes(Context context) {
            final int shopId = getShopId();
            // For example, -3 resolves "cate_shop_minus_3" and 209 resolves "cate_shop_209".
            return shopId >= 0 ? ResourceUtil.getDrawableId(context, "cate_shop_" + shopId) : ResourceUtil.getDrawableId(context, "cate_shop_minus_" + Math.abs(shopId));
        }
    }
}
