/*
 * Shows one home-page category as a paged list in a RecyclerView, choosing by the category's API
 * type between a branch search, a market list or a credit-card list request, or no request at all
 * for a banner category. onResume starts the first page, and the adapter's load-more and retry
 * callbacks pull later pages. Each request runs as an AsyncTask on the thread pool and reports
 * through one of three lazily built callbacks. The loading flag and currentTask are shared by
 * every path: callbacks ignore any task other than currentTask, and every outcome clears both.
 * Results are kept in listData and then either appended to the adapter or redrawn through
 * refreshView.
 */
package com.melmevio.waka.page.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicFragment;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.location.LocationController;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.entities.json.branch.BranchSearchResp;
import com.melmevio.waka.entities.json.card.CreditCardListResp;
import com.melmevio.waka.entities.json.market.MarketListResp;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.card.CreditCard;
import com.melmevio.waka.entities.model.home.HomeCategory;
import com.melmevio.waka.entities.model.home.HomeListData;
import com.melmevio.waka.entities.model.supply.SupplyData;
import com.melmevio.waka.netimpl.search.BranchSearchTask;
import com.melmevio.waka.netimpl.card.CreditCardListTask;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.market.MarketListTask;
import com.melmevio.waka.page.branch.BranchAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p/>
 * Use the {@link HomePageViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomePageViewFragment extends BasicFragment implements com.scrollablelayout.ScrollableHelper.ScrollableContainer {
    /**
     * Bundle keys under which newInstance stores the category and any preloaded list data.
     */
    private static final String ARG_HOME_CATEGORY = "homeCategory";
    private static final String ARG_HOME_LIST_DATA = "homeListData";

    private RecyclerView recyclerView;
    private HomeCategory category;
    /**
     * After onCreate this is never null: when no list data was passed in, it becomes an empty
     * HomeListData bound to the category.
     */
    private HomeListData listData = null;

    /**
     * Created in onCreate rather than with the view, so it and its data outlive a destroyed and
     * recreated view.
     */
    private BranchAdapter adapter;

    /**
     * Set only by loadFirstPage, and cleared by the success, failure, error and cancel handlers of
     * the current task.
     */
    private boolean loading = false;//正在加载,此过程中不得同时加载其他数据(暂时一起加载)
    /**
     * Callbacks compare the reporting task against this field, so results from any other task are
     * dropped; null means no request is in flight.
     */
    private AsyncTask currentTask = null;//当前加载的AsyncTask

    /**
     * Both values go into the arguments Bundle as Serializable, so the fragment framework restores
     * them when it recreates the fragment; either may be null, and onCreate handles both cases.
     */
    public static HomePageViewFragment newInstance(HomeCategory homeCategory, HomeListData homeListData) {
        HomePageViewFragment fragment = new HomePageViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_HOME_CATEGORY, homeCategory);
        args.putSerializable(ARG_HOME_LIST_DATA, homeListData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }


    @Override
    public String getPageName() {
        return "HomePage";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("主页面-首页", (HashMap) null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment is built without newInstance, which leaves
        // category null and later falls back to a branch search.
        if (getArguments() != null) {
            category = (HomeCategory) getArguments().getSerializable(ARG_HOME_CATEGORY);
            listData = (HomeListData) getArguments().getSerializable(ARG_HOME_LIST_DATA);
        }
        if (listData == null) {
            listData = new HomeListData().setHomeCategory(category);
        }

        adapter = new BranchAdapter(getContext(), getPageName());
        // Both the load listener and the adapter callback check hasMore first; loadNextPage checks
        // hasMore again together with its own in-flight guards.
        adapter.setListLoadListener(true, new NewsletterAdapter.ListLoadListener() {
            @Override
            public void onLoadMore() {
                if (listData.hasMore()) {
                    loadNextPage();
                }
            }
        });
        adapter.setAdapterCallback(true, new NewsletterAdapter.AdapterCallback() {
            @Override
            public void onLoadMore() {
                if (listData.hasMore()) {
                    loadNextPage();
                }
            }

            // A retry asks for the next page, not the first one, so it only does something while
            // more pages remain.
            @Override
            public void onRetry() {
                if (listData.hasMore()) {
                    loadNextPage();
                }
            }
        });

        // The supply parameter is passed only for API type 0; for example, a market category (type
        // 2) or a missing category gives null here.
        String param = null;
        if (category != null) {
            if (category.getApiType() == 0) {
                param = category.getParam();
            }
        }
        adapter.setSupplyConfig(true, param, new BranchAdapter.SupplyCallback() {
            @Override
            public boolean onSupplyLoaded(SupplyData supplyData) {
                // Returns true when there was no earlier supply data, whether null or empty, and
                // leaves the redraw to the adapter side. When existing supply data is replaced, it
                // returns false and redraws here through refreshView.
                boolean isChanged;
                if (listData == null) {
                    isChanged = true;
                } else {
                    SupplyData oldSupply = listData.getSupplyData();
                    listData.setSupplyData(supplyData);
                    if (oldSupply == null || oldSupply.isEmpty()) {
                        isChanged = true;
                    } else {
                        isChanged = false;
                        refreshView();
                    }
                }
                return isChanged;
            }
        });

        //viewFactory
        adapter.setViewFactory(getViewFactory());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_home_pager_view, container, false);

        initRecyclerView(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The adapter outlives the view, so unbinding it here keeps the old RecyclerView from
        // staying attached to it.
        recyclerView.removeAllViews();
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_home_pager_view_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading runs only while the adapter reports state 0. A banner category (type 1) needs no
        // request and just draws whatever listData already holds.
        if (adapter.getState() == 0) {
            if (category != null && category.getApiType() == 1) {
                refreshView();//banner时,不请求数据
            } else {
                loadFirstPage();
            }
        }
    }


    //加载数据
    private void loadFirstPage() {
        // The loading guard stops repeated onResume calls from starting a second first-page
        // request before the first one ends.
        if (!loading) {
            //开始加载
            loading = true;

            // With no category, apiType stays 0 and param stays null, so the code falls through to
            // the default branch search.
            int apiType = 0;
            String param = null;
            if (category != null) {
                apiType = category.getApiType();
                param = category.getParam();
            }

            if (1 == apiType) {
                //banner不用调接口
            } else if (3 == apiType) {
                //信用卡
                CreditCardListTask task = (CreditCardListTask) new CreditCardListTask(null, null, null, 1, getCardListCallback()).setAction(LoadDataState.Action.normal);
                currentTask = task;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (2 == apiType) {
                //商城
                MarketListTask task = new MarketListTask(1, param, LoadDataState.Action.normal, getMarketListCallback());
                currentTask = task;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                //默认是支行请求
                BranchSearchTask task = new BranchSearchTask(LocationController.getInstance(getContext()).getLocation(), AccountManager.getAccount(getContext()), null, 1, param, 0d, null, LoadDataState.Action.normal, getBranchSearchCallback(category)).setHomeRequest(true);
                currentTask = task;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    //加载下一页
    private void loadNextPage() {
        // A next page is requested only when no first-page load is flagged, no task is in flight
        // and listData says more pages exist.
        if (!loading && currentTask == null && listData.hasMore()) {
            //开始加载
            int apiType = 0;
            String param = null;
            if (category != null) {
                apiType = category.getApiType();
                param = category.getParam();
            }

            if (1 == apiType) {
                //banner不用调接口
            } else if (3 == apiType) {
                //信用卡
                CreditCardListTask task = (CreditCardListTask) new CreditCardListTask(null, null, null, listData.getNextPageIndex(), getCardListCallback()).setAction(LoadDataState.Action.loadMore);
                currentTask = task;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (2 == apiType) {
                //商城
                MarketListTask task = new MarketListTask(listData.getNextPageIndex(), param, LoadDataState.Action.loadMore, getMarketListCallback());
                currentTask = task;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                //默认是支行请求
                BranchSearchTask task = new BranchSearchTask(LocationController.getInstance(getContext()).getLocation(), AccountManager.getAccount(getContext()), null, listData.getNextPageIndex(), param, listData.getBranchStartDistance(), listData.getNotIncludeShopIds(), LoadDataState.Action.loadMore, getBranchSearchCallback(category)).setHomeRequest(true);
                currentTask = task;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    //开始加载
    private void onLoadStart(LoadDataState.Action action) {
        // A load-more only shows the footer row. A normal load redraws the page, and with
        // currentTask set and no earlier success, refreshView shows the LOADING hint.
        if (action == LoadDataState.Action.loadMore) {
            adapter.showLoadMore();
        } else {
            refreshView();
        }
    }

    //加载结束
    private void onLoadFinished(LoadDataState.Action action) {
        // Both guards are cleared first so that a retry or the next scroll can start a new
        // request.
        loading = false;
        currentTask = null;

        if (action == LoadDataState.Action.loadMore) {
            //加载更多时,如果加载失败,移除loadMore状态(不用给重试机会,滑到底部会自动重试)
            adapter.removeLoadMore();
        } else {
            // At this point currentTask is null, so a first load that never succeeded now shows
            // the EMPTY hint.
            refreshView();
        }
    }

    //刷新页面
    public void refreshView() {
        try {
            String hint = null;
            // The hint is picked only while no load has ever succeeded: LOADING if a task is in
            // flight, otherwise EMPTY. Once data has arrived once, the stored rows are always
            // shown.
            if (listData == null || !listData.alreadySuccess()) {
                //如果没有加载过数据,则隐藏之前的
                if (currentTask == null) {
                    hint = BranchAdapter.EMPTY;
                } else {
                    hint = BranchAdapter.LOADING;
                }
            }
            if (TextUtils.isEmpty(hint)) {
                ArrayList<Object> data = null;
                SupplyData supplyData = null;
                if (listData != null) {
                    data = listData.getData();
                    supplyData = listData.getSupplyData();
                }
                // The adapter gets the rows, the supply data and hasMore together; hasMore decides
                // whether further pages can be requested from it.
                adapter.setData(data, supplyData, listData.hasMore());
            } else {
                adapter.showHint(hint, false);
            }
            // Every full redraw returns the list to its first row.
            recyclerView.scrollToPosition(0);//重置到最上面

            recyclerView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once on first use and then reused, so every branch request reports to the same
     * handler, which reads currentTask when it is called.
     */
    private BranchSearchTask.BranchSearchCallback branchSearchCallback;

    private BranchSearchTask.BranchSearchCallback getBranchSearchCallback(final HomeCategory category) {
        if (branchSearchCallback == null) {
            branchSearchCallback = new BranchSearchTask.BranchSearchCallback() {
                @Override
                public void onSearchStart(BranchSearchTask task) {
                    // Only the current task may switch the page into its loading display.
                    if (task.equals(currentTask)) {
                        onLoadStart(task.getAction());
                    }
                }

                @Override
                public void onSearchSuccess(BranchSearchTask task, BranchSearchResp data) {
                    if (task.equals(currentTask)) {
                        // Success clears the guards directly instead of calling onLoadFinished, so
                        // the load-more footer removal and the extra redraw in that path are
                        // skipped.
                        loading = false;
                        currentTask = null;
                        ArrayList<Branch> newList = data.getBranchs();
                        boolean hasMore = !data.isLastPage();
                        LoadDataState.Action action = task.getAction();
                        // A load-more appends to both listData and the adapter without scrolling.
                        // A normal load replaces listData and redraws from the top.
                        if (action == LoadDataState.Action.loadMore) {
                            // Besides the rows, the branch response also yields the next page
                            // index and start-distance data that loadNextPage sends with the
                            // following request.
                            listData.addData(newList, hasMore, data.getNextPageIndex(), data.needDealStartDistance(), data.getStartDistance());
                            adapter.addData(newList, hasMore);
                        } else {
                            listData.setData(newList, hasMore, data.getNextPageIndex(), data.needDealStartDistance(), data.getStartDistance());
                            refreshView();
                        }
                    }
                }

                @Override
                public void onSearchFailure(BranchSearchTask task, BranchSearchResp data) {
                    if (task.equals(currentTask)) {
                        // After a failure, a load-more drops its footer and a first load shows the
                        // EMPTY hint if nothing has loaded before.
                        onLoadFinished(task.getAction());
                    }
                }

                @Override
                public void onSearchCancel(BranchSearchTask task) {
                    // A cancelled current task ends the same way as a failure, so the guards are
                    // released.
                    if (task.equals(currentTask)) {
                        onLoadFinished(task.getAction());
                    }
                }
            };
        }

        return branchSearchCallback;
    }

    /**
     * Cached credit-card callback, built on first use by getCardListCallback and shared by the
     * first-page and next-page requests.
     */
    private NetTask.NetTaskCallback<CreditCardListResp> cardListCallback;

    public NetTask.NetTaskCallback<CreditCardListResp> getCardListCallback() {
        if (cardListCallback == null) {
            cardListCallback = new NetTask.NetTaskCallback<CreditCardListResp>() {
                @Override
                public void onStart(NetTask task) {
                    if (task.equals(currentTask)) {
                        onLoadStart(task.getAction());
                    }
                }

                @Override
                public void onSuccess(NetTask task, CreditCardListResp data) {
                    if (task.equals(currentTask)) {
                        loading = false;
                        currentTask = null;
                        // Credit-card results carry no start-distance data, so the shorter addData
                        // and setData forms are used below.
                        ArrayList<CreditCard> newList = data.getCards();
                        boolean hasMore = !data.isLastPage();
                        int nextPageIndex = data.getNextPageIndex();
                        LoadDataState.Action action = task.getAction();
                        if (action == LoadDataState.Action.loadMore) {
                            listData.addData(newList, hasMore, nextPageIndex);
                            adapter.addData(newList, hasMore);
                        } else {
                            listData.setData(newList, hasMore, nextPageIndex);
                            refreshView();
                        }
                    }
                }

                @Override
                public void onFailure(NetTask task, CreditCardListResp data) {
                    if (task.equals(currentTask)) {
                        onLoadFinished(task.getAction());
                    }
                }

                @Override
                public void onError(NetTask task) {
                    if (task.equals(currentTask)) {
                        // A network error is handled like a failure: the guards are cleared and
                        // the display is reset for the task's action.
                        onLoadFinished(task.getAction());
                    }
                }
            };
        }

        return cardListCallback;
    }

    /**
     * Cached market callback, shared by every market request this fragment makes.
     */
    private NetTask.NetTaskCallback<MarketListResp> marketListCallback = null;

    public NetTask.NetTaskCallback<MarketListResp> getMarketListCallback() {
        if (marketListCallback == null) {
            marketListCallback = new NetTask.NetTaskCallback<MarketListResp>() {
                @Override
                public void onStart(NetTask task) {
                    if (task.equals(currentTask)) {
                        onLoadStart(task.getAction());
                    }
                }

                @Override
                public void onSuccess(NetTask task, MarketListResp data) {
                    if (task.equals(currentTask)) {
                        loading = false;
                        currentTask = null;
                        // The market list is taken as a raw ArrayList and passed through to
                        // listData and the adapter unchanged.
                        ArrayList newList = data.getMarkets();
                        boolean hasMore = !data.isLastPage();
                        int nextPageIndex = data.getNextPageIndex();
                        LoadDataState.Action action = task.getAction();
                        if (action == LoadDataState.Action.loadMore) {
                            listData.addData(newList, hasMore, nextPageIndex);
                            adapter.addData(newList, hasMore);
                        } else {
                            listData.setData(newList, hasMore, nextPageIndex);
                            refreshView();
                        }
                    }
                }

                @Override
                public void onFailure(NetTask task, MarketListResp data) {
                    if (task.equals(currentTask)) {
                        onLoadFinished(task.getAction());
                    }
                }

                @Override
                public void onError(NetTask task) {
                    if (task.equals(currentTask)) {
                        // As with the other callbacks, an error from a task that is no longer
                        // current is ignored.
                        onLoadFinished(task.getAction());
                    }
                }
            };
        }

        return marketListCallback;
    }

    @Override
    public View getScrollableView() {
        // This is null until onCreateView has run, and it still refers to the destroyed view after
        // onDestroyView.
        return recyclerView;
    }

    private BranchAdapter.ViewFactory viewFactory = null;

    /**
     * Built once and handed to the adapter in onCreate; it produces the views for types 7 and 8,
     * and any other type gets a placeholder text.
     */
    public BranchAdapter.ViewFactory getViewFactory() {
        if (viewFactory == null) {
            viewFactory = new BranchAdapter.ViewFactory() {
                @Override
                public View createView(int viewType) {
                    // When the content height is positive, it becomes the view's minimum height so
                    // the view fills the visible area.
                    int cardDp = ScreenUtil.getContentHeight(getActivity());//如果不足以填满界面,借用高度填满界面
                    View v;
                    Context context = getContext();
                    if (viewType == 7) {
                        // A throwaway LinearLayout is passed as parent so the layout's root layout
                        // parameters are resolved.
                        v = View.inflate(getContext(), R.layout.item_home_search_img, new LinearLayout(context));
                        if (cardDp > 0) {
                            v.setMinimumHeight(cardDp);
                        }
                    } else if (viewType == 8) {
                        v = View.inflate(getContext(), R.layout.item_home_search_failed, new LinearLayout(context));
                        if (cardDp > 0) {
                            v.setMinimumHeight(cardDp);
                        }
                        // Tapping this view runs loadFirstPage again; the loading guard turns the
                        // tap into a no-op while a first load is still running.
                        v.setOnClickListener(new AnalyticsClickListener(getPageName(), "BranchAdapter") {
                            @Override
                            public Object handleClick(View view, int getAction) {
                                loadFirstPage();
                                // The returned marker string is handed back to the analytics click
                                // listener after the reload starts.
                                return "AnalyticsIgnore";
                            }
                        });
                    } else {
                        // Unknown types get a plain TextView that shows the type number, so an
                        // unhandled type is visible on screen.
                        v = new TextView(context);
                        ((TextView) v).setText("未实现的viewType:" + viewType);
                    }
                    return v;
                }
            };
        }

        return viewFactory;
    }
}
