/*
 * Renders one row of a ranked market list. bindMarket fills the rank badge and digit images, name,
 * highlighted offer summary, watch count, distance and up to three branch slots from a RankMarket,
 * and keeps that market in rankMarket. One AnalyticsClickListener is attached to the top, bottom
 * and three branch areas. It tells a branch click from a row click by the RankMarketBranch tag
 * that bindBranch stores on each slot. While attached to a window, the view listens for local
 * ACTION_MARKET_UPDATE broadcasts and updates the watch count in place when the broadcast market
 * has the bound id.
 */
package com.melmevio.waka.view.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.ResourceUtil;
import com.melmevio.waka.common.util.ShopNavigator;
import com.melmevio.waka.entities.model.market.Market;
import com.melmevio.waka.entities.model.market.RankMarket;
import com.melmevio.waka.entities.model.market.RankMarketBranch;
import com.melmevio.waka.page.market.MarketDetailActivity;
import com.melmevio.waka.view.branch.OfferDescStyler;

import java.util.ArrayList;
import java.util.HashMap;

public class RankMarketListItemView extends RelativeLayout {
    private ImageView markView;
    private ImageView numLeftView;
    private ImageView numRightView;

    private TextView marketNameView;
    private TextView infoView;
    private TextView watchCountView;
    private TextView distanceView;

    /**
     * Market last passed to bindMarket, and null when the row is hidden. The click handler, the
     * event parameters and the broadcast receiver all read it, so they always reflect the most
     * recent bind.
     */
    private RankMarket rankMarket;

    private AnalyticsClickListener analyticsListener;

    /**
     * Page and block names go to the click listener at creation. The XML constructors pass null
     * and rely on setAnalyticsPage afterwards.
     */
    public RankMarketListItemView(Context context, String pageName, String block) {
        super(context);

        initView(pageName, block);
    }

    public RankMarketListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(null, null);
    }

    public RankMarketListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(null, null);
    }

    /**
     * analyticsListener is created in initView, which every constructor calls, so it is non-null
     * here. Returns this for chaining.
     */
    public RankMarketListItemView setAnalyticsPage(String pageName, String block) {
        analyticsListener.setPageInfo(pageName, block);
        return this;
    }

    private void initView(String pageName, String block) {
        analyticsListener = new AnalyticsClickListener(pageName, block) {
            @Override
            public Object handleClick(View view, int fromPosition) {
                return onItemClick(view, fromPosition);
            }

            // A view tagged with a RankMarketBranch opens that shop and yields
            // "RankMarketItemBranch". Any other view, including a branch slot whose tag bindBranch
            // cleared, opens the detail page of rankMarket and yields "RankMarketItem".
            public String onItemClick(View view, int fromPosition) {
                String barCode;
                Object branchObj = view.getTag(R.id.view_bind_data_tag);
                if (branchObj != null && branchObj instanceof RankMarketBranch) {
                    // 点击门店
                    RankMarketBranch b = (RankMarketBranch) branchObj;
                    long shopId = b.getId();
                    ShopNavigator.openShop(getContext(), shopId);
                    barCode = "RankMarketItemBranch";
                }
                else {
                    // 点击本item
                    Context c = getContext();
                    if (c != null) {
                        MarketDetailActivity.start(c, rankMarket.getId());
                    }
                    barCode = "RankMarketItem";
                }
                return barCode;
            }

            @Override
            public Object getEventParams(View view, int fromPosition) {
                HashMap<String, String> p;
                if (rankMarket == null) {
                    p = null;
                } else {
                    p = new HashMap<>();
                    p.put("marketId", String.valueOf(rankMarket.getId()));

                    Object branchObj = view.getTag(R.id.view_bind_data_tag);
                    if (branchObj instanceof RankMarketBranch) {
                        p.put("branchId", String.valueOf(((RankMarketBranch) branchObj).getId()));
                    }
                }
                return p;
            }
        };

        // Inflates item_market_rank into this layout itself, so the findViewById lookups below
        // search the inflated children.
        inflate(getContext(), R.layout.item_market_rank, this);

        marketNameView = (TextView) findViewById(R.id.item_market_rank_top_name);
        infoView = (TextView) findViewById(R.id.item_market_rank_top_info);
        distanceView = (TextView) findViewById(R.id.item_market_rank_top_distance);
        watchCountView = (TextView) findViewById(R.id.item_market_rank_top_watched_count);
        numLeftView = (ImageView) findViewById(R.id.item_market_rank_top_num_left);
        numRightView = (ImageView) findViewById(R.id.item_market_rank_top_num_right);
        markView = (ImageView) findViewById(R.id.item_market_rank_mark);

        findViewById(R.id.item_market_rank_top).setOnClickListener(analyticsListener);
        findViewById(R.id.item_market_rank_bottom).setOnClickListener(analyticsListener);
        findViewById(R.id.item_market_rank_branch_left).setOnClickListener(analyticsListener);
        findViewById(R.id.item_market_rank_branch_center).setOnClickListener(analyticsListener);
        findViewById(R.id.item_market_rank_branch_right).setOnClickListener(analyticsListener);
    }

    /**
     * Binds for a zero-based list index and returns this. A null market only hides the row and
     * leaves the children showing their previous content.
     */
    public RankMarketListItemView bindMarket(RankMarket market, int position) {
        rankMarket = market;

        if (market == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            Context c = getContext();
            position++;

            // 排名，前2名显示特殊标示
            int markImage = 0;
            // After the increment, ranks 1 and 2 look up item_market_rank_mark_1 and
            // item_market_rank_mark_2. Other ranks keep markImage 0, and any non-positive id hides
            // the badge.
            if (position < 3) {
                String markImageName = "item_market_rank_mark_" + position;
                markImage = ResourceUtil.getDrawableId(c, markImageName);
            }
            if (markImage > 0) {
                markView.setVisibility(View.VISIBLE);
                markView.setImageResource(markImage);
            }
            else {
                markView.setVisibility(View.GONE);
            }

            // 排名，前9为单数字
            int brokeLeft = 0;
            // The rank is drawn as up to two digit images. Index 11 is rank 12, giving
            // item_market_rank_text_1 on the left and item_market_rank_text_2 on the right. For
            // rank 5 the left id stays 0, so the left image is hidden.
            if (position >= 10) {
                brokeLeft = ResourceUtil.getDrawableId(getContext(),
                        "item_market_rank_text_" + (position / 10));
            }
            int brokeRight = ResourceUtil.getDrawableId(getContext(),
                    "item_market_rank_text_" + (position % 10));

            if (brokeLeft > 0) {
                numLeftView.setVisibility(View.VISIBLE);
                numLeftView.setImageResource(brokeLeft);
            } else {
                numLeftView.setVisibility(View.GONE);
            }
            numRightView.setImageResource(brokeRight);

            // 名称
            marketNameView.setText(market.getMarketFullName());

            // 信息
            int hiColor = getContext().getResources().getColor(R.color.standard_color_8);
            // For voucher count "12" and power "8.5" the text is 12条信用卡优惠，低至8.5折, with only "12"
            // and "8.5" coloured. An empty count drops the number, and an empty power drops the
            // whole 低至…折 clause.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.clear();

            int from;
            int to;
            from = 0;
            String str = market.getVoucherCount();
            if (!TextUtils.isEmpty(str)) {
                builder.append(market.getVoucherCount());
                to = builder.length();
                builder.setSpan(new ForegroundColorSpan(hiColor), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append("条信用卡优惠");
            str = market.getPowerDesc();
            if (!TextUtils.isEmpty(str)) {
                builder.append("，低至");
                // from is moved so the second span covers only the power text and not the trailing
                // 折.
                from = builder.length();
                builder.append(str);
                to = builder.length();
                builder.append("折");
                builder.setSpan(new ForegroundColorSpan(hiColor), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            infoView.setText(builder);

            // 关注数量
            refreshWatchCount();

            // 距离
            distanceView.setText(market.getDistanceDisplay());

            // 门店
            ArrayList<RankMarketBranch> branches = market.getMarketRankBranchVos();
            RankMarketBranch left = null;
            RankMarketBranch center = null;
            RankMarketBranch right = null;
            // Slots are filled from the first three branches in order. Extra branches are not
            // shown, and unfilled slots stay null so bindBranch hides them.
            if (branches == null || branches.size() == 0) {
                // 无门店
            } else if (branches.size() == 1) {
                left = branches.get(0);
            } else if (branches.size() == 2) {
                left = branches.get(0);
                center = branches.get(1);
            } else {
                left = branches.get(0);
                center = branches.get(1);
                right = branches.get(2);
            }
            // All three slots are rebound on every call, so a recycled row loses the tags and
            // content left by a market with more branches.
            bindBranch(findViewById(R.id.item_market_rank_branch_left), left);
            bindBranch(findViewById(R.id.item_market_rank_branch_center), center);
            bindBranch(findViewById(R.id.item_market_rank_branch_right), right);
        }

        return this;
    }

    // 更新关注数据
    public void updateWatchCount() {
        // Before the first non-null bind nothing changes, and the text keeps what it showed last.
        if (rankMarket != null) {
            watchCountView.setText(rankMarket.getWatchCount() + "人关注");
        }
    }

    public void refreshWatchCount() {
        updateWatchCount();
    }

    /**
     * A null branch clears the tag and makes the slot INVISIBLE, so it still takes its space and
     * the other slots keep their positions.
     */
    private void bindBranch(View branchView, RankMarketBranch branch) {
        if (branch == null) {
            branchView.setTag(R.id.view_bind_data_tag, null);
            branchView.setVisibility(INVISIBLE);
            return;
        }

        branchView.setTag(R.id.view_bind_data_tag, branch);
        branchView.setVisibility(VISIBLE);

        SimpleDraweeView imageView = (SimpleDraweeView) branchView.findViewById(R.id.item_market_rank_branch_image);
        TextView nameView = (TextView) branchView.findViewById(R.id.item_market_rank_branch_name);
        TextView offerDescView = (TextView) branchView.findViewById(R.id.item_market_rank_branch_offer_desc);
        TextView categoryView = (TextView) branchView.findViewById(R.id.item_market_rank_branch_category);

        String lineListUrl = branch.getListUrl();
        // Uri.parse throws NullPointerException on null, hence the empty-string fallback.
        if (lineListUrl == null) lineListUrl = "";
        imageView.setImageURI(Uri.parse(lineListUrl));
        nameView.setText(branch.getShopName());
        offerDescView.setText(branch.getOfferDesc());
        categoryView.setText(branch.getCategoryName());
        int type = branch.getOfferSubType();
        OfferDescStyler.applyStyle(getContext(), type, offerDescView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Pairs with the unregister in onDetachedFromWindow, so only attached rows receive updates
        // and LocalBroadcastManager does not keep a detached row.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MARKET_UPDATE");

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.getContext());
        manager.registerReceiver(watchReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.getContext());
        manager.unregisterReceiver(watchReceiver);
    }

    // 接收市场关注更新，同步数据
    BroadcastReceiver watchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only a MARKET extra with the bound market's id updates the count. An extra of
                // another type raises ClassCastException, which is caught and printed.
                Market market = (Market) intent.getSerializableExtra("MARKET");
                if (market != null && rankMarket != null
                        && market.getId() == rankMarket.getId()) {
                    rankMarket.onWatchChange(market.isWatch(), market.getWatchCount());
                    refreshWatchCount();
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    };
}
