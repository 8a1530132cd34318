/*
 * Shows a horizontal row of recommended shops as cards, each with an image, name and description,
 * sized so about 2.74 cards span the screen's short side. init works out the card width once and
 * inflates the frame. setShops hides the whole view for a null or empty list and otherwise
 * rebuilds the row with one card per shop. Each card carries its shop and its position as tags,
 * and analyticsTracker opens the tapped shop through ShopNavigator and reports its id, name and
 * index.
 */
package com.melmevio.waka.view.bank.point;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.ShopNavigator;
import com.melmevio.waka.entities.model.bank.point.RecommendShop;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeHotExchangeView extends ConstraintLayout {

    private LinearLayout contentContainer;
    /**
     * WRAP_CONTENT only until init replaces it with the computed card width.
     */
    private int itemWidth = LinearLayout.LayoutParams.WRAP_CONTENT;

    public HomeHotExchangeView(Context context) {
        super(context);
        init(context);
    }

    public HomeHotExchangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeHotExchangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HomeHotExchangeView setBelongInfo(String pageName, String block) {
        analyticsTracker.setPageInfo(pageName, block);

        return this;
    }

    private void init(Context context) {
        int screenWidth;
        // Passes the Activity to ScreenUtil when the context is one, and null otherwise.
        if (context instanceof Activity) {
            screenWidth = ScreenUtil.getShortSideCompat((Activity) context);
        } else {
            screenWidth = ScreenUtil.getShortSideCompat(null);
        }
        // The short side minus 15dp and 16dp, divided by 2.74 and truncated. With a 1080px side
        // and dpToPx giving 30 and 32, (1080 - 62) / 2.74 ≈ 371.5, so the card is 371px wide.
        itemWidth = (int)
                ((screenWidth - DensityUtil.dpToPx(context, 15.0f)
                        - DensityUtil.dpToPx(context, 16.0f))
                        / 2.74f);
        setBackgroundResource(R.color.standard_color_0);
        inflate(context, R.layout.view_point_home_hot_exchange, this);

        contentContainer = (LinearLayout) findViewById(R.id.view_point_home_hot_exchange_content_container);
    }

    public HomeHotExchangeView setShops(ArrayList<RecommendShop> recommendShops) {
        if (recommendShops == null || recommendShops.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Old cards are removed only on this path; an empty list hides the view but leaves the
            // previous cards in place.
            contentContainer.removeAllViews();
            // Every card shares this one params object, with a 4dp margin on the left and right.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,
                    LayoutParams.WRAP_CONTENT);
            int itemMargin = DensityUtil.dpToPx(getContext(), 4.0f);
            layoutParams.setMargins(itemMargin, 0, itemMargin, 0);

            for (int i = 0, len = recommendShops.size(); i < len; i++) {
                View item = createShopItem(recommendShops.get(i), i);
                contentContainer.addView(item, layoutParams);
            }
        }
        return this;
    }

    private View createShopItem(RecommendShop shop, int index) {
        // Inflated without a parent; setShops attaches it with the shared params.
        View itemView = View.inflate(getContext(), R.layout.item_point_home_hot_exchange, null);
        itemView.setTag(R.id.view_bind_data_tag, shop);
        // The list position, reported as index in the event params.
        itemView.setTag(R.id.view_index, index);
        itemView.setOnClickListener(analyticsTracker);

        ImageLoader.load(itemView.findViewById(R.id.item_point_home_hot_exchange_image),
                shop.getImageUrl(),
                LinearLayout.LayoutParams.MATCH_PARENT);

        ((TextView) itemView.findViewById(R.id.item_point_home_hot_exchange_name))
                .setText(shop.getShopName());
        ((TextView) itemView.findViewById(R.id.item_point_home_hot_exchange_desc))
                .setText(shop.getShopDesc());
        return itemView;
    }

    /**
     * 热门兑换，商品，点击后跳转
     */
    private AnalyticsClickListener analyticsTracker = new AnalyticsClickListener(null, null) {
        @Override
        public Object getEventName(View v, int id) {
            Object data = v.getTag(R.id.view_bind_data_tag);
            if (data != null && data instanceof RecommendShop) {
                // Navigation runs inside getEventName, the listener's name lookup, and receives
                // the shop's id and its bank ids string.
                ShopNavigator.openShop(HomeHotExchangeView.this.getContext(),
                        ((RecommendShop) data).getShopId(),
                        ((RecommendShop) data).getBankIdsStr());
                return "HomeHotExchangeViewItem";
            }
            return "AnalyticsIgnore";
        }

        @Override
        public Object getEventParams(View v, int id) {
            HashMap<String, String> hashMap = null;
            Object data = v.getTag(R.id.view_bind_data_tag);
            if (data != null && data instanceof RecommendShop) {
                hashMap = new HashMap<>();
                hashMap.put("shopId", String.valueOf(((RecommendShop) data).getShopId()));
                hashMap.put("shopName", ((RecommendShop) data).getShopName());
                Object index = v.getTag(R.id.view_index);
                if (index != null && index instanceof Integer) {
                    hashMap.put("index", String.valueOf(index));
                }
            }
            // Null when the view carries no RecommendShop.
            return hashMap;
        }
    };
}
