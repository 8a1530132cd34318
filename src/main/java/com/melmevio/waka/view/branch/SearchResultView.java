/*
 * A search results screen: a title bar, a RecyclerView of branches with optional header rows, a
 * sticky filter bar, a go-to-top button and a retry view shown on network failure. search()
 * records the keyword in the shared Filter and calls requestSearch, which starts a paged
 * BranchSearchTask. Its listener drops results from any task other than the latest, renders page
 * one through showResult, and appends later pages through the adapter. headerCount, updated by
 * showResult, tells the scroll listener when the in-list filter row has reached the top so the
 * sticky filterView can take over. Filter panel changes re-run search with the same keyword, and
 * the host hears about taps and load start and end through SearchCallback.
 */
package com.melmevio.waka.view.branch;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.entities.json.branch.BranchSearchResp;
import com.melmevio.waka.entities.json.common.UserConfigResp;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.entities.model.branch.Scene;
import com.melmevio.waka.entities.model.branch.SearchHeader;
import com.melmevio.waka.entities.model.common.Banner;
import com.melmevio.waka.entities.model.common.FeatureBank;
import com.melmevio.waka.netimpl.home.UserConfigLoader;
import com.melmevio.waka.netimpl.search.BranchSearchTask;
import com.melmevio.waka.page.branch.BranchAdapter;
import com.melmevio.waka.view.branch.filter.FilterPanelListener;
import com.melmevio.waka.view.branch.item.SearchBanksView;
import com.melmevio.waka.view.branch.item.SearchBannerView;
import com.melmevio.waka.view.branch.item.SearchHeaderShopView;
import com.melmevio.waka.view.branch.item.SearchSceneView;
import com.melmevio.waka.webview.WebViewActivity;

import java.util.ArrayList;

public class SearchResultView extends LinearLayout implements View.OnClickListener {

    /**
     * Host hooks: title taps, and the start and end of a first-page load; load-more pages do not
     * trigger them.
     */
    public interface SearchCallback {
        void onInputClicked();
        void onBackClicked();
        void onLoadStarted();
        void onLoadFinished();
    }

    /**
     * UI
     */
    private TextView titleText;
    /**
     * Sticky filter bar in the layout; shown only once the list scrolls past the header rows.
     */
    private RecyclerView recyclerView = null;
    private View gotoTopView = null;
    private View netFailedView;
    private BranchFilterView filterView;
    /**
     * Filter bar placed inside the list as the last header; tapping one of its tabs hands over to
     * the sticky filterView.
     */
    private BranchFilterView itemTitleFilterView;

    private String keyword = "";

    private Handler handler;
    private LinearLayoutManager layoutManager;
    private boolean gotoTopShown = false;
    /**
     * List position at which the go-to-top button appears; 0 means not yet learned, and the scroll
     * listener sets it.
     */
    private int gotoTopThreshold = 0;

    /**
     * Set from the last response's isLastPage flag; load-more only requests another page while
     * this is true.
     */
    private boolean hasMore = true;

    private BranchAdapter adapter = null;
    /**
     * Number of list rows before the in-list filter row, which is not counted, so that row sits at
     * position headerCount.
     */
    private int headerCount = 0;
    private ArrayList<Branch> branchs;
    private ArrayList<Branch> defaultBranchs;

    /**
     * The latest task; listener callbacks compare against it so that late replies from replaced
     * tasks are ignored.
     */
    private BranchSearchTask searchRequest = null;
    private BranchSearchTask.BranchSearchListener searchListener = null;

    // request params
    private Filter filter = new Filter();
    /**
     * Page to request next; 1 means a fresh search, and the listener uses that to decide between a
     * full redraw and an append.
     */
    private int pageIndex = 1;

    private UserConfigLoader.Listener userConfigListener;
    private CityController.CityListener cityListener;

    /**
     * Constructor
     */
    public SearchResultView(Context context) {
        super(context);
        initView();
    }

    public SearchResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * view inits
     */

    private void setFilterVisibility(int visibility, int selectPosition) {
        // Hiding always applies, but showing needs a valid filter; selectPosition -1 shows the bar
        // without opening a tab.
        if (visibility != View.VISIBLE || filter.isFilterValid()) {
            filterView.setVisibility(visibility);

            if (visibility == View.VISIBLE && selectPosition >= 0) {
                filterView.showTab(selectPosition);
            }
        }
    }

    /**
     * Applies the tapped bank as a filter, redraws the tabs, and restarts from page one.
     */
    private void applyBanksJson(String bankJson) {
        filter.setFilterBanksFromJSON(bankJson);
        refreshFilter();
        requestSearch(true);
    }

    private void initView() {
        handler = new Handler();

        View.inflate(getContext(), R.layout.view_search_result, this);

        titleText = (TextView) findViewById(R.id.search_result_title_text);
        titleText.setHint(com.melmevio.waka.page.branch.BranchViewUtil.pickKeyword());

        View backButton = findViewById(R.id.search_result_title_back);
        backButton.setOnClickListener(this);
        View inputLayout = findViewById(R.id.search_result_title_input_layout);
        inputLayout.setOnClickListener(this);

        adapter = new BranchAdapter(getContext(), 4);
        recyclerView = (RecyclerView) findViewById(R.id.search_result_recycler_view);
        gotoTopView = findViewById(R.id.search_result_goto_top);
        gotoTopView.setOnClickListener(this);
        // gotoTopShown is false in a new instance, so this only matters if the field starts out
        // true.
        if (gotoTopShown) {
            gotoTopView.setVisibility(View.VISIBLE);
        }

        netFailedView = findViewById(R.id.search_result_net_failed);
        netFailedView.setOnClickListener(this);

        filterView = (BranchFilterView) findViewById(R.id.search_result_filter_view);
        filterView.setOnContentHideListener(new BranchFilterView.OnContentHideListener() {
            @Override
            public void onHide() {
                // After the panel closes, the bar is hidden again if the list is still scrolled
                // above the in-list filter row, so it does not cover the headers.
                if (layoutManager.findFirstVisibleItemPosition() < headerCount) {
                    setFilterVisibility(GONE, -1);
                }
            }
        });

        itemTitleFilterView = new BranchFilterView(getContext(), true);
        itemTitleFilterView.setAsItemTitleItemClickListener(new BranchFilterView.OnItemTitleClickListener() {
            @Override
            public void onItemClick(final int tabIndex) {
                // Scrolls the in-list filter row to the top, then waits 100 ms for the scroll to
                // settle before showing the sticky bar with the tapped tab open.
                layoutManager.scrollToPositionWithOffset(headerCount, -1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFilterVisibility(VISIBLE, tabIndex);
                    }
                }, 100);
            }
        });

        // Must run after both filter views exist, since refreshFilter writes to them.
        filter = UserConfigLoader.getInstance().getFeatureFilter();
        refreshFilter();

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        userConfigListener = new UserConfigLoader.Listener() {
            @Override
            public void onConfigLoaded(UserConfigResp resp) {
                // A config load replaces the filter object and redraws the tabs; it is also
                // triggered by refreshFilter whenever the filter is invalid.
                filter = UserConfigLoader.getInstance().getFeatureFilter();
                refreshFilter();
            }

            @Override
            public void onConfigFailed(UserConfigResp resp) {

            }
        };
        UserConfigLoader.getInstance().addListener(userConfigListener);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The sticky bar shows once the first visible row is the in-list filter row
                // (position headerCount) or later. For example, with two headers, positions 0 and
                // 1 keep it hidden and position 2 shows it.
                int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleIndex >= headerCount) {
                    setFilterVisibility(VISIBLE, -1);
                } else {
                    setFilterVisibility(GONE, -1);
                }
            }
        });

    }

    /**
     * search task
     */
    private void requestSearch(final boolean isFirstPage) {
        // A fresh search clears the list, hides the sticky bar and rewinds paging before the task
        // is built.
        if (isFirstPage) {
            adapter.setBranches(null, false, false);
            setFilterVisibility(INVISIBLE, -1);
            pageIndex = 1;
        }

        String cityCode = CityController.getInstance(getContext()).getCurrentCity();
        String token = AccountUtil.getToken(getContext());
        String keyword = filter.getKeyword();
        String filterParam = filter.getFilterAsJsonStr();
        // The listener is kept in searchListener as well as passed to the task.
        searchRequest = new BranchSearchTask(cityCode, token, keyword, pageIndex, filterParam, null, true,
                searchListener = new BranchSearchTask.BranchSearchListener() {
            @Override
            public void onSearchStart(BranchSearchTask task) {
                if (task.equals(searchRequest)) {
                    // On a first page the content and retry views are hidden only when a host
                    // callback is set; later pages show the adapter's load-more spinner instead.
                    if (pageIndex == 1) {
                        if (callback != null) {
                            netFailedView.setVisibility(GONE);
                            recyclerView.setVisibility(GONE);
                            callback.onLoadStarted();
                        }
                    } else {
                        adapter.showLoadMoreLoading();
                    }
                }
            }

            @Override
            public void onSearchSuccess(BranchSearchTask task, BranchSearchResp resp) {
                if (task.equals(searchRequest)) {
                    if (callback != null && pageIndex == 1) {
                        callback.onLoadFinished();
                    }
                    ArrayList<Branch> newBranches = resp.getBranchs();
                    // hasMore must be set before showResult or appendBranches, because both pass
                    // it to the adapter.
                    hasMore = !resp.isLastPage();

                    // An empty first page shows the response's default branches with a no-result
                    // hint; an empty later page still calls append with null so the adapter gets
                    // the new hasMore.
                    if (newBranches == null || newBranches.size() <= 0) {
                        if (pageIndex == 1) {
                            showResult(false, resp.getDefaultBranchs(), null);
                        } else {
                            adapter.appendBranches((ArrayList<Branch>)null, hasMore);
                        }
                    } else {
                        if (pageIndex == 1) {
                            showResult(true, newBranches, resp.getSearchHeader());
                        } else {
                            adapter.appendBranches(newBranches, hasMore);
                        }
                    }
                    // Updated after the branch on pageIndex == 1, so this response is judged by
                    // the page it requested and the next one uses the server's index.
                    pageIndex = resp.getNextPageIndex();
                }
            }

            @Override
            public void onSearchCancel(BranchSearchTask task) {
                // Cancel and failure are handled alike: a first page shows the retry view and a
                // later page shows the load-more failure row.
                if (task.equals(searchRequest)) {
                    if (pageIndex == 1) {
                        if (callback != null) {
                            callback.onLoadFinished();
                        }
                        netFailedView.setVisibility(VISIBLE);
                    } else {
                        adapter.showLoadMoreFailed();
                    }
                }
            }

            @Override
            public void onSearchFailure(BranchSearchTask task, BranchSearchResp resp) {
                if (task.equals(searchRequest)) {
                    if (pageIndex == 1) {
                        if (callback != null) {
                            callback.onLoadFinished();
                        }
                        netFailedView.setVisibility(VISIBLE);
                    } else {
                        adapter.showLoadMoreFailed();
                    }
                }
            }
        });
        searchRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshFilter() {
        // A valid filter drives both bars, and only the sticky one gets change callbacks. An
        // invalid filter hides the sticky bar, empties the in-list one and fetches the config; the
        // loaded config comes back through userConfigListener, which calls refreshFilter again.
        if (filter.isFilterValid()) {
            filterView.setFilter(filter, getFilterChangeCallback());
            itemTitleFilterView.setFilter(filter, null);
        } else {
            // invalid
            filterView.setVisibility(GONE);
            itemTitleFilterView.setFilter(null, null);
            UserConfigLoader.getInstance().fetchConfig();
        }
    }

    FilterPanelListener filterChangeCallback = null;

    /**
     * Built once and reused, so repeated refreshFilter calls pass the same listener instance.
     */
    private FilterPanelListener getFilterChangeCallback() {
        if (filterChangeCallback == null) {
            filterChangeCallback = new FilterPanelListener() {
                @Override
                public void onOpen() {
                    // Each panel event syncs the in-list tab labels and re-runs the search with
                    // the current keyword; since the keyword is unchanged, search does not clear
                    // the selections.
                    itemTitleFilterView.refreshTabTexts();
                    search(keyword, null);
                }

                @Override
                public void onClose() {
                    itemTitleFilterView.refreshTabTexts();
                    search(keyword, null);
                }

                @Override
                public void onReset() {
                    itemTitleFilterView.refreshTabTexts();
                    search(keyword, null);
                }

                @Override
                public void onConfirm() {
                    itemTitleFilterView.refreshTabTexts();
                    search(keyword, null);
                }
            };
        }
        return filterChangeCallback;
    }

    /**
     * UI logic
     */

    public void search(String keyword, Filter.KeywordInputType type) {
        // null is treated as an empty keyword, so the equals check below cannot throw.
        if (keyword == null) {
            keyword = "";
        }
        // Only a new keyword updates the title and clears the locally selected filter data;
        // repeating the same keyword keeps the selections.
        if (!this.keyword.equals(keyword)) {
            this.keyword = keyword;
            titleText.setText(keyword);
            clearFilters(true);
        }

        recyclerView.setVisibility(GONE);
        // With no input type, only the keyword text is updated through updateKeyword; otherwise
        // the input type is recorded too, and showResult later reads it to choose the hint text.
        if (type == null) {
            filter.updateKeyword(keyword);
        } else {
            filter.setKeyword(keyword, type);
        }
        requestSearch(true);
    }

    /**
     * Does nothing when filter is null; needFilter also redraws the filter bars after clearing.
     */
    public void clearFilters(boolean needFilter) {
        if (filter != null) {
            filter.cleanLocalSelectedData();
            if (needFilter) {
                refreshFilter();
            }
        }
    }

    public void showResult(boolean showAsResulr, ArrayList<Branch> searchResult, SearchHeader searchHeader) {
        // Each page-one render starts with a new adapter and a zero header count; if setting up
        // the adapter throws, the method returns without drawing anything.
        try {
            headerCount = 0;
            adapter = new BranchAdapter(getContext(), 4);
            recyclerView.removeAllViews();
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            if (AppConfig.devMode) {
                e.printStackTrace();
            }
            return;
        }


        if (showAsResulr) {
            if (searchHeader != null) {
                ArrayList<FeatureBank> bankNames = searchHeader.getBanks();
                SearchBanksView searchBanksView = BranchViewUtil.createBanksView(getContext(), bankNames);
                if (searchBanksView != null) {
                    searchBanksView.setListener(new SearchBanksView.BankClickListener() {
                        @Override
                        public void onBankClick(String bankJson) {
                            // The bank tap is applied only while a host callback is set.
                            if (callback != null) {
                                applyBanksJson(bankJson);
                            }
                        }
                    });
                }
                // Called even when createBanksView returned null because the header had fewer than
                // six banks.
                adapter.setFixedView(searchBanksView, searchHeader.getBankPosition());
            }

            adapter.enableLoadMore(true, new ConvenientRecyclerAdapter.LoadMoreListener() {
                @Override
                public void onLoadMoreClick() {
                    // Both a manual tap and reaching the end load the next page only while the
                    // last response said more pages exist.
                    if (hasMore) {
                        requestSearch(false);
                    }
                }

                @Override
                public void onReachEnd() {
                    if (hasMore) {
                        requestSearch(false);
                    }
                }
            });

            View searchHeaderView;
            Context context = getContext();
            boolean typeHeaderShown = false;
            if (searchHeader != null) {
                ArrayList<Banner> headerBanners = searchHeader.getBanners();
                if (headerBanners != null && headerBanners.size() > 0) {
                    SearchBannerView searchBannerView = new SearchBannerView(context).
                            setBanners(headerBanners).setListener(new SearchBannerView.BannerClickListener() {
                        @Override
                        public void onBannerClick(String bannerUrl) {
                            WebViewActivity.start(getContext(), bannerUrl, (String) null);
                        }
                    });
                    searchHeaderView = new LinearLayout(context);
                    ((LinearLayout) searchHeaderView).addView(searchBannerView);
                    adapter.addHeader(searchHeaderView, false);
                    headerCount += 1;
                }

                // The scenes row needs at least two offline scenes; otherwise online shops are
                // tried. At most one of the two is added, and either one also adds a spacer row.
                ArrayList<Scene> headerScenes = searchHeader.getOfflineScenes();
                if (headerScenes != null && headerScenes.size() >= 2) {
                    searchHeaderView = new SearchSceneView(context).setScenes(headerScenes);
                    adapter.addHeader(searchHeaderView, false);
                    headerCount += 1;
                    typeHeaderShown = true;
                } else {
                    ArrayList<Branch> headerShops = searchHeader.getOnlineShops();
                    if (headerShops != null && headerShops.size() > 0) {
                        searchHeaderView = new SearchHeaderShopView(context).setBranches(headerShops);
                        adapter.addHeader(searchHeaderView, false);
                        headerCount += 1;
                        typeHeaderShown = true;
                    }
                }
            }
            if (typeHeaderShown) {
                ImageView splitHeaderView = new ImageView(context);
                // The top padding, taken from block_spacing, gives the spacer its height, and the
                // background color fills it.
                splitHeaderView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.block_spacing), 0, 0);
                splitHeaderView.setBackgroundResource(R.color.standard_color_6);
                adapter.addHeader(splitHeaderView, false);
                headerCount += 1;
            }

            // Added last and not counted in headerCount, so its position equals headerCount, the
            // index the scroll listeners use.
            adapter.addHeader(itemTitleFilterView, false);

            branchs = searchResult;
            adapter.setBranches(branchs, false, hasMore);
            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(VISIBLE);
        } else {
            // No results: load-more is turned off and headerCount stays 0, so once rows are
            // visible the scroll listener shows the sticky bar (when the filter is valid).
            defaultBranchs = searchResult;
            hasMore = false;
            adapter.enableLoadMore(false, null);
            adapter.addHeader(itemTitleFilterView, true);

            LinearLayout wrapper = new LinearLayout(getContext());
            // Inflated into wrapper so that the hint text can be looked up through the wrapper
            // after the header is added.
            View hintHeader = View.inflate(getContext(), R.layout.view_feature_search_no_result, wrapper);
            adapter.addHeader(hintHeader, false);
            TextView hintText = (TextView) wrapper.findViewById(R.id.view_feature_search_no_result_text);
            // The hint depends on two things: whether the input was voice, and whether default
            // branches are shown below, which adds a line telling the user so.
            if (defaultBranchs == null || defaultBranchs.size() == 0) {
                if (filter.getKeywordInputType() == Filter.KeywordInputType.voice) {
                    hintText.setText("喵，没找到相关信息:（\n直接对miss喵说出商户名称，再试一次吧~");
                } else {
                    hintText.setText("对不起，没有挖掘到符合条件的结果");
                }
            } else {
                if (filter.getKeywordInputType() == Filter.KeywordInputType.voice) {
                    hintText.setText("喵，没找到相关信息:（\n直接对miss喵说出商户名称，再试一次吧~\n以下显示您可能感兴趣的结果");
                } else {
                    hintText.setText("对不起，没有挖掘到符合条件的结果\n以下显示您可能感兴趣的结果");
                }
            }

            adapter.setBranches(defaultBranchs, true, hasMore);
            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Dismisses the sticky filter panel if it is open and reports dismissIfShowing's result.
     */
    public boolean isFilterExpanded() {
        return filterView.dismissIfShowing();
    }


    /**
     * life cycle and listeners
     */

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching re-adds the scroll listener and reconnects the latest adapter, which detaching
        // cleared.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.removeAllViews();
        recyclerView.setAdapter(null);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
            // Once the threshold is known, the button toggles on crossing it, and the flag
            // prevents repeated visibility calls.
            if (gotoTopThreshold > 0) {
                if (lastVisibleIndex >= gotoTopThreshold && !gotoTopShown) {
                    gotoTopShown = true;
                    gotoTopView.setVisibility(VISIBLE);
                } else if (lastVisibleIndex < gotoTopThreshold && gotoTopShown) {
                    gotoTopShown = false;
                    gotoTopView.setVisibility(GONE);
                }
            } else {
                // This is last minus first, one less than the rows on screen. The threshold is
                // learned once the last index is at least four times this. For example, rows 15 to
                // 20 give 20 / 5 = 4, so the threshold becomes 20.
                int visibleItemCount = lastVisibleIndex - layoutManager.findFirstVisibleItemPosition();
                // The check visibleItemCount > 0 avoids division by zero when one row or no row is
                // visible.
                if (visibleItemCount > 0 && lastVisibleIndex / visibleItemCount >= 4) {
                    gotoTopThreshold = lastVisibleIndex;
                    if (!gotoTopShown) {
                        gotoTopShown = true;
                        gotoTopView.setVisibility(VISIBLE);
                    }
                } else {
                    if (gotoTopShown) {
                        gotoTopShown = false;
                        gotoTopView.setVisibility(GONE);
                    }
                }
            }
        }
    };

    /**
     * callback
     */

    private SearchCallback callback;
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_result_title_input_layout) {
            Analytics.trackEvent(getContext(), "YH_02_01_02_01");
            if (callback != null) {
                callback.onInputClicked();
            }
        } else if (id == R.id.search_result_title_back) {
            if (callback != null) {
                callback.onBackClicked();
            }
        } else if (id == R.id.search_result_goto_top) {
            // Jumps to position 0 without animation; the go-to-top button then hides on the next
            // scroll event below the threshold.
            recyclerView.scrollToPosition(0);
        } else if (id == R.id.search_result_net_failed) {
            // Retry after a network failure always restarts from page one with the current filter.
            requestSearch(true);
        }
    }

    /**
     * Until set, first-page loads skip the load-start and load-end hooks and title taps do
     * nothing.
     */
    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }
}
