/*
 * Shows one market's detail screen: a market summary, the market's banks, a pair of filter headers
 * and a paged list of branches, all loaded by MarketDetailTask for the id passed to start. Every
 * reload goes through loadFirstPage and every later page through loadNextPage, and each stores its
 * task in loadTask. The shared loadCallback only acts on the task that is still stored there, so
 * replies from replaced tasks are dropped. updateContent turns each result into either a rebuilt
 * or refreshed adapter, an in-list state view, or the full-screen failure view or pull-to-refresh
 * spinner. The in-list headerView and the layout's floatHeaderView share one listener and are kept
 * in the same toggle state.
 */
package com.melmevio.waka.page.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.common.UserConfigResp;
import com.melmevio.waka.entities.json.market.MarketDetailResp;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.entities.model.market.Market;
import com.melmevio.waka.entities.model.market.MarketBank;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.account.AccountCacheManager;
import com.melmevio.waka.netimpl.market.MarketDetailTask;
import com.melmevio.waka.page.bank.BankSelectActivity;
import com.melmevio.waka.page.branch.BranchAdapter;
import com.melmevio.waka.view.component.ConfirmDialog;
import com.melmevio.waka.view.market.MarketDetailBanksView;
import com.melmevio.waka.view.market.MarketDetailBranchHeaderView;
import com.melmevio.waka.view.market.MarketListItemView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商场详情
 */
public class MarketDetailActivity extends BasicActivity {
    /**
     * Intent key written by start and read back in initData.
     */
    private static final String MARKET_ID_EXTRA = "INTENT_EXTRA_NAME_MARKET_ID";

    private MarketDetailBranchHeaderView headerView;
    private MarketDetailBranchHeaderView floatHeaderView;
    private MarketListItemView marketHeaderView;
    private MarketDetailBanksView banksView;
    private BranchAdapter branchAdapter;
    private LinearLayoutManager layoutManager;

    private View failedView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private Market market;
    private ArrayList<MarketBank> marketBanks;

    private long marketId;
    /**
     * Page to request next on load-more; set from each successful reply, while first loads always
     * ask for page 1.
     */
    private int pageIndex = 1;
    /**
     * Whether the server has more pages; load-more and retry from the adapter are ignored while it
     * is false.
     */
    private boolean hasMore;
    /**
     * The one current request. Callbacks compare against it to drop stale replies, and
     * updateContent reads it to tell "still loading" (non-null) from "failed" (null).
     */
    private MarketDetailTask loadTask = null;

    @Override
    public String getPageName() {
        return "MarketDetailAct";
    }

    @Override
    public String getPageTitle() {
        // Builds the analytics title from the id, adding the market's full name only once a market
        // has been loaded.
        HashMap<String, Object> dicParams = new HashMap<>();
        dicParams.put("marketId", marketId);
        if (market != null) {
            dicParams.put("marketName", market.getMarketFullName());
        }
        return AnalyticsUtils.buildTitle("商场_详情页", dicParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_market_detail;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_market_detail_recycler_view);
        floatHeaderView = (MarketDetailBranchHeaderView) findViewById(R.id.activity_market_detail_header_float);
        failedView = findViewById(R.id.activity_market_detail_failed);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_market_detail_refresh_layout);
    }

    @Override
    protected void initListeners() {
        AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
            @Override
            public Object handleClick(View view, int viewId) {
                return resolveName(view, viewId);
            }

            public String resolveName(View view, int viewId) {
                String result;
                // Only the back button returns a named event; the failure view reloads and then
                // falls through so its click is logged as ignored.
                switch (viewId) {
                case R.id.activity_market_detail_back: {
                    finish();
                    result = "Back";
                    break;
                }
                case R.id.activity_market_detail_failed: {
                    // Tapping the full-screen failure view retries the first page with the
                    // header's current filter.
                    loadFirstPage(headerView.buildFilterJson());
                }
                // fall through
                default: {
                    result = "AnalyticsIgnore";
                    break;
                }
                }
                return result;
            }
        };

        failedView.setOnClickListener(clickListener);
        findViewById(R.id.activity_market_detail_back).setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from page 1, replacing any request in flight.
                loadFirstPage(headerView.buildFilterJson());
            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // When the account's filter config arrives, both headers get the new user banks; this
        // relies on headerView having been created in initData before the callback fires.
        filterListener = new AccountCacheManager.FilterConfigListener() {
            @Override
            public void onConfigLoaded(UserConfigResp configResp) {
                Filter filter = configResp.getFeatureFilter();
                ArrayList<FilterItem> userBanks = null;
                if (filter != null) {
                    // Either level of the config may be missing, in which case both headers get
                    // null.
                    userBanks = filter.getUserBanks() == null ? null : filter.getUserBanks().getFilterModels();
                }
                headerView.setUserBanks(userBanks, getHeaderListener(), true);
                floatHeaderView.setUserBanks(userBanks, getHeaderListener(), false);
            }

            @Override
            public void onConfigFailed(UserConfigResp configResp) {
            }
        };
        AccountCacheManager.getInstance().addListener(filterListener);
    }

    /**
     * Creates a new adapter and stores it in branchAdapter; updateContent calls this on every
     * header rebuild, so the field always points at the adapter currently on the RecyclerView.
     */
    private BranchAdapter createBranchAdapter() {
        branchAdapter = new BranchAdapter(this, getPageName());
        branchAdapter.setViewFactory(new BranchAdapter.ViewFactory() {
            @Override
            public View createView(int viewType) {
                final Activity activity = MarketDetailActivity.this;
                View view;
                // View type 7 inflates the image row layout and type 8 the failure row; any other
                // type shows a placeholder text naming the type.
                if (viewType == 7) {
                    view = View.inflate(activity, R.layout.item_home_search_img, new LinearLayout(activity));
                } else if (viewType == 8) {
                    view = View.inflate(activity, R.layout.item_home_search_failed, new LinearLayout(activity));
                    // Tapping the in-list failure row reloads the first page.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadFirstPage(headerView.buildFilterJson());
                        }
                    });
                } else {
                    view = new TextView(activity);
                    ((TextView) view).setText("未实现的viewType:" + viewType);
                }
                return view;
            }
        });
        branchAdapter.setAdapterCallback(true, new NewsletterAdapter.AdapterCallback() {
            @Override
            public void onLoadMore() {
                // Load-more only fires while the last reply reported more pages; loadNextPage also
                // skips it while any request is still running.
                if (hasMore) {
                    loadNextPage(headerView.buildFilterJson());
                }
            }

            @Override
            public void onRetry() {
                if (hasMore) {
                    loadNextPage(headerView.buildFilterJson());
                }
            }
        });
        return branchAdapter;
    }

    @Override
    protected void initData() {
        // A missing extra leaves marketId at the field default of 0.
        Intent intent = getIntent();
        if (intent.hasExtra(MARKET_ID_EXTRA)) {
            marketId = intent.getLongExtra(MARKET_ID_EXTRA, -1);
        }

        // finish() does not return from this method, so the steps below still run.
        if (marketId == -1) {
            ToastUtils.show(this, "数据错误，请刷新", Toast.LENGTH_LONG);
            finish();
        }

        // Seeds both headers with the cached user banks so the first request already carries the
        // user's filter.
        FilterItem userBankItem = AccountCacheManager.getInstance().getFilter().getUserBanks();
        ArrayList<FilterItem> userBanks = userBankItem == null ? null : userBankItem.getFilterModels();
        headerView = new MarketDetailBranchHeaderView(this);
        headerView.setUserBanks(userBanks, getHeaderListener(), true);
        floatHeaderView.setUserBanks(userBanks, getHeaderListener(), false);
        // First load, built from the in-list header's filter.
        loadFirstPage(headerView.buildFilterJson());
    }

    /**
     * Built once by getHeaderListener and shared by both headers.
     */
    private MarketDetailBranchHeaderView.BranchHeaderListener headerListener;

    private AccountCacheManager.FilterConfigListener filterListener;

    /**
     * Lazily creates one listener for both headers; each callback receives the header that fired
     * it, which is how toggles are copied to the other one.
     */
    public MarketDetailBranchHeaderView.BranchHeaderListener getHeaderListener() {
        if (headerListener == null) {
            headerListener = new MarketDetailBranchHeaderView.BranchHeaderListener() {
                @Override
                public void onUserBanksChanged(MarketDetailBranchHeaderView headerView) {
                    // Uses the header passed in, not the field, to build the filter.
                    loadFirstPage(headerView.buildFilterJson());
                }

                @Override
                public void onBankEditClick(MarketDetailBranchHeaderView headerView, int size) {
                    startActivity(new Intent(MarketDetailActivity.this, BankSelectActivity.class));
                }

                @Override
                public void onUserBankToggled(MarketDetailBranchHeaderView headerView, boolean selected) {
                    // keep both headers in sync
                    if (!headerView.equals(MarketDetailActivity.this.headerView)) {
                        MarketDetailActivity.this.headerView.setUserBankSelected(selected);
                    }
                    if (!headerView.equals(MarketDetailActivity.this.floatHeaderView)) {
                        MarketDetailActivity.this.floatHeaderView.setUserBankSelected(selected);
                    }

                    // Any toggle restarts paging from page 1 with the updated filter.
                    loadFirstPage(headerView.buildFilterJson());

                    // Turning the user-bank filter on with no banks chosen offers a dialog whose
                    // confirm opens bank selection; the reload above has already started.
                    if (selected && headerView.getUserBanksSize() == 0) {
                        final Activity activity = MarketDetailActivity.this;
                        if (activity != null) {
                            new ConfirmDialog(activity).show("还未选择关注银行", "选择关注银行，获取专属银行优惠", "取消", "去设置", new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    activity.startActivity(new Intent(activity, BankSelectActivity.class));
                                }
                            });
                        }
                    }
                }

                @Override
                public void onTodayToggled(MarketDetailBranchHeaderView headerView, boolean selected) {
                    // keep both headers in sync
                    if (!headerView.equals(MarketDetailActivity.this.headerView)) {
                        MarketDetailActivity.this.headerView.setTodaySelected(selected);
                    }
                    if (!headerView.equals(MarketDetailActivity.this.floatHeaderView)) {
                        MarketDetailActivity.this.floatHeaderView.setTodaySelected(selected);
                    }

                    loadFirstPage(headerView.buildFilterJson());
                }
            };
        }
        return headerListener;
    }

    private NetTask.NetTaskCallback<MarketDetailResp> loadCallback = new NetTask.NetTaskCallback<MarketDetailResp>() {
        @Override
        public void onStart(NetTask task) {
            // A first-page start shows loading through updateContent: with a market already shown
            // loadTask is non-null, so the list gets LOADING_VIEW; with none, the refresh spinner
            // appears and the failure view hides.
            if (task.equals(loadTask)) {
                if (((MarketDetailTask) task).getAction() == LoadDataState.Action.loadMore) {
                    // 显示loading状态
                    branchAdapter.showLoadMoreLoading();
                } else {
                    updateContent(false, null, null, null, null);
                }
            }
        }

        @Override
        public void onSuccess(NetTask task, MarketDetailResp resp) {
            if (task.equals(loadTask)) {
                // Cleared first so another load-more may start; a reply with no further page sets
                // hasMore false and stops later load-more calls.
                loadTask = null;
                hasMore = !resp.isLastPage();
                pageIndex = resp.getNextPageIndex();
                if (((MarketDetailTask) task).getAction() == LoadDataState.Action.loadMore) {
                    // Load-more replies only add branches; market and bank data come from
                    // first-page replies alone.
                    branchAdapter.appendBranches(resp.getBranchResultVos(), hasMore);
                } else {
                    updateContent(true, resp.getMarketVo(), resp.getMarketBankVos(), resp.getBranchResultVos(), resp.getDefaultBranchVos());
                }
            }
        }

        @Override
        public void onFailure(NetTask task, MarketDetailResp resp) {
            if (task.equals(loadTask)) {
                // Cleared before updateContent, so a failed first load shows FAILED_VIEW in the
                // list or, with no market yet, the full-screen failure view.
                loadTask = null;
                if (((MarketDetailTask) task).getAction() == LoadDataState.Action.loadMore) {
                    // Load-more failure only changes the footer; onRetry later asks for the same
                    // pageIndex, which was not advanced.
                    branchAdapter.showLoadMoreFailed();
                } else {
                    updateContent(false, null, null, null, null);
                }
            }
        }

        @Override
        public void onError(NetTask task) {
            // Errors are handled the same way as failures.
            if (task.equals(loadTask)) {
                loadTask = null;
                if (((MarketDetailTask) task).getAction() == LoadDataState.Action.loadMore) {
                    branchAdapter.showLoadMoreFailed();
                } else {
                    updateContent(false, null, null, null, null);
                }
            }
        }
    };

    /**
     * Called for start, success and failure of first-page loads; success selects whether the
     * market and banks passed in replace the stored ones.
     */
    private void updateContent(boolean success, Market market, ArrayList<MarketBank> marketBanks,
                               ArrayList<Branch> searchBranches, ArrayList<Branch> defaultBranches) {
        // The list path is taken on success, or on failure once a market has been shown, so
        // earlier content stays visible.
        if (success || this.market != null) {
            refreshLayout.setRefreshing(false);

            // 没有数据 或者 有一个变化
            boolean needHeaderUpdate = this.market == null || (this.marketBanks == null && marketBanks != null) ||
                    (this.marketBanks != null && marketBanks == null);

            // 如果成功，则同时变化
            if (success) {
                // needHeaderUpdate was worked out from the old values before this overwrite; e.g.
                // the first success sees this.market null, so the adapter and headers are rebuilt
                // below.
                this.market = market;
                this.marketBanks = marketBanks;
            }

            String errorState = null;
            if (!success) {
                // When not successful, a null loadTask means the request ended and failed; a
                // non-null one means a new request has just started.
                errorState = loadTask == null ? BranchAdapter.FAILED_VIEW : BranchAdapter.LOADING_VIEW;
            }

            if (needHeaderUpdate) {
                // A rebuild puts a new adapter on the list and adds headers in order: market
                // summary, banks view, then the in-list filter header.
                recyclerView.removeAllViews();
                recyclerView.setAdapter(createBranchAdapter());

                // 商场头部
                marketHeaderView = new MarketListItemView(this, getPageName(), "Header");
                marketHeaderView.bind(this.market, -1);
                marketHeaderView.setBackgroundResource(R.color.standard_color_6);

                int paddingH = DensityUtil.dpToPx(this, 10.0F);
                int paddingV = DensityUtil.dpToPx(this, 5.0F);
                marketHeaderView.setPadding(paddingH, paddingV, paddingH, paddingV);

                marketHeaderView.setDetailPage(true, new MarketListItemView.OnWatchChangeListener() {
                    @Override
                    public void onWatchStateChanged(boolean marketWatch) {
                    }

                    @Override
                    public void onWatchFinished(boolean success, boolean marketWatch) {
                        // When a watch action finishes, whatever its result, the first page is
                        // reloaded so the summary shows the new state.
                        MarketDetailActivity.this.loadFirstPage(headerView.buildFilterJson());
                    }
                });

                branchAdapter.addHeader(marketHeaderView, true);

                // The banks view is created from the stored banks and added only when setBanks
                // returns a view.
                banksView = new MarketDetailBanksView(this, getPageName(), "Header").setBanks(this.marketBanks);
                if (banksView != null) {
                    branchAdapter.addHeader(banksView, false);
                }

                branchAdapter.addHeader(headerView, false);
            } else {
                // Without a rebuild, only the summary and banks views are rebound on the existing
                // adapter.
                marketHeaderView.bind(this.market, -1);

                if (banksView != null) {
                    banksView.setBanks(this.marketBanks);
                }
            }

            if (!TextUtils.isEmpty(errorState)) {
                // A state view replaces the branch rows until a later success calls setBranches.
                branchAdapter.setLoading(true);
                branchAdapter.setStateView(errorState, false);
            } else {
                branchAdapter.setLoading(false);
                // hasMore was updated in onSuccess before this call, so the adapter's load-more
                // state matches the reply.
                branchAdapter.setBranches(searchBranches, false, hasMore);
            }
            // 滚动到列表顶部
            recyclerView.scrollToPosition(0);
        } else if (loadTask == null) {
            // No market has been shown and nothing is loading: show the full-screen failure view.
            refreshLayout.setRefreshing(false);
            failedView.setVisibility(View.VISIBLE);
        } else {
            // No market yet but a request is running: show the refresh spinner in place of the
            // failure view.
            refreshLayout.setRefreshing(true);
            failedView.setVisibility(View.GONE);
        }
    }

    private void loadFirstPage(String filterJson) {
        // Replaces any running task without checking it, so its reply is later dropped by the task
        // checks in loadCallback.
        loadTask = new MarketDetailTask(marketId, 1, filterJson, LoadDataState.Action.load, loadCallback);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadNextPage(String filterJson) {
        // 没有loading
        if (loadTask == null) {
            // Skipped while any task runs, so load-more never replaces a first-page load or
            // another load-more.
            loadTask = new MarketDetailTask(marketId, pageIndex, filterJson, LoadDataState.Action.loadMore, loadCallback);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Entry point that puts the market id under MARKET_ID_EXTRA for initData to read.
     */
    public static void start(Context context, long marketId) {
        Intent intent = new Intent(context, MarketDetailActivity.class);
        intent.putExtra(MARKET_ID_EXTRA, marketId);
        // A non-Activity context such as an application context needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
