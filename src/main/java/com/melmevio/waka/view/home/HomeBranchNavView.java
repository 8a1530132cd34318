/*
 * Header bar holding a tab strip tied to a ViewPager and a "more" button. bindViewPager links the
 * tabs to the pager and keeps its adapter. refreshNavItem then looks up the data behind the
 * selected tab: a HomeCategory for a CategoryPagerAdapter, or a NavBank for a BankPagerAdapter.
 * Each page change refreshes that item and logs a filter event with its id and name fields.
 * Tapping "more" opens a list or search screen chosen by the item's type, and the click listener
 * reports the same fields as event params.
 */
package com.melmevio.waka.view.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.androidkun.xtablayout.XTabLayout;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.entities.model.bank.point.filter.NavBank;
import com.melmevio.waka.entities.model.home.HomeCategory;
import com.melmevio.waka.page.bank.point.BankPagerAdapter;
import com.melmevio.waka.page.bank.point.BankPointSearchActivity;
import com.melmevio.waka.page.branch.BranchSearchActivity;
import com.melmevio.waka.page.card.CreditCardListActivity;
import com.melmevio.waka.page.main.CategoryPagerAdapter;
import com.melmevio.waka.page.market.MarketListActivity;

import java.util.HashMap;

public class HomeBranchNavView extends LinearLayout {

    private XTabLayout tabLayout;

    /**
     * Stays null until a pager with one of the two supported adapter types is bound and a lookup
     * runs; the lookup stores whatever getTabData returns.
     */
    private Object navItem = null;
    private PagerAdapter pagerAdapter = null;

    private AnalyticsClickListener analytics = new AnalyticsClickListener(null, null) {

        @Override
        public Object handleClick(View view, int id) {
            // navItem is looked up here if no page change has happened yet.
            if (id == R.id.view_home_branch_nav_more) {
                Context context = getContext();
                if (navItem == null) refreshNavItem();
                if (context != null && navItem != null) {
                    if (navItem instanceof HomeCategory) {
                        // An API type of 3 opens the credit card list, 2 opens the market list,
                        // and any other value opens branch search with an empty keyword.
                        int factoryType = ((HomeCategory) navItem).getApiType();
                        if (factoryType == 3){
                            CreditCardListActivity.start(context, null, null);
                        }else if (factoryType ==2 ){
                            Intent intent = new Intent(context, MarketListActivity.class);
                            context.startActivity(intent);
                        }else{
                            BranchSearchActivity.start(context,null,"",null);
                        }
                    } else if (navItem instanceof NavBank) {
                        // A bank tab opens bank point search.
                        BankPointSearchActivity.startSearch(getContext(), null, null);
                    }
                }
                // This name is returned even when nothing was opened, for example before a pager
                // is bound.
                return "BranchNavMore"; //导航标签更多按钮
            }
            return "AnalyticsIgnore";
        }

        @Override
        public Object getEventParams(View view, int id) {
            if(navItem==null){
                refreshNavItem();
            }
            // Params are built only for the "more" button when a tab item has been resolved;
            // otherwise null is returned.
            HashMap<String, String> params = null;
            if (id == R.id.view_home_branch_nav_more) {
                if (navItem != null) {
                    if (navItem instanceof HomeCategory) {
                        params = new HashMap<>();
                        params.put("categoryId", String.valueOf(((HomeCategory) navItem).getId()));
                        params.put("categoryName", ((HomeCategory) navItem).getCategoryName());
                    } else if (navItem instanceof NavBank) {
                        params = new HashMap<>();
                        params.put("bankCode", ((NavBank) navItem).getBankCode());
                        params.put("bankName", ((NavBank) navItem).getBankName());
                        params.put("bankId", String.valueOf(((NavBank) navItem).getBankId()));
                    }
                }
            }
            return params;
        }
    };

    public XTabLayout getxTabLayout(){
         return tabLayout;
    }

    public HomeBranchNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeBranchNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Used when the view is created in code; it sets the analytics page info before inflating.
     */
    public HomeBranchNavView(Context context,
                             String parentPageName, String parentBlockName) {
        super(context);
        analytics.setPageInfo(parentPageName, parentBlockName);
        initView(context);
    }

    public void setBelongInfo(String parentPageName, String parentBlockName) {
        analytics.setPageInfo(parentPageName, parentBlockName);
    }

    /**
     * The adapter is read once here, so it must already be set on the pager before this call.
     */
    public void bindViewPager(final ViewPager viewPager) {
        tabLayout.setupWithViewPager(viewPager);

        pagerAdapter = viewPager.getAdapter();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.getAdapter();

                // refreshNavItem reads the tab layout's selected position rather than the position
                // argument.
                refreshNavItem();

                if (navItem != null) {
                    HashMap<String, String> params = null;
                    if (navItem instanceof HomeCategory) {
                        params = new HashMap<>();
                        params.put("categoryId", String.valueOf(((HomeCategory) navItem).getId()));
                        params.put("categoryName", ((HomeCategory) navItem).getCategoryName());
                    } else if (navItem instanceof NavBank) {
                        params = new HashMap<>();
                        params.put("bankCode", ((NavBank) navItem).getBankCode());
                        params.put("bankName", ((NavBank) navItem).getBankName());
                        params.put("bankId", String.valueOf(((NavBank) navItem).getBankId()));
                    }

                    // Uses the click listener's page and block names so page-change events share
                    // the same context as click events.
                    Analytics.onEvent(getContext(), analytics.getPageName(), analytics.getBlockName(),
                            "BranchNavFilterItem", params); //导航栏分类
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void refreshNavItem() {
        // With no bound adapter, or an adapter of another type, navItem keeps its previous value.
        if (pagerAdapter == null) return;

        if (pagerAdapter instanceof CategoryPagerAdapter)
            navItem = ((CategoryPagerAdapter) pagerAdapter).getTabData(tabLayout.getSelectedTabPosition());
        else if (pagerAdapter instanceof BankPagerAdapter)
            navItem = ((BankPagerAdapter) pagerAdapter).getTabData(tabLayout.getSelectedTabPosition());
    }

    private void initView(Context context) {
        // The top background is set before the children are inflated into this view.
        setBackgroundResource(R.drawable.view_home_branch_nav_top_bg);

        inflate(context, R.layout.view_home_branch_nav, this);
        findViewById(R.id.view_home_branch_nav_more).setOnClickListener(analytics);
        tabLayout = (XTabLayout) findViewById(R.id.view_home_branch_nav_tab_layout);
    }

    /**
     * Makes the bar visible and requests a redraw.
     */
    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }
}
