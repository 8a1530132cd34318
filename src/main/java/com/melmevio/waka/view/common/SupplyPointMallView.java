/*
 * Shows a row of point-mall product cards, each sized so that three and a half fit across the
 * short side of the screen, and opens a product's detail page when its card is tapped. initView
 * works out the card width and image padding once and inflates the container. setPointMalls
 * rebuilds the container from a list, and bindItem fills each card and stores its PointMall as a
 * view tag. The shared clickTracker reads that tag both to navigate and to build analytics
 * parameters, and setPage gives it its page and block names.
 */
package com.melmevio.waka.view.common;

import android.app.Activity;
import android.content.Context;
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
import com.melmevio.waka.entities.model.bank.point.PointMall;
import com.melmevio.waka.page.bank.point.PointMallDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SupplyPointMallView extends LinearLayout {

    private LinearLayout itemContainer;
    private int itemWidth = 0;
    private int itemPadding = 0;

    public SupplyPointMallView(Context context) {
        super(context);
        initView(context);
    }

    public SupplyPointMallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SupplyPointMallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from every constructor, so itemWidth and itemPadding are fixed for the view's lifetime.
     * Later screen changes do not resize cards that are created afterwards.
     */
    private void initView(Context context) {
        int screenWidth;
        if (context instanceof Activity) {
            // Uses the short side of the screen, so card width is the same in portrait and
            // landscape. A non-Activity context passes null to ScreenUtil instead.
            screenWidth = ScreenUtil.getShortSideCompat((Activity) context);
        } else {
            screenWidth = ScreenUtil.getShortSideCompat(null);
        }

        // 3.5 items visible across the screen
        itemWidth = (int) ((screenWidth - DensityUtil.dpToPx(context, 15.0F) - DensityUtil.dpToPx(context, 12.0F)) / 3.5f);
        // Image padding is 15% of the card width. For example, a 1080 px short side at density 3
        // gives (1080 - 45 - 36) / 3.5 = 285 px per card, and 285 * 0.15 = 42.75 truncates to 42
        // px.
        itemPadding = (int) (itemWidth * 0.15);

        setBackgroundResource(R.color.standard_color_0);

        // Inflating with this as the root attaches the layout's children directly, so the
        // container lookup on the next line finds them.
        inflate(context, R.layout.view_supply_mall, this);
        itemContainer = (LinearLayout) findViewById(R.id.view_supply_mall_item_container);
    }

    /**
     * One listener instance serves every card. For a card tagged with a PointMall, handleClick
     * opens the detail page and returns the event name pair; for any other view it returns the
     * "AnalyticsIgnore" marker. getEventParams returns null for untagged views, and otherwise
     * returns a map of the id and bank name as strings.
     */
    private AnalyticsClickListener clickTracker = new AnalyticsClickListener(null, null) {
        @Override
        public Object handleClick(View view, int postion) {
            Object tag = view.getTag(R.id.view_bind_data_tag);
            if (tag instanceof PointMall) {
                PointMallDetailActivity.start(getContext(), ((PointMall) tag).getId());
                return new String[]{"Item", "SupplyPointMallViewItem"};
            }
            return "AnalyticsIgnore";
        }

        @Override
        public Object getEventParams(View view, int postion) {
            HashMap<String, String> map = null;
            Object tag = view.getTag(R.id.view_bind_data_tag);
            if (tag instanceof PointMall) {
                map = new HashMap<>();
                map.put("id", String.valueOf(((PointMall) tag).getId()));
                map.put("bankName", String.valueOf(((PointMall) tag).getBankName()));
            }
            return map;
        }
    };

    /**
     * Sets the page and block names that clickTracker attaches to its events; returns this so
     * calls can be chained with setPointMalls.
     */
    public SupplyPointMallView setPage(String page, String block) {
        clickTracker.setPageInfo(page, block);
        return this;
    }

    public SupplyPointMallView setPointMalls(ArrayList<PointMall> mallList) {
        // A null or empty list only hides the view. Cards from an earlier call stay in the
        // container, hidden, until the next non-empty list replaces them.
        if (mallList == null || mallList.size() == 0) {
            setVisibility(GONE);
            return this;
        }
        setVisibility(VISIBLE);

        // Clearing first means repeated calls replace the cards instead of appending duplicates.
        itemContainer.removeAllViews();
        Context context = getContext();
        // A single LayoutParams object is shared by every card: fixed itemWidth, wrap-content
        // height and a 6 dp left margin, which the first card also gets.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtil.dpToPx(context, 6.0F), 0, 0, 0);

        for (PointMall pointMall : mallList) {
            // Inflated without a parent and then added with the shared params, so the card's own
            // root layout params are replaced by these.
            View view = View.inflate(context, R.layout.item_bank_point_home_small, null);
            itemContainer.addView(view, layoutParams);
            bindItem(view, pointMall);
        }
        return this;
    }

    private void bindItem(View view, PointMall bean) {
        // The tag set on the next line is what lets the shared clickTracker tell which product was
        // tapped.
        view.setOnClickListener(clickTracker);
        view.setTag(R.id.view_bind_data_tag, bean);

        ImageView imageView = (ImageView) view.findViewById(R.id.item_bank_point_home_small_image);
        // Even padding on all sides shrinks the image inside its card by itemPadding on each edge.
        imageView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        ImageLoader.load(imageView, bean.getListUrl(), -1);

        TextView name = (TextView) view.findViewById(R.id.item_bank_point_home_small_name);
        name.setText(bean.getProductName());

        TextView price = (TextView) view.findViewById(R.id.item_bank_point_home_small_price);
        // The price text is the product's point count followed by a fixed unit label.
        price.setText(bean.getProductPoint() + "积分");
    }
}
