/*
 * Shows the markets found by a branch search as a header: the first market is bound into a fixed
 * item, and the rest are built as extra items only when the "more" row is first tapped. Further
 * taps collapse and expand them again. setMarkets picks between the "more" row, which shows a
 * count, and a no-more placeholder. It also clears any extra items built earlier. toggleMore uses
 * the selected state of the "more" text as its expanded flag. The page and block names go to the
 * click listener and to every item through getChildBlock.
 */
package com.melmevio.waka.view.market;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.entities.model.market.Market;

import java.util.ArrayList;

/**
 * 支行搜索结果Header中的商场View
 */
public class BranchSearchHeaderMarketsView extends LinearLayout {
    private ArrayList<Market> markets;
    private MarketListItemView firstItem;
    private View moreLayout;
    private TextView moreText;
    private LinearLayout moreContainer;
    private View noMoreView;

    private String pageName;
    private String block;
    private AnalyticsClickListener analyticsListener;

    /**
     * A null block is treated as empty before the fixed suffix is appended, so block "Search"
     * gives "SearchBranchSearchHeaderMarkets".
     */
    private String getChildBlock() {
        return (this.block == null ? "" : this.block) + "BranchSearchHeaderMarkets";
    }

    /**
     * Only this constructor sets pageName and block before initViews, so the listener and the
     * first item get them at once; the attribute constructors leave them null until setBelongInfo
     * is called.
     */
    public BranchSearchHeaderMarketsView(Context context, String pageName, String block) {
        super(context);
        this.pageName = pageName;
        this.block = block;
        initViews(context);
    }

    public BranchSearchHeaderMarketsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BranchSearchHeaderMarketsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Extra items made later in toggleMore read these fields when they are created, so they pick
     * up the new values without being updated here.
     */
    public void setBelongInfo(String pageName, String block) {
        this.pageName = pageName;
        this.block = block;
        analyticsListener.setPageInfo(pageName, block);
        firstItem.setPage(pageName, getChildBlock());
    }

    private void initViews(Context context) {
        // A click on the "more" row toggles the extra items and reports a fixed item name;
        // getEventParams returns null for the event parameters.
        analyticsListener = new AnalyticsClickListener(pageName, block) {
            @Override
            public String handleClick(View view, int itemPosition) {
                toggleMore();
                return "BranchSearchHeaderMarketsMoreView";
            }

            @Override
            public Object getEventParams(View view, int itemPosition) {
                return null;
            }
        };
        View.inflate(context, R.layout.header_view_branch_search_markets, this);
        firstItem = (MarketListItemView) findViewById(R.id.header_view_branch_search_market_first_item);
        firstItem.setPage(pageName, getChildBlock());
        moreLayout = findViewById(R.id.header_view_branch_search_market_more_layout);
        moreText = (TextView) findViewById(R.id.header_view_branch_search_market_more);
        moreContainer = (LinearLayout) findViewById(R.id.header_view_branch_search_more_container);
        noMoreView = findViewById(R.id.header_view_branch_search_market_no_more);
        moreLayout.setOnClickListener(analyticsListener);
    }

    public BranchSearchHeaderMarketsView setMarkets(ArrayList<Market> markets) {
        this.markets = markets;
        // toggleMore builds rows only while the container is empty, so clearing it here makes the
        // next expansion rebuild from the new list.
        moreContainer.removeAllViews();
        if (markets == null || markets.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            firstItem.bind(markets.get(0), 0);
            if (markets.size() > 1) {
                moreLayout.setVisibility(VISIBLE);
                noMoreView.setVisibility(GONE);
                // The count leaves out the first market, already shown in firstItem: 4 markets
                // give "更多3家商场".
                moreText.setText("更多" + (markets.size() - 1) + "家商场");
            } else {
                moreLayout.setVisibility(GONE);
                noMoreView.setVisibility(VISIBLE);
            }
        }
        return this;
    }

    public void toggleMore() {
        // The flag is flipped first and then read back, so the first tap expands and the next one
        // collapses.
        moreText.setSelected(!moreText.isSelected());
        if (moreText.isSelected()) {
            moreContainer.setVisibility(VISIBLE);
            // Rows are built once per list; later toggles only show or hide the container.
            if (moreContainer.getChildCount() == 0) {
                // The copy is taken so that dropping the first market does not shrink the stored
                // list.
                ArrayList<Market> moreMarkets = (ArrayList<Market>) markets.clone();
                moreMarkets.remove(0);
                // Numbering starts at 1 so each extra item's index matches its place in the full
                // list, where firstItem is 0.
                int index = 1;
                for (Market market : moreMarkets) {
                    MarketListItemView item = new MarketListItemView(getContext(), pageName, getChildBlock());
                    item.bind(market, index);
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    item.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    moreContainer.addView(item);
                    index++;
                }
            }
        } else {
            moreContainer.setVisibility(GONE);
        }
    }
}
