/*
 * Shows market cards in a horizontal LinearLayout row, plus rank and "more" buttons that open
 * MarketRankActivity and MarketListActivity. setMarkets keeps a reference to the given list and
 * hides the whole view when that list is null or empty. Otherwise it rebuilds the row by inflating
 * one card per market through addItemView and bindItem. Card widths come from the short screen
 * side and are computed once in initViews. While attached to a window, a local broadcast receiver
 * applies ACTION_MARKET_UPDATE watch changes to the matching Market objects in that same list.
 */
package com.melmevio.waka.view.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.market.Market;
import com.melmevio.waka.page.market.MarketDetailActivity;
import com.melmevio.waka.page.market.MarketListActivity;
import com.melmevio.waka.page.market.MarketRankActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页商圈
 */
public class HomeMarketViewFor2_0_5 extends ConstraintLayout {

    /**
     * Null becomes "" in the three-argument constructor; the XML constructors leave both this and
     * pageName null.
     */
    private String block;
    private String pageName;

    private LinearLayout itemContainer;
    private int itemWidth;
    private int lastItemWidth;
    /**
     * This is the caller's list itself, not a copy; addItemView and the receiver both read it.
     */
    private ArrayList<Market> markets;


    public HomeMarketViewFor2_0_5(Context context, String pageName, String block) {
        super(context);
        this.pageName = pageName;
        this.block = block == null ? "" : block;
        initViews(context);
    }

    public HomeMarketViewFor2_0_5(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HomeMarketViewFor2_0_5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_home_market_2_0_5, this);

        itemContainer = (LinearLayout) findViewById(R.id.view_home_market_item_container);

        // One listener serves both buttons and tells them apart by view id. Any other id returns
        // "AnalyticsIgnore" and starts nothing.
        AnalyticsClickListener cl = new AnalyticsClickListener(pageName, block) {
            @Override
            public Object getEventName(View v, int id) {
                String eventName = "AnalyticsIgnore";
                if (id == R.id.view_home_market_more) {
                    Intent intent = new Intent(context, MarketListActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity
                    // context.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    eventName = "HomeMarketViewMore";
                } else if (id == R.id.view_home_market_rank) {
                    Intent intent = new Intent(context, MarketRankActivity.class);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    eventName = "HomeMarketViewRank";
                }
                return eventName;
            }

        };

        findViewById(R.id.view_home_market_rank).setOnClickListener(cl);
        findViewById(R.id.view_home_market_more).setOnClickListener(cl);

        // Card widths are the short screen side as ScreenUtil reports it, minus 103dp, or minus
        // 90dp for a lone card. For example, a 1080 px short side at density 3 gives 1080 - 309 =
        // 771 px and 1080 - 270 = 810 px.
        itemWidth = ScreenUtil.getShortSideCompat(null) - DensityUtil.dpToPx(getContext(), 103.f);
        lastItemWidth = ScreenUtil.getShortSideCompat(null) - DensityUtil.dpToPx(getContext(), 90.f);
    }

    /**
     * Returns this for chaining in every case.
     */
    public HomeMarketViewFor2_0_5 setMarkets(ArrayList<Market> markets) {
        this.markets = markets;
        // Null or empty hides the whole section; the cards from the previous call stay in the
        // container but are not shown.
        if (markets == null || markets.size() == 0) {
            setVisibility(View.GONE);
            return this;
        }

        setVisibility(View.VISIBLE);

        // The container's first child is kept and every card after it is removed, so repeated
        // calls do not stack up cards.
        View v = itemContainer.getChildAt(0);
        itemContainer.removeAllViews();
        itemContainer.addView(v);

        int size = markets.size();
        for(int i = 0; i < size; i++) {
            addItemView(i);
        }

        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_MARKET_UPDATE");
        // Registration is paired with the unregister in onDetachedFromWindow, so updates arrive
        // only while the view is attached.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(marketUpdateReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(marketUpdateReceiver);
    }

    /**
     * Requires setMarkets to have stored a list and index to be within it. Inflates a card, binds
     * it, sizes it and appends it after the existing children, then returns the card.
     */
    public Object addItemView(int index) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_market, null);
        view.setOnClickListener(new AnalyticsClickListener(pageName, block) {
            @Override
            public Object getEventParams(View v, int id) {
                Object t = v.getTag();
                Map map = null;
                if (t != null && t instanceof Market) {
                    map = new HashMap();
                    map.put("marketId", String.valueOf(((Market)t).getId()));
                }

                return map;
            }

            @Override
            public Object getEventName(View v, int id) {
                Object t = v.getTag();
                if (t != null && t instanceof Market) {
                    MarketDetailActivity.start(HomeMarketViewFor2_0_5.this.getContext(), ((Market) t).getId());
                }

                return "HomeMarketViewHotMarketItem";
            }
        });
        bindItem(view, markets.get(index), index);

        // A single market gets the wider lastItemWidth; in any larger list every card gets
        // itemWidth.
        if (markets.size() == 1) {
            view.setLayoutParams(new LinearLayout.LayoutParams(lastItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        itemContainer.addView(view);
        return view;
    }


    private void bindItem(View view, Market market, int position) {
        // The Market tag is what the click listener reads to find the id for params and
        // navigation.
        view.setTag(market);
        // =======基本信息============
        TextView tv = (TextView) view.findViewById(R.id.item_home_market_name);
        tv.setText(market.getMarketFullName());

        String distance = market.getDistanceDisplay();
        tv = (TextView) view.findViewById(R.id.item_home_market_distance);
        // An empty or null distance hides the row with GONE.
        if (TextUtils.isEmpty(distance)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(market.getDistanceDisplay());
        }

        // =========icon 标记============
        ImageView iv = (ImageView) view.findViewById(R.id.item_home_market_icon);
        TextView markView = (TextView) view.findViewById(R.id.item_home_market_tag);
        // Only type 1 gets its own icon and label; every other type shows the nearby icon and
        // label.
        if (market.getType() == 1) {
            iv.setImageResource(R.mipmap.home_market_item_icon_watched_2_0_5);
            markView.setText("已关注");
        } else {
            iv.setImageResource(R.mipmap.home_market_item_icon_nearby_2_0_5);
            markView.setText("附近好店");
        }


        // ========覆盖商家==========

        int coverShopColor = getResources().getColor(R.color.standard_color_8);
        int i;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("覆盖");
        // i marks where the count starts so only the count is coloured; for example, "12" colours
        // offsets 2 to 4. The exclusive span flags keep the appended suffix in the default colour.
        i = ssb.length();
        String info = market.getShopCount();
        if (!TextUtils.isEmpty(info)) {
            ssb.append(market.getShopCount());
            ssb.setSpan(new ForegroundColorSpan(coverShopColor), i, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.append("个商家");

        tv = (TextView) view.findViewById(R.id.item_home_market_shop_info);
        tv.setText(ssb);

        // =======优惠推荐==========
        ssb.clear();

        // After clear, i is 0, so the voucher count opens the text; "5" with power "8.5" gives
        // "5条信用卡优惠，低至8.5折" with both numbers coloured.
        i = ssb.length();
        info = market.getVoucherCount();
        if (!TextUtils.isEmpty(info)) {
            ssb.append(market.getVoucherCount());
            ssb.setSpan(new ForegroundColorSpan(coverShopColor), i, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.append("条信用卡优惠");

        info = market.getPowerDesc();
        if (!TextUtils.isEmpty(info)) {
            ssb.append("，低至");
            i = ssb.length();
            ssb.append(info);
            ssb.setSpan(new ForegroundColorSpan(coverShopColor), i, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("折");
        }

        tv = (TextView) view.findViewById(R.id.item_home_market_offers_info);
        tv.setText(ssb);
    }

    /**
     * Edits the Market objects inside the stored list in place, and returns early while no list
     * has been set.
     */
    BroadcastReceiver marketUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Market market = (Market) intent.getSerializableExtra("MARKET");
                if (market == null) return;
                if (markets == null) return;
                for (Market m : markets) {
                    if (market.getId() == m.getId()) {
                        m.onWatchChange(market.isWatch(), market.getWatchCount());
                    }
                }
            } catch (ClassCastException e) {
                // A MARKET extra of another Serializable type fails the cast and is only logged.
                e.printStackTrace();
            }
        }
    };
}
