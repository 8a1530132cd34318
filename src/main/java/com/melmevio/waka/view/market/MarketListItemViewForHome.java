/*
 * Compact home-screen version of the market row: image, name, a one-line shop and offer summary,
 * distance and watch count. init builds an analytics click listener, inflates the layout and makes
 * the whole row open the market's detail screen; bind fills the views from a Market or hides the
 * row when it is null. There is no watch button, mode switch or broadcast handling here.
 */
package com.melmevio.waka.view.market;

import android.content.Context;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.market.Market;
import com.melmevio.waka.page.market.MarketDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class MarketListItemViewForHome extends ConstraintLayout {

    private SimpleDraweeView marketImage;
    private TextView nameText;
    private TextView offersInfoText;
    private TextView distanceText;
    private TextView watchedCountText;

    private Market market;
    private int position;

    private AnalyticsClickListener analytics;

    /**
     * pageId and blockId go to the analytics listener; the XML constructors pass null, so setPage
     * must supply them.
     */
    public MarketListItemViewForHome(Context context, String pageId, String blockId) {
        super(context);
        init(context, pageId, blockId);
    }

    public MarketListItemViewForHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null, null);
    }

    public MarketListItemViewForHome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null, null);
    }

    public MarketListItemViewForHome setPage(String pageId, String blockId) {
        analytics.setPageInfo(pageId, blockId);
        return this;
    }

    private void init(Context context, String pageId, String blockId) {
        // Any click on the row opens the detail screen and is labelled "Item"/"MarketItem"; the
        // parameters carry the market id, or are null when no market is bound.
        analytics = new AnalyticsClickListener(pageId, blockId) {

            @Override
            public Object handleClick(View v, int id) {
                Object itemId;
                Context context = MarketListItemViewForHome.this.getContext();
                if (context != null) {
                    MarketDetailActivity.start(context, market.getId());
                }
                itemId = new String[]{"Item", "MarketItem"};
                return itemId;
            }

            @Override
            public Object getEventParams(View v, int id) {
                Map<String, String> params;
                if (market == null) {
                    params = null;
                } else {
                    params = new HashMap<>();
                    params.put("marketId", String.valueOf(market.getId()));
                }
                return params;
            }
        };

        View.inflate(context, R.layout.item_home_list_market, this);
        // Asymmetric padding: 18dp on the left and 15dp on the right, converted to pixels.
        setPadding(DensityUtil.dpToPx(context, 18.0F), 0, DensityUtil.dpToPx(context, 15.0F), 0);
        marketImage = findViewById(R.id.item_home_list_market_image);
        nameText = findViewById(R.id.item_home_list_market_name);
        offersInfoText = findViewById(R.id.item_home_list_market_offers_info);
        distanceText = findViewById(R.id.item_home_list_market_distance);
        watchedCountText = findViewById(R.id.item_home_list_market_watched_count);

        // Only the row itself is clickable; no child view gets a listener.
        setOnClickListener(analytics);
    }

    /**
     * A null market hides the row; returns this so calls can be chained.
     */
    public MarketListItemViewForHome bind(Market market, int position) {
        this.market = market;
        this.position = position;

        if (market == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);

            String imageUrl = market.getMarketImageUrl();
            // A null URL becomes an empty string before parsing.
            marketImage.setImageURI(Uri.parse(imageUrl == null ? "" : imageUrl));
            nameText.setText(market.getMarketFullName());

            int redColor = getContext().getResources().getColor(R.color.standard_color_8);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("覆盖");

            int start = builder.length();
            String count = market.getShopCount();
            if (!TextUtils.isEmpty(count)) {
                builder.append(market.getShopCount());
                int end = builder.length();
                builder.setSpan(new ForegroundColorSpan(redColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Unlike the list row, the shop and offer parts share one line: shop "12" and voucher
            // "5" give "覆盖12个商家，5条信用卡优惠" with both numbers highlighted.
            builder.append("个商家，");

            start = builder.length();
            count = market.getVoucherCount();
            if (!TextUtils.isEmpty(count)) {
                builder.append(market.getVoucherCount());
                int end = builder.length();
                builder.setSpan(new ForegroundColorSpan(redColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append("条信用卡优惠");
            String power = market.getPowerDesc();
            if (!TextUtils.isEmpty(power)) {
                builder.append("，低至");
                // end is taken before "折" is appended, so power "8.5" colours only "8.5" in
                // "，低至8.5折".
                start = builder.length();
                builder.append(power);
                int end = builder.length();
                builder.append("折");
                builder.setSpan(new ForegroundColorSpan(redColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            offersInfoText.setText(builder);

            distanceText.setText(market.getDistanceDisplay());
            // The count is joined to the suffix as text, e.g. 30 gives "30人关注".
            watchedCountText.setText(market.getWatchCount() + "人关注");
        }

        return this;
    }

}
