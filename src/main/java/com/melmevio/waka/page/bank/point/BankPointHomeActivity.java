/*
 * Shows the bank-points home screen: a pull-to-refresh, scroll-linked layout whose header is
 * rebuilt from fetched home data, above a ViewPager with one page per bank tab. initData starts a
 * HomeDataTask, and its shared callback stops the spinner and hands the result to renderHomePage.
 * A filter-config listener sends the same request again later. Outer scrolling decides whether
 * pull-to-refresh is allowed and fades the search bar, using the header height measured while
 * rendering. Switching pages hands the visible page's scrollable container to the scroll layout so
 * that the header and the list scroll as one.
 */
package com.melmevio.waka.page.bank.point;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scrollablelayout.ScrollableLayout;
import com.scrollablelayout.ScrollableRefreshLayout;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.newbie.NewbieUtils;
import com.melmevio.waka.entities.json.bank.point.HomeResp;
import com.melmevio.waka.entities.json.common.UserConfigResp;
import com.melmevio.waka.entities.model.bank.point.HomePageData;
import com.melmevio.waka.entities.model.bank.point.PointProduct;
import com.melmevio.waka.entities.model.bank.point.RecommendShop;
import com.melmevio.waka.entities.model.bank.point.filter.Category;
import com.melmevio.waka.entities.model.bank.point.filter.NavBank;
import com.melmevio.waka.entities.model.common.Banner;
import com.melmevio.waka.netimpl.bank.point.HomeDataTask;
import com.melmevio.waka.netimpl.bank.point.NetworkInitializer;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.account.AccountCacheManager;
import com.melmevio.waka.page.bank.BankSelectActivity;
import com.melmevio.waka.view.bank.point.HomeHotExchangeView;
import com.melmevio.waka.view.bank.point.HomeSmallsView;
import com.melmevio.waka.view.bank.point.PointCategoriesView;
import com.melmevio.waka.view.component.CommonBanner;
import com.melmevio.waka.view.home.HomeBranchNavView;

import java.util.ArrayList;
import java.util.HashMap;

public class BankPointHomeActivity extends BasicActivity {

    ////////////// variables //////////////////////////////////////////////////////////////////////

    private boolean refreshEnabled = false;
    /**
     * Last translationY reported by scrollLayout, read by updateHeaderAlpha.
     */
    private int scrollY = 0;
    /**
     * Used both as the spinner's end offset and as a dp amount subtracted from, or padded into,
     * the header height in renderHomePage.
     */
    private int refreshOffsetDp = 35;
    /**
     * Stays 0 until renderHomePage runs, and updateHeaderAlpha does nothing while it is 0.
     */
    private int headerHeight = 0;

    ////////////// views //////////////////////////////////////////////////////////////////////////

    private ScrollableRefreshLayout refreshLayout;
    private ScrollableLayout scrollLayout;
    private LinearLayout headerLayout;
    private HomeBranchNavView navView;
    private ViewPager viewPager;
    private LinearLayout searchLayout;
    private EditText searchEdit;

    private BankPagerAdapter pagerAdapter;

    ////////////// listeners //////////////////////////////////////////////////////////////////////

    private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
        // Returns the analytics key for the click; "AnalyticsIgnore" is returned for the guide and
        // for any unmatched id.
        @Override
        public Object handleClick(View v, int viewId) {
            String key = "AnalyticsIgnore";
            if (viewId == R.id.activity_bank_point_home_back) {
                finish();
                key = "Back";
            } else if (viewId == R.id.activity_bank_point_home_bank) {
                startActivity(new Intent(BankPointHomeActivity.this, BankSelectActivity.class));
                key = "Bank";
            } else if (viewId == R.id.activity_bank_point_home_bank_guide) {
                // The guide overlay hides itself on tap and gets no analytics key of its own.
                v.setVisibility(View.GONE);
            }
            return key;
        }
    };

    private AccountCacheManager.FilterConfigListener filterListener;

    ////////////// tasks and callbacks ////////////////////////////////////////////////////////////
    private HomeDataTask homeTask = null;
    private NetTask.NetTaskCallback<HomeResp> homeCallback = null;

    ////////////// override base methods //////////////////////////////////////////////////////////

    @Override
    public String getPageName() {
        return "BankPointHomeAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("银行积分_主页", (HashMap) null);
    }

    @Override
    protected int getStatusBarColor() {
        // 0xff << 24 is 0xFF000000, so the result is 0xFFF7F7F7, the colour F7F7F7 with full
        // alpha.
        int ff = 0xff << 24;
        return ff | 0x00F7F7F7;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_point_home_activity;
    }

    @Override
    protected void initViews() {
        this.refreshLayout = (ScrollableRefreshLayout) findViewById(R.id.activity_bank_point_home_refresh);
        this.scrollLayout = (ScrollableLayout) findViewById(R.id.activity_bank_point_home_scroll);
        this.headerLayout = (LinearLayout) findViewById(R.id.activity_bank_point_home_header_layout);
        this.navView = (HomeBranchNavView) findViewById(R.id.activity_bank_point_home_nav);
        this.viewPager = (ViewPager) findViewById(R.id.activity_bank_point_home_view_pager);

        this.searchLayout = (LinearLayout) findViewById(R.id.activity_bank_point_home_search_layout);
        this.searchEdit = (EditText) findViewById(R.id.activity_bank_point_home_search_edit);
    }

    @Override
    protected void initListeners() {
        this.findViewById(R.id.activity_bank_point_home_bank).setOnClickListener(clickListener);
        this.findViewById(R.id.activity_bank_point_home_bank_guide).setOnClickListener(clickListener);
        this.navView.setBelongInfo(getPackageName(), "Header");
        // Hidden until renderHomePage has real data to show tabs for.
        this.navView.setVisibility(View.GONE);

        this.findViewById(R.id.activity_bank_point_home_back).setOnClickListener(clickListener);

        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; any other action returns false so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm =
                            (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    Editable e = searchEdit.getText();
                    // A blank or whitespace-only entry passes null as the keyword rather than an
                    // empty string.
                    String keyword = null;
                    if (e != null && e.toString().trim().length() > 0) {
                        keyword = e.toString().trim();
                    }
                    // The field is cleared before the search screen opens, so it is empty when the
                    // user comes back.
                    searchEdit.setText("");
                    BankPointSearchActivity.startSearch(BankPointHomeActivity.this, null, keyword);
                    return true;
                }
                return false;
            }
        });

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestHomeData();
            }
        });
        // The spinner stops refreshOffsetDp below the top edge; for example 35 dp at density 2 is
        // 70 px.
        this.refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dpToPx(this, refreshOffsetDp));

        this.pagerAdapter = new BankPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(pagerAdapter);
        // 切换 pager 时，当前显示fragment的 scrollView 赋值给 scrollLayout，方便同步联动
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 设置 可滚动的 参数
                scrollLayout.getHelper().setCurrentScrollableContainer(pagerAdapter.getScrollableContainer(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        this.navView.bindViewPager(this.viewPager);
        // The first page's container is set before any data arrives, since onPageSelected does not
        // fire for the initial page.
        this.scrollLayout.getHelper().setCurrentScrollableContainer(pagerAdapter.getScrollableContainer(0));

        scrollLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int translationY, int maxY) {
                // Pull-to-refresh is allowed only while the outer layout sits at or above its top
                // (translationY <= 0).
                setRefreshEnabled(translationY <= 0);
                scrollY = translationY;
                updateHeaderAlpha();
            }
        });
    }

    @Override
    protected void initData() {
        // Network setup runs before the first request below.
        NetworkInitializer.init();
        requestHomeData();

        // 筛选配置更新后刷新页面
        if (filterListener == null) {
            filterListener = new AccountCacheManager.FilterConfigListener() {
                @Override
                public void onConfigLoaded(UserConfigResp resp) {
                    // A successful filter-config update reloads the home data of a page still
                    // active, unless a request is already running.
                    if (isPageActive()) {
                        requestHomeData();
                    }
                }

                @Override
                public void onConfigFailed(UserConfigResp resp) {

                }
            };
            AccountCacheManager.getInstance().addListener(filterListener);
        }
    }

    ////////////// private methods ////////////////////////////////////////////////////////////////

    private int getStatusBarHeight() {
        return ScreenUtil.getStatusBarHeight(this);
    }

    private void updateHeaderAlpha() {

        // Returns early before the first render, which also keeps the division below from using a
        // zero denominator.
        if (this.headerHeight == 0) {
            return;
        }

        // Worked example: headerHeight 200 and scrollY 50 give alpha 0.75; scrollY 250 gives
        // -0.25, which is clamped to 0 and hides the search bar.
        float alpha = (float) (headerHeight - scrollY) / headerHeight;
        alpha = alpha < 0 ? 0 : alpha;
        int v = alpha > 0 ? View.VISIBLE : View.GONE;
        // Visibility is only set when it actually changes, while alpha is applied on every scroll
        // event.
        if (v != this.searchLayout.getVisibility()) {
            this.searchLayout.setVisibility(v);
        }
        this.searchLayout.setAlpha(alpha);
    }

    /**
     * Enabling takes effect at once, but disabling is skipped while a refresh runs so the spinner
     * is not cut off; the stored flag is applied when refreshing ends.
     */
    private void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
        if (this.refreshLayout != null) {
            if (enabled) {
                this.refreshLayout.setEnabled(true);
            } else if (!this.refreshLayout.isRefreshing()) {
                this.refreshLayout.setEnabled(false);
            }
        }
    }

    private void setRefreshing(boolean doing) {
        if (doing) {
            this.refreshLayout.setRefreshing(true);
        } else {
            this.refreshLayout.setRefreshing(false);
            // Applies whatever scrolling last asked for, which may have been held back during the
            // refresh.
            this.refreshLayout.setEnabled(refreshEnabled);
        }
    }

    private void renderHomePage(HomePageData pageData) {

        // A null page leaves the header, tabs and pager exactly as they were.
        if (pageData != null) {

            this.navView.setVisibility(View.VISIBLE);

            // The header is rebuilt from scratch on every successful load, so repeated refreshes
            // do not stack views.
            this.headerLayout.removeAllViews();

            ArrayList<Banner> banners = pageData.getBanners();
            if (banners != null && banners.size() > 0) {
                LinearLayout container = new LinearLayout(this);
                CommonBanner b = CommonBanner.createBankPointBanner(this).setBanners(banners);
                container.addView(b);
                this.headerLayout.addView(container, new LinearLayout.LayoutParams(-1, -2));
                // headerHeight is the banner height minus the refresh offset in pixels; at density
                // 2, a 300 px banner gives 300 - 70 = 230.
                this.headerHeight = b.computeHeight(this) - DensityUtil.dpToPx(this, refreshOffsetDp);
            } else {
                ImageView iv = new ImageView(this);
                // With no banner, an empty spacer padded by refreshOffsetDp + 20 dp (55 dp) takes
                // the banner's place, and the fade distance becomes 20 dp.
                iv.setPadding(2, DensityUtil.dpToPx(this, refreshOffsetDp + 20), 0, 0);
                this.headerLayout.addView(iv, new LinearLayout.LayoutParams(-1, -2));
                this.headerHeight = DensityUtil.dpToPx(this, 20.0F);
            }

            ArrayList<Category> categories = pageData.getPointCategories();
            if (categories != null && categories.size() > 0) {
                View view = new PointCategoriesView(this)
                        .setPageInfo(getPageName(), "Header")
                        .setCategories(pageData.getPointCategories());
                this.headerLayout.addView(view, new LinearLayout.LayoutParams(-1, -2));
            }

            ArrayList<PointProduct> smallProducts = pageData.getRecommendPointProductList();
            if (smallProducts != null && smallProducts.size() > 0) {
                HomeSmallsView smallsView = new HomeSmallsView(this)
                        .setBelongInfo(getPageName(), "Header")
                        .setProducts(smallProducts);
                this.headerLayout.addView(smallsView, new LinearLayout.LayoutParams(-1, -2));
            }

            ArrayList<RecommendShop> shops = pageData.getPointShopRecommendVos();
            if (shops != null && shops.size() > 0) {
                HomeHotExchangeView exchangeView = new HomeHotExchangeView(this)
                        .setBelongInfo(getPackageName(), "Header")
                        .setShops(shops);
                this.headerLayout.addView(exchangeView, new LinearLayout.LayoutParams(-1, -2));
            }

            View line = new View(this);
            line.setBackgroundResource(R.color.divider_line_color);
            // A divider line of the divider_line_height dimension separates the header from the
            // tabbed pager.
            this.headerLayout.addView(line, new LinearLayout.LayoutParams(-1, getResources().getDimensionPixelOffset(R.dimen.divider_line_height)));

            ArrayList<NavBank> branchList = pageData.getBankVos();
            // A missing bank list becomes an empty list so the recommend tab can still be added.
            if (branchList == null) {
                branchList = new ArrayList<NavBank>();
            }
            // The recommend tab is always placed at index 0 of the list returned by pageData, so
            // the pager always has at least one page.
            branchList.add(0, NavBank.genRecommendItem());

            this.pagerAdapter.setData(branchList, pageData.getRecommendPointMallList());
            // After new data, the view returns to the first tab and the tab strip is scrolled back
            // to its start.
            if (this.viewPager.getCurrentItem() > 0) {
                this.viewPager.setCurrentItem(0);
                this.navView.getxTabLayout().scrollTo(0, 0);
            }
            // The container is reassigned because setData may have replaced the page that was
            // showing.
            this.scrollLayout.getHelper().setCurrentScrollableContainer(this.pagerAdapter.getScrollableContainer(this.viewPager.getCurrentItem()));

            // The guide overlay is only ever made visible here; hiding it is left to its click
            // handler.
            if (NewbieUtils.shouldShowGuide(this, "NEWBIE_BANK_POINT_BIND_BANK_2_2_1")) {
                this.findViewById(R.id.activity_bank_point_home_bank_guide).setVisibility(View.VISIBLE);
            }
        }

    }

    private void requestHomeData() {
        // At most one home request runs at a time; the callbacks set homeTask back to null when it
        // finishes, fails or errors.
        if (homeTask == null) {
            homeTask = new HomeDataTask(getHomeCallback());
            // Runs on the thread-pool executor, so it is not queued behind other AsyncTasks on the
            // default serial executor.
            homeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private NetTask.NetTaskCallback<HomeResp> getHomeCallback() {
        // One callback instance is created lazily and shared by every request.
        if (homeCallback == null) {
            homeCallback = new NetTask.NetTaskCallback<HomeResp>() {
                @Override
                public void onStart(NetTask netTask) {
                    try {
                        // Events from a task that is no longer the current homeTask are ignored.
                        if (netTask.equals(homeTask)) {
                            setRefreshing(true);
                        }
                    } catch (Exception e) {
                        // Exceptions are caught and printed so that a bad response or a view error
                        // does not crash the activity.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(NetTask netTask, HomeResp respJson) {
                    try {
                        if (netTask.equals(homeTask)) {
                            // homeTask is cleared before rendering, so a failure inside rendering
                            // still lets a new request start.
                            homeTask = null;
                            setRefreshing(false);
                            renderHomePage(respJson.getPointHome());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(NetTask netTask, HomeResp respJson) {
                    try {
                        if (netTask.equals(homeTask)) {
                            homeTask = null;
                            setRefreshing(false);
                            // A failure that arrives with a parsed response shows no toast here;
                            // only a null response reports a network error.
                            if (respJson == null) {
                                ToastUtils.showNetworkError(getBaseContext(), false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(NetTask netTask) {
                    try {
                        if (netTask.equals(homeTask)) {
                            homeTask = null;
                            setRefreshing(false);
                            // An error always reports a network problem, since no response is
                            // available.
                            ToastUtils.showNetworkError(getBaseContext(), false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        // Returns the cached instance after the first call.
        return homeCallback;
    }

}
