/*
 * Shows a horizontal carousel of market cards in a ViewPager, with neighbouring pages scaled down
 * and pulled inward, plus a "more" button that opens MarketListActivity. setMarkets hands a list
 * to the private MarketPagerAdapter, which copies it and inflates and binds one card per market.
 * Each card carries its Market as a tag for click handling. While the view is attached to a
 * window, a local broadcast receiver listens for ACTION_MARKET_UPDATE and applies watch changes to
 * the matching Market objects held by the adapter. pageName and block are set only by the
 * three-argument constructor and label analytics events for the button and the cards.
 */
package com.melmevio.waka.view.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.entities.model.market.Market;
import com.melmevio.waka.page.market.MarketDetailActivity;
import com.melmevio.waka.page.market.MarketListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeMarketView extends ConstraintLayout {

    private MarketPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Analytics block name; it is null when the view is inflated from XML, and getChildBlock turns
     * that into an empty prefix.
     */
    private String block;
    private String pageName;



    /**
     * pageName and block must be assigned before initViews, because the listener and adapter
     * created there capture their current values.
     */
    public HomeMarketView(Context context, String pageName, String block) {
        super(context);
        this.pageName = pageName;
        this.block = block;
        initViews(context);
    }

    /**
     * XML constructors leave pageName and block null, so the "more" button gets null page info and
     * the cards get a block of just "HomeMarketView".
     */
    public HomeMarketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HomeMarketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_home_market, this);



        findViewById(R.id.view_home_market_more).setOnClickListener(new AnalyticsClickListener(pageName, block) {
            @Override
            public Object getEventName(View v, int id) {
                Intent intent = new Intent(context, MarketListActivity.class);
                // Navigation happens here as a side effect of producing the event name. A
                // non-Activity context needs FLAG_ACTIVITY_NEW_TASK for startActivity to work
                // outside an activity task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return "HomeMarketViewMore";
            }

            @Override
            public Object getEventParams(View v, int id) {
                return null;
            }
        });

        viewPager = (ViewPager) findViewById(R.id.view_home_market_view_pager);
        // Cards get a derived block so their clicks are labelled apart from the "more" button; for
        // example, block "Home" becomes "HomeHomeMarketView".
        adapter = new MarketPagerAdapter(context, pageName, getChildBlock());
        viewPager.setAdapter(adapter);

        // Keeps two pages on each side alive, so the scaled neighbours are already laid out when
        // they slide in.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(0);

        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            private static final float MIN_SCALE = 0.85f;
            private static final float MAX_SCALE = 1.0f;
            @Override
            public void transformPage(View page, float position) {
                if (Math.abs(position) <= 1) {
                    // Pages within one position of centre scale linearly from 1.0 down to 0.85;
                    // for example, position 0.5 gives 1 - 0.5 * 0.15 = 0.925.
                    float scale = MAX_SCALE - Math.abs(position) * (MAX_SCALE - MIN_SCALE);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    // Shifting by half the lost width pulls a scaled page toward the centre; with
                    // width 400 and scale 0.925, a right-hand page moves by -(0.075 * 400 / 2) =
                    // -15 px. Position 0 gets no translation in this branch.
                    if (position > 0) {
                        page.setTranslationX(- (1 - scale) * page.getWidth() / 2);
                    } else if (position < 0) {
                        page.setTranslationX((1 - scale) * page.getWidth() / 2);
                    }
                } else {
                    // Farther pages stay at the minimum scale with the largest shift, matching the
                    // state at position plus or minus 1, so a page does not jump as it crosses
                    // that boundary.
                    page.setScaleX(MIN_SCALE);
                    page.setScaleY(MIN_SCALE);
                    if (position > 0) {
                        page.setTranslationX(- (MAX_SCALE - MIN_SCALE) * page.getWidth() / 2);
                    } else if (position < 0) {
                        page.setTranslationX((MAX_SCALE - MIN_SCALE) * page.getWidth() / 2);
                    }
                }
            }
        });
    }

    /**
     * Appends the fixed suffix to the block and treats a null block as empty.
     */
    private String getChildBlock() {
        String b = block;
        if (b == null) {
            b = "";
        }
        return b + "HomeMarketView";
    }

    /**
     * Replaces the adapter's contents and, when there are two or more markets, starts on index 1
     * so a card shows on each side of the centred one. Null or a single market leaves the pager at
     * its current item. Returns this for chaining.
     */
    public HomeMarketView setMarkets(ArrayList<Market> markets) {
        adapter.setMarkets(markets);
        if (markets != null && markets.size() > 1) {
            viewPager.setCurrentItem(1);
        }

        return this;
    }

    /**
     * The page key for each page is the inflated card view itself. The adapter owns its own list,
     * filled by copying whatever setMarkets receives.
     */
    private static class MarketPagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<Market> markets;
        private String pageName;
        private String block;

        /**
         * Returns the adapter's internal list, not a copy; the broadcast receiver edits its
         * elements in place.
         */
        public ArrayList<Market> getMarkets() {
            return markets;
        }

        public MarketPagerAdapter(Context context, String pageName, String block) {
            this.context = context;
            this.pageName = pageName;
            this.block = block;
            markets = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return markets.size();
        }

        /**
         * POSITION_NONE makes the ViewPager drop and re-instantiate every page on
         * notifyDataSetChanged, so new data always rebinds all cards.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Clears before copying, so null yields an empty pager instead of keeping old cards. The
         * Market objects themselves are shared with the caller's list.
         */
        public void setMarkets(ArrayList<Market> markets) {
            this.markets.clear();
            if (markets != null) {
                this.markets.addAll(markets);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, so the card receives its layout params from the ViewPager
            // when it is added.
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_market, null);
            view.setOnClickListener(new AnalyticsClickListener(pageName, block) {
                @Override
                public Object getEventParams(View v, int id) {
                    // Reads the Market stored by bindItem; any other tag yields null params.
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
                        // The adapter's context, not the clicked view's, starts the detail screen
                        // for the tagged market's id.
                        MarketDetailActivity.start(MarketPagerAdapter.this.context, ((Market) t).getId());
                    }

                    return "HotMarketItem";
                }
            });
            // bindItem sets the tag that both listener methods read, so it must run before the
            // card can be clicked.
            bindItem(view, markets.get(position), position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        private void bindItem(View view, Market market, int position) {
            // The Market tag links the card to its data for the click listener.
            view.setTag(market);
            // =======基本信息============
            TextView tv = (TextView) view.findViewById(R.id.item_home_market_name);
            tv.setText(market.getMarketFullName());

            String distance = market.getDistanceDisplay();
            tv = (TextView) view.findViewById(R.id.item_home_market_distance);
            // An empty or null distance hides the row entirely with GONE.
            if (TextUtils.isEmpty(distance)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(market.getDistanceDisplay());
            }

            // =========类型图标============
            ImageView iv = (ImageView) view.findViewById(R.id.item_home_market_icon);
            int type = market.getType();
            // Types 1, 2 and 3 each get their own icon; every other value falls back to the
            // default icon.
            switch (type) {
                case 1:
                    iv.setImageResource(R.mipmap.home_market_item_icon_watched);
                    break;
                case 2:
                    iv.setImageResource(R.mipmap.home_market_item_icon_nearby);
                    break;
                case 3:
                    iv.setImageResource(R.mipmap.home_market_item_icon_max_offers);
                    break;
                default:
                    iv.setImageResource(R.mipmap.home_market_item_icon_max_watched);
                    break;
            }

            // ========覆盖商家==========

            int coverShopColor = context.getResources().getColor(R.color.standard_color_8);
            int i;
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("覆盖");
            // i marks where the count starts, so the colour span covers only the count. For
            // example, count "12" colours offsets 2 to 4, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the
            // suffix appended next uncoloured. An empty count leaves only the fixed words.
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

            int col = coverShopColor;
            // The builder is reused after clear, so i is 0 and the voucher count opens the text.
            // For example, voucher count "5" and power "8.5" give "5条信用卡优惠，低至8.5折" with "5" and
            // "8.5" coloured.
            i = ssb.length();
            info = market.getVoucherCount();
            if (!TextUtils.isEmpty(info)) {
                ssb.append(market.getVoucherCount());
                ssb.setSpan(new ForegroundColorSpan(col), i, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ssb.append("条信用卡优惠");

            info = market.getPowerDesc();
            // The second segment is added only when a power description exists; otherwise the text
            // ends after the voucher words.
            if (!TextUtils.isEmpty(info)) {
                ssb.append("，低至");
                i = ssb.length();
                ssb.append(info);
                ssb.setSpan(new ForegroundColorSpan(col), i, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append("折");
            }

            tv = (TextView) view.findViewById(R.id.item_home_market_offers_info);
            tv.setText(ssb);

        }

    }

    /**
     * Copies the broadcast market's watch flag and watch count onto every held Market with the
     * same id, so duplicates in the list are all updated.
     */
    BroadcastReceiver marketUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Market market = (Market) intent.getSerializableExtra("MARKET");
                if (market == null) return;
                ArrayList<Market> markets = adapter.getMarkets();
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_MARKET_UPDATE");
        // Registration is paired with the unregister in onDetachedFromWindow, so the receiver is
        // active only while the view is attached.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(marketUpdateReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(marketUpdateReceiver);
    }
}
