/*
 * Shows a paged, pull-to-refresh list of markets that can be narrowed by a district picked in a
 * filter panel and by text typed into the title search box. loadMarkets fetches page 1 and
 * replaces the list. The adapter's load-more hooks call loadMoreMarkets for the page index
 * returned by the previous reply. Both run a MarketListTask on the thread pool and report to the
 * one callback from getMarketListener. That callback acts only for the task held in
 * marketListTask, so starting a new first-page load makes replies from an older task be ignored.
 * District and search text are read fresh on each request, and changing the district reloads from
 * page 1.
 */
package com.melmevio.waka.page.market;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.statusbar.StatusBarUtil;
import com.melmevio.waka.entities.json.common.UserConfigResp;
import com.melmevio.waka.entities.json.market.MarketListResp;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.entities.model.market.Market;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.account.AccountCacheManager;
import com.melmevio.waka.netimpl.market.MarketListTask;
import com.melmevio.waka.page.branch.BranchAdapter;
import com.melmevio.waka.view.market.MarketListFilterView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MarketListActivity extends BasicActivity {
    /**
     * Used only as the scroll threshold for the go-to-top button; it is not passed to
     * MarketListTask.
     */
    private static final int pageSize = 15;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private SwipeRefreshLayout refreshLayout = null;
    private View gotoTopView = null;
    private MarketListFilterView filterView = null;
    private AccountCacheManager.FilterConfigListener filterConfigListener = null;
    private BranchAdapter adapter = null;
    private View failedLayout = null;
    private TextView countView = null;
    private TextView filterBtn = null;
    private EditText searchEdit = null;
    private View searchBtn = null;
    private View keyboardHideLayout = null;
    /**
     * The task whose callbacks are honoured; null when no request is pending, which
     * loadMoreMarkets requires before it starts another page.
     */
    private MarketListTask marketListTask = null;
    private NetTask.NetTaskCallback<MarketListResp> marketListener = null;
    /**
     * Set from each successful reply's last-page flag; the load-more hooks do nothing while it is
     * false.
     */
    private boolean hasMore = true;
    /**
     * Page to ask for on the next load-more, taken from the previous successful reply; first-page
     * loads always send 1 regardless of this value.
     */
    private int pageIndex = 1;
    /**
     * Each branch acts on the clicked view and returns a label string for the click; ids not
     * listed, such as the root view, fall through to "Unknown" with no action.
     */
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public Object handleClick(View v, int id) {
            String name = null;
            if (id == R.id.activity_market_list_back) {
                MarketListActivity.this.finish();
                MarketListActivity.this.hideSearchBox();
                name = "Back";
            } else if (id == R.id.activity_market_list_goto_top) {
                MarketListActivity.this.recyclerView.scrollToPosition(0);
                name = "GotoTop";
            } else if (id == R.id.activity_market_list_failed_layout) {
                MarketListActivity.this.loadMarkets(false);
                name = "AnalyticsIgnore";
            } else if (id == R.id.activity_market_list_filter_btn) {
                // The button stays selected while the panel is open;
                // filterSelectionListener.onDismiss clears it.
                MarketListActivity.this.filterBtn.setSelected(true);

                MarketListActivity.this.filterView.show();
                name = "FilterBtn";
            } else if (id == R.id.activity_market_list_title_btn) {
                // Searching does not call loadMarkets directly: it goes through
                // filterView.notifyFilterChanged, and the search text is read from searchEdit when
                // the request is built.
                MarketListActivity.this.hideSearchBox();

                MarketListActivity.this.filterView.notifyFilterChanged();
                name = "SearchBtn";
            } else if (id == R.id.activity_market_list_title_edit) {
                MarketListActivity.this.showSearchBox();
                name = "EditView";
            } else if (id == R.id.activity_market_list_title_layout
                       || id == R.id.activity_market_list_keyboard_hide_layout) {
                MarketListActivity.this.hideSearchBox();
                name = "Unknown";
            } else {
                name = "Unknown";
            }
            return name;
        }
    };
    private MarketListFilterView.FilterSelectionListener filterSelectionListener = new MarketListFilterView.FilterSelectionListener() {
        @Override
        public void onSelectionChanged(boolean isChanged, FilterItem selectedItem) {
            if (isChanged) {
                MarketListActivity.this.loadMarkets(false);
                if (selectedItem != null) {
                    MarketListActivity.this.filterBtn.setText(selectedItem.getName());
                }

            }
        }

        @Override
        public void onDismiss() {
            MarketListActivity.this.filterBtn.setSelected(false);
        }
    };
    private boolean isLoading = false;

    @Override
    public String getPageName() {
        return "MarketListAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("商场_列表页", (HashMap) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_market_list;
    }

    @Override
    protected int getBackgroundColor() {
        return getResources().getColor(R.color.standard_color_6);
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_market_list_recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_market_list_refresh_layout);
        gotoTopView = findViewById(R.id.activity_market_list_goto_top);
        filterView = (MarketListFilterView) findViewById(R.id.activity_market_list_filter);
        failedLayout = findViewById(R.id.activity_market_list_failed_layout);
        filterBtn = (TextView) findViewById(R.id.activity_market_list_filter_btn);
        countView = (TextView) findViewById(R.id.activity_market_list_count_view);
        searchEdit = (EditText) findViewById(R.id.activity_market_list_title_edit);
        searchBtn = findViewById(R.id.activity_market_list_title_btn);
        keyboardHideLayout = findViewById(R.id.activity_market_list_keyboard_hide_layout);

    }

    @Override
    protected void initListeners() {
        filterView.setBelongInfo(getPageName(), null);
        findViewById(R.id.root).setOnClickListener(clickListener);
        failedLayout.setOnClickListener(clickListener);
        findViewById(R.id.activity_market_list_back).setOnClickListener(clickListener);
        gotoTopView.setOnClickListener(clickListener);
        filterBtn.setOnClickListener(clickListener);
        keyboardHideLayout.setOnClickListener(clickListener);
        // hideSearchBox moves focus to this button, and requestFocus has no effect on a view that
        // cannot take focus.
        searchBtn.setFocusable(true);
        searchBtn.setOnClickListener(clickListener);
        searchEdit.setOnClickListener(clickListener);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search key goes through the same branch as the search button,
                    // so both paths hide the box and notify the filter view the same way.
                    clickListener.handleClick(searchBtn, searchBtn.getId());
                    handled = true;
                }
                return handled;
            }
        });
        // Starts with the search box closed: no cursor, keyboard hidden and focus on the search
        // button.
        hideSearchBox();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastIndex = layoutManager.findLastVisibleItemPosition();
                // The button shows once the last visible position reaches 15 and hides below it;
                // for example, position 14 hides it and position 15 shows it. Comparing with the
                // current visibility avoids setting it again on every scroll event.
                if (lastIndex >= pageSize && gotoTopView.getVisibility() != View.VISIBLE) {
                    gotoTopView.setVisibility(View.VISIBLE);
                } else if (lastIndex < pageSize && gotoTopView.getVisibility() == View.VISIBLE) {
                    gotoTopView.setVisibility(View.GONE);
                }
            }
        });

        adapter = new BranchAdapter(this, getPageName());
        adapter.setLoadMoreEnabled(true);
        // An empty image view with 10dp top padding serves as a spacer above the first market.
        ImageView headerView = new ImageView(this);
        headerView.setPadding(0, DensityUtil.dpToPx(this, 10.0F), 0, 0);
        adapter.addHeader(headerView, true);
        // Load-more, footer retry and the list-load hook all go through loadMoreMarkets, whose
        // pending-task check keeps them from starting duplicate requests.
        adapter.setAdapterCallback(true, new NewsletterAdapter.AdapterCallback() {
            @Override
            public void onLoadMore() {
                if (MarketListActivity.this.hasMore) {
                    loadMoreMarkets(filterView.getSelectedItem());
                }
            }

            @Override
            public void onRetry() {
                if (MarketListActivity.this.hasMore) {
                    loadMoreMarkets(filterView.getSelectedItem());
                }
            }
        });
        adapter.setListLoadListener(true, new NewsletterAdapter.ListLoadListener() {
            @Override
            public void onLoadMore() {
                if (MarketListActivity.this.hasMore) {
                    loadMoreMarkets(filterView.getSelectedItem());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMarkets(true);
            }
        });
    }

    @Override
    protected void initData() {
        // Fills the filter panel from the districts already cached; the listener below refills it
        // when the user config is loaded later.
        filterView.setDistricts(AccountCacheManager.getInstance().getFilter().getMarketDistricts(), filterSelectionListener);
        filterConfigListener = new AccountCacheManager.FilterConfigListener() {
            @Override
            public void onConfigLoaded(UserConfigResp getMarketDistrictsResp) {
                // Reads the filter again from the cache rather than from the reply passed in.
                Filter filter = AccountCacheManager.getInstance().getFilter();
                if (filter != null) {
                    filterView.setDistricts(filter.getMarketDistricts(), filterSelectionListener);
                }
            }

            @Override
            public void onConfigFailed(UserConfigResp getMarketDistrictsResp) {}
        };
        AccountCacheManager.getInstance().addListener(filterConfigListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel and leaves the page only when no panel is
        // showing.
        if (filterView.isShowing()) {
            filterView.hide();
        } else {
            super.onBackPressed();
        }
    }

    private void showSearchBox() {
        searchEdit.setCursorVisible(true);
        searchEdit.requestFocus();
        keyboardHideLayout.setVisibility(View.VISIBLE);
    }

    private void hideSearchBox() {
        searchEdit.setCursorVisible(false);
        searchBtn.requestFocus();
        keyboardHideLayout.setVisibility(View.GONE);
        hideKeyboard();
    }

    private void showFailedView() {
        // Pull-to-refresh is disabled while the failed layout covers the list, so tapping that
        // layout is the only way to retry; hideFailedView re-enables it when a first-page request
        // starts.
        refreshLayout.setEnabled(false);
        failedLayout.setVisibility(View.VISIBLE);
    }

    private void hideFailedView() {
        refreshLayout.setEnabled(true);
        failedLayout.setVisibility(View.GONE);
    }

    private void loadMarkets(boolean isRefresh) {
        // Unlike loadMoreMarkets, this never checks for a pending task; replacing marketListTask
        // below makes the older task's callbacks be ignored.
        isLoading = true;
        String district = null;
        FilterItem item = filterView.getSelectedItem();
        if (item != null) {
            // The selected district is sent as the JSON text built by Filter.addFilterItemToJSON;
            // with no selection the district argument is null.
            JSONObject json = new JSONObject();
            Filter.addFilterItemToJSON(json, item);
            district = json.toString();
        }
        LoadDataState.Action action = null;
        // A pull-to-refresh keeps the current rows and count visible until the reply arrives,
        // while a normal load hides the footer and clears the count text first.
        if (isRefresh) {
            action = LoadDataState.Action.refresh;
        } else {
            action = LoadDataState.Action.load;
            adapter.setFooterVisible(false);
            countView.setText("");
        }
        // Always requests page 1; pageIndex is reset from the reply in onSuccess.
        marketListTask = new MarketListTask(1, district, searchEdit.getText().toString(), action, getMarketListener());

        marketListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadMoreMarkets(FilterItem selectedFilterItem) {
        // Runs only when no request is pending, so repeated scroll events or a retry tap during a
        // load do nothing. isLoading is not set here; the non-null marketListTask is what blocks
        // another request until a callback clears it.
        if (!isLoading && marketListTask == null) {

            String district = null;
            if (selectedFilterItem != null) {
                JSONObject json = new JSONObject();
                Filter.addFilterItemToJSON(json, selectedFilterItem);
                district = json.toString();
            }

            marketListTask = new MarketListTask(pageIndex, district,
                    searchEdit.getText().toString(),
                    LoadDataState.Action.loadMore, getMarketListener());

            marketListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Created once and shared by every task this page starts; each method first checks that the
     * reporting task is still marketListTask and otherwise does nothing.
     */
    public NetTask.NetTaskCallback<MarketListResp> getMarketListener() {
        if (marketListener == null) {
            marketListener = new NetTask.NetTaskCallback<MarketListResp>() {
                @Override
                public void onStart(NetTask task) {
                    if (task.equals(MarketListActivity.this.marketListTask)) {
                        // A next-page load only shows the footer spinner; first-page loads and
                        // refreshes show the pull spinner and hide the failed layout.
                        if (task.getAction() == LoadDataState.Action.loadMore) {
                            adapter.showLoadMoreLoading();
                        } else {
                            refreshLayout.setRefreshing(true);
                            hideFailedView();
                        }
                    }
                }

                @Override
                public void onSuccess(NetTask task, MarketListResp response) {
                    if (task.equals(MarketListActivity.this.marketListTask)) {
                        // Clearing the task and the loading flag first allows the next load-more
                        // to start.
                        marketListTask = null;
                        isLoading = false;
                        // Example: a reply that is not the last page, with next index 3, leaves
                        // hasMore true and pageIndex 3, so the next load-more asks for page 3.
                        hasMore = !response.isLastPage();
                        pageIndex = response.getNextPageIndex();
                        if (task.getAction() == LoadDataState.Action.loadMore) {
                            adapter.appendData(response.getMarkets(), hasMore);
                        } else {
                            refreshLayout.setRefreshing(false);
                            ArrayList<Market> markets = response.getMarkets();
                            // An empty or missing list shows a count of 0 whatever total the reply
                            // carries; otherwise the reply's total count is shown, not the number
                            // of rows received.
                            if (markets == null || markets.size() == 0) {
                                countView.setText("共找到0个商场");
                            } else {
                                countView.setText("共找到" + response.getTotalCount() + "个商场");
                            }
                            adapter.setData(response.getMarkets(), hasMore);
                        }
                    }
                }

                @Override
                public void onFailure(NetTask task, MarketListResp response) {
                    if (task.equals(MarketListActivity.this.marketListTask)) {
                        isLoading = false;
                        marketListTask = null;
                        // Handling depends on what was running. A next page keeps the existing
                        // rows and shows a failed footer whose retry calls loadMoreMarkets. A
                        // refresh keeps the old list and shows a toast only when there is no
                        // response. A first load shows the failed layout.
                        if (task.getAction() == LoadDataState.Action.loadMore) {
                            adapter.showLoadMoreFailed();
                        } else if (task.getAction() == LoadDataState.Action.refresh) {
                            refreshLayout.setRefreshing(false);
                            if (response == null) {
                                ToastUtils.show(MarketListActivity.this, "刷新失败，请重试", Toast.LENGTH_SHORT);
                            }
                        } else {
                            refreshLayout.setRefreshing(false);
                            showFailedView();
                        }
                    }
                }

                @Override
                public void onError(NetTask task) {
                    if (task.equals(MarketListActivity.this.marketListTask)) {
                        isLoading = false;
                        marketListTask = null;
                        // Same as onFailure, except that a failed refresh always shows the retry
                        // toast because there is no response to check.
                        if (task.getAction() == LoadDataState.Action.loadMore) {
                            adapter.showLoadMoreFailed();
                        } else if (task.getAction() == LoadDataState.Action.refresh) {
                            refreshLayout.setRefreshing(false);
                            ToastUtils.show(MarketListActivity.this, "刷新失败，请重试", Toast.LENGTH_SHORT);
                        } else {
                            refreshLayout.setRefreshing(false);
                            showFailedView();
                        }
                    }
                }
            };
        }
        return marketListener;
    }
}
