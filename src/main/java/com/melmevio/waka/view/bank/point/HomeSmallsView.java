/*
 * Shows a horizontal row of small-point products, plus a More link. init sizes the cards so about
 * 3.5 fit the screen's short side, sets each logo's padding to 15% of that width and wires More.
 * setProducts hides the view for a null or empty list and otherwise rebuilds one card per product.
 * Each card is tagged with its PointProduct. analyticsTracker opens the product's race detail on a
 * card tap and the small-point list on More, and reports id and bankId for card taps.
 */
package com.melmevio.waka.view.bank.point;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.bank.point.PointProduct;
import com.melmevio.waka.page.bank.point.BankSmallPointListActivity;
import com.melmevio.waka.page.bank.point.SmallPointRaceDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeSmallsView extends ConstraintLayout {

    private int itemWidth = 0;
    private int itemPadding = 0;
    private LinearLayout itemContainer;

    public HomeSmallsView(Context context) {
        super(context);
        init(context);
    }

    public HomeSmallsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeSmallsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int screenWidth;
        if (context instanceof Activity) {
            screenWidth = ScreenUtil.getShortSideCompat((Activity) context);
        } else {
            screenWidth = ScreenUtil.getShortSideCompat(null);
        }
        // (short side - 15dp - 12dp) / 3.5, truncated. With a 1080px side and dpToPx giving 30 and
        // 24, 1026 / 3.5 ≈ 293.1, so the card is 293px wide, and itemPadding becomes (int) 43.95 =
        // 43.
        itemWidth = (int)
                ((screenWidth - DensityUtil.dpToPx(context, 15.0f)
                - DensityUtil.dpToPx(context, 12.0f))
                / 3.5f);
        itemPadding = (int) (itemWidth * 0.15);
        setBackgroundResource(R.color.standard_color_0);
        inflate(context, R.layout.view_bank_point_home_smalls, this);
        findViewById(R.id.view_bank_point_home_smalls_more).setOnClickListener(analyticsTracker);
        itemContainer = (LinearLayout) findViewById(R.id.view_bank_point_home_smalls_container);
    }

    public HomeSmallsView setBelongInfo(String pageName, String block) {
        analyticsTracker.setPageInfo(pageName, block == null ?
                "HomeSmallsView" : block + "HomeSmallsView");
        return this;
    }



    /**
     * 显示小积分列表
     */
    public HomeSmallsView setProducts(ArrayList<PointProduct> pointProdects) {
        if (pointProdects == null || pointProdects.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Old cards are cleared only when new products arrive; an empty list hides the view
            // but keeps them.
            itemContainer.removeAllViews();
            Context context = getContext();
            // Every card shares this params object: a fixed width and a 6dp margin on the left
            // only.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil.dpToPx(context, 6.0f), 0, 0, 0);
            for (PointProduct pointProdect : pointProdects) {
                // inflate with a null root returns the item view unattached, so it is added here
                // first and then bound.
                View item = inflate(context, R.layout.item_bank_point_home_small, null);
                itemContainer.addView(item, layoutParams);
                bindProductItem(item, pointProdect);
            }
        }
        return this;
    }

    private void bindProductItem(View item, PointProduct pointProdect) {
        item.setOnClickListener(analyticsTracker);
        item.setTag(R.id.view_bind_data_tag, pointProdect);
        ImageView logo = (ImageView) item.findViewById(R.id.item_bank_point_home_small_image);
        logo.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        // The logo is padded by itemPadding on all four sides before it loads. The price line
        // below adds 积分 to the point count, so 500 shows as 500积分.
        ImageLoader.load(logo, pointProdect.getLogoUrl(), LayoutParams.MATCH_PARENT);
        ((TextView) item.findViewById(R.id.item_bank_point_home_small_name))
                .setText(pointProdect.getProductName());
        ((TextView) item.findViewById(R.id.item_bank_point_home_small_price))
                .setText(pointProdect.getProductPoint() + "积分");
    }

    /**
     * 商品点击监听
     */
    private AnalyticsClickListener analyticsTracker = new AnalyticsClickListener(null, null) {
        @Override
        public Object getEventName(View v, int id) {
            return handleClick(v, id);
        }

        public String handleClick(View v, int id) {
            // More is matched by id first. Any other view must carry a PointProduct tag to open
            // its detail; otherwise AnalyticsIgnore is returned.
            if (id == R.id.view_bank_point_home_smalls_more) {
                // 银行积分
                BankSmallPointListActivity.startList(HomeSmallsView.this.getContext());
                return "More";
            } else {
                Object data = v.getTag(R.id.view_bind_data_tag);
                if (data != null && data instanceof PointProduct) {
                    // 小积分详情
                    SmallPointRaceDetailActivity.start(
                            HomeSmallsView.this.getContext(), ((PointProduct) data).getId());
                    return "Item";
                }
            }

            return "AnalyticsIgnore";
        }

        @Override
        public Object getEventParams(View v, int id) {
            // Stays null for More and for any view without a PointProduct, so only card taps carry
            // params.
            HashMap<String, String> hashMap = null;
            Object data = v.getTag(R.id.view_bind_data_tag);
            if (data != null && data instanceof PointProduct) {
                hashMap = new HashMap<>();
                hashMap.put("id", String.valueOf(((PointProduct) data).getId()));
                hashMap.put("bankId", String.valueOf(((PointProduct) data).getBankId()));
            }
            return hashMap;
        }
    };
}
