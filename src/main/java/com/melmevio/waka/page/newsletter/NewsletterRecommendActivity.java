/*
 * Shows a paged newsletter list for one category entrance or a set of bank ids, with
 * pull-to-refresh, load-more and a back-to-top button. requestData starts a NewsletterListTask.
 * The shared callback ignores any task other than the latest loadTask, updates pageIndex and
 * hasMore, and records the action and its outcome in loadDataState. loadDataState's listener calls
 * handleLoadState, which switches the failure and empty views, the loading indicator, the refresh
 * spinner and toasts. onResume replays the current state with nowChanged false, and on that path
 * any state except in-progress or has-data starts a request; this is how the first page gets
 * loaded.
 */
package com.melmevio.waka.page.newsletter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.statusbar.StatusBarUtil;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.newsletter.NewsletterResp;
import com.melmevio.waka.entities.model.newsletter.CategoryEntrance;
import com.melmevio.waka.entities.model.newsletter.Newsletter;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.newsletter.NewsletterListTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsletterRecommendActivity extends BasicActivity {

    private static final String CATEGORY_EXTRA_KEY = "category";
    private static final String BANK_IDS_EXTRA_KEY = "bankIds";

    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private View gotoTopView = null;
    private View netFailedView;
    private View emptyContentView;
    private boolean showGotoTop = false;
    /**
     * Zero until the list has been scrolled about four screens. After that it holds a fixed item
     * position used to toggle the back-to-top button.
     */
    private int scrollThreshold = 0;
    /**
     * Set from the server's isLastPage and narrowed in showNewsletters. Load-more requests are
     * issued only while it is true.
     */
    private boolean hasMore = true;
    /**
     * Passed to the list task unparsed, unlike the comma splitting done in NewsletterActivity.
     */
    private String bankIds;
    private CategoryEntrance category;
    private ArrayList<Newsletter> newsletters;

    private NewsletterAdapter adapter = null;

    /**
     * Gates the loading dialog and toasts so nothing is shown while the activity is paused.
     */
    private boolean isResumed = false;
    /**
     * 1-based. It is reset to 1 when a refresh succeeds and advanced only from the server's next
     * page index.
     */
    private int pageIndex = 1;

    private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {

        @Override
        public Object getEventName(View view, int clickIndex) {
            return handleClick(view, clickIndex);
        }

        public String handleClick(View view, int clickIndex) {
            String desc = "AnalyticsIgnore";
            if (clickIndex == R.id.newsletter_category_goto_top) {
                recyclerView.scrollToPosition(0);
                desc = "GotoTop";
            } else if (clickIndex == R.id.newsletter_category_net_failed
                    || clickIndex == R.id.newsletter_category_empty_content) {
                // The retry uses requestData(false), so it becomes a load or a load-more depending
                // on how far pageIndex has advanced.
                requestData(false);
            } else if (clickIndex == R.id.newsletter_category_title_back) {
                finish();
                desc = "Back";
            }
            return desc;
        }
    };

    private LoadDataState loadDataState = new LoadDataState(new LoadDataState.OnStateChangedListener() {

        @Override
        public void onStateChanged(LoadDataState coreDataState) {
            // State changes arriving here are always treated as new, unlike the replay from
            // onResume.
            handleLoadState(coreDataState, true);
        }
    });

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // findLastVisibleItemPosition needs the layout manager set in initListeners.
            int lastPos = layoutManager.findLastVisibleItemPosition();
            if (scrollThreshold > 0) {
                // 滑过阈值位置时显示回到顶部
                if (lastPos >= scrollThreshold && !showGotoTop) {
                    showGotoTop = true;
                    gotoTopView.setVisibility(View.VISIBLE);
                }
                // 回到阈值位置之前时隐藏回到顶部
                else if (lastPos < scrollThreshold && showGotoTop) {
                    showGotoTop = false;
                    gotoTopView.setVisibility(View.GONE);
                }
            } else {
                // Example: with items 40 to 50 visible, range is 10 and 50 / 10 = 5, which is at
                // least 4, so the threshold becomes 50. On the first screen (0 to 9), 9 / 9 = 1
                // and nothing shows. The range > 0 check avoids dividing by zero when a single
                // item fills the screen.
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                int range = lastPos - firstPos;
                // 滑过约四屏时显示回到顶部
                if (range > 0 && (lastPos / range) >= 4) {
                    // 初始化 scrollThreshold
                    scrollThreshold = lastPos;
                    if (!showGotoTop) {
                        showGotoTop = true;
                        gotoTopView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (showGotoTop) {
                        showGotoTop = false;
                        gotoTopView.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @Override
    public String getPageName() {
        return "NewsletterRecommendAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("线报_推荐页", (HashMap) null);
    }

    @Override
    protected void parseIntent() {
        super.parseIntent();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(CATEGORY_EXTRA_KEY)) {
                Serializable category = intent.getSerializableExtra(CATEGORY_EXTRA_KEY);
                // The instanceof check drops an extra of any other type and leaves category null,
                // which selects the default title and a null category id in requests.
                if (category instanceof CategoryEntrance) {
                    this.category = (CategoryEntrance) category;
                }
            }
            if (intent.hasExtra(BANK_IDS_EXTRA_KEY)) {
                bankIds = intent.getStringExtra(BANK_IDS_EXTRA_KEY);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newsletter_category;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.newsletter_category_recycler_view);
        gotoTopView = findViewById(R.id.newsletter_category_goto_top);
        netFailedView = findViewById(R.id.newsletter_category_net_failed);
        emptyContentView = findViewById(R.id.newsletter_category_empty_content);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.newsletter_category_refresh_layout);
    }

    @Override
    protected void initListeners() {
        // An adapter is attached now so the RecyclerView has one before any data arrives.
        // showNewsletters replaces it later.
        if (adapter == null) {
            createAdapter();
        }
        gotoTopView.setOnClickListener(clickListener);
        netFailedView.setOnClickListener(clickListener);
        emptyContentView.setOnClickListener(clickListener);
        findViewById(R.id.newsletter_category_title_back).setOnClickListener(clickListener);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);

        // A pull always requests page 1 as a refresh action.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
    }

    @Override
    protected void onFinalInit() {
        // Restores the back-to-top button if the flag was already set before views were
        // initialised.
        if (showGotoTop) {
            gotoTopView.setVisibility(View.VISIBLE);
        }
        if (category == null) {
            ((TextView) findViewById(R.id.newsletter_category_title_text)).setText("省钱攻略");
        } else {
            ((TextView) findViewById(R.id.newsletter_category_title_text)).setText(category.getName());
        }
    }

    private void createAdapter() {
        // The big-space flag comes from the category and is false without one. A fresh adapter is
        // built each time, and the old child views are cleared before the swap.
        adapter = new NewsletterAdapter(this, category == null ? false : category.isBigSpace(), getPageName());
        if (recyclerView != null) {
            recyclerView.removeAllViews();
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * nowChanged is false only for the onResume replay, which decides whether to start a request.
     * For the action-specific handling below, the only difference it makes is that refresh toasts
     * need nowChanged true, so a replay does not toast again.
     */
    private void handleLoadState(LoadDataState loadDataState, boolean nowChanged) {
        if (refreshLayout != null) {
            // onSuccess passes the non-empty flag of the list as setState's last argument and
            // reads isLoading() back as hasData. The refresh gesture is therefore enabled only
            // while that flag is set.
            refreshLayout.setEnabled(loadDataState.isLoading());
        }
        LoadDataState.Action action = loadDataState.getAction();
        LoadDataState.ActionState actionState = loadDataState.getActionState();

        if (!nowChanged) {
            if (loadDataState.isLoading()) {
                if (netFailedView != null) {
                    netFailedView.setVisibility(View.GONE);
                }
                if (emptyContentView != null) {
                    emptyContentView.setVisibility(View.GONE);
                }
            }
            // 无数据时发起加载
            else if (actionState == LoadDataState.ActionState.failed) {
                requestData(false);
            } else if (actionState == LoadDataState.ActionState.succeed) {
                requestData(false);
            } else if (actionState == LoadDataState.ActionState.normal) {
                requestData(false);
            }
        }

        if (action != LoadDataState.Action.normal) {
            if (action == LoadDataState.Action.load) {
                if (actionState == LoadDataState.ActionState.doing) {
                    if (netFailedView != null) {
                        netFailedView.setVisibility(View.GONE);
                    }
                    if (emptyContentView != null) {
                        emptyContentView.setVisibility(View.GONE);
                    }
                    if (isResumed) {
                        showLoading(-1, false, false);
                    }
                } else if (actionState == LoadDataState.ActionState.failed) {
                    if (isResumed) {
                        hideLoading();
                    }
                    if (netFailedView != null) {
                        netFailedView.setVisibility(View.VISIBLE);
                    }
                } else if (actionState == LoadDataState.ActionState.succeed) {
                    if (isResumed) {
                        hideLoading();
                    }
                    if (netFailedView != null) {
                        netFailedView.setVisibility(View.GONE);
                    }
                    // The empty view appears only when the finished load left the flag unset.
                    if (emptyContentView != null && !loadDataState.isLoading()) {
                        emptyContentView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (action == LoadDataState.Action.refresh) {
                // A refresh uses the swipe spinner, so any full-screen loading indicator is
                // hidden.
                hideLoading();
                if (actionState == LoadDataState.ActionState.doing) {
                    if(refreshLayout != null && !refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(true);
                    }
                } else if (actionState == LoadDataState.ActionState.failed) {
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (nowChanged && isResumed) {
                        ToastUtils.show(NewsletterRecommendActivity.this, "数据更新失败", Toast.LENGTH_SHORT);
                    }
                } else if (actionState == LoadDataState.ActionState.succeed) {
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    // When the refresh brought items, the success toast is shown instead of the
                    // empty view.
                    if (emptyContentView != null && !loadDataState.isLoading()) {
                        emptyContentView.setVisibility(View.VISIBLE);
                    }else if (nowChanged && isResumed) {
                        ToastUtils.show(NewsletterRecommendActivity.this, "数据更新成功", Toast.LENGTH_SHORT);
                    }
                }
            } else if (action == LoadDataState.Action.loadMore) {
                if (adapter != null) {
                    if (actionState == LoadDataState.ActionState.doing) {
                        adapter.showLoadMoreLoading();
                    } else if (actionState == LoadDataState.ActionState.failed) {
                        adapter.showLoadMoreFailed();
                    } else if (actionState == LoadDataState.ActionState.succeed) {

                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);
        // The flag is set before the replay so that the loading indicator shown during it is
        // allowed.
        isResumed = true;
        handleLoadState(loadDataState, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener and adapter so they no longer reference this activity's views.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.removeAllViews();
        recyclerView.setAdapter(null);
    }

    public void showNewsletters(ArrayList<Newsletter> newsletters) {
        // Every first page or refresh gets a new adapter, which resets its headers and load-more
        // state.
        createAdapter();
        if (newsletters != null && newsletters.size() > 0) {
            adapter.enableLoadMore(true, new ConvenientRecyclerAdapter.LoadMoreListener() {
                @Override
                public void onReachEnd() {
                    // Both the reach-end and the footer-click paths ask for the next page only
                    // while hasMore holds.
                    if (hasMore) {
                        requestData(false);
                    }
                }

                @Override
                public void onLoadMoreClick() {
                    if (hasMore) {
                        requestData(false);
                    }
                }
            });
            this.newsletters = newsletters;
            // Narrows the hasMore set from response.isLastPage. It stays true only when the page
            // holds exactly PAGE_SIZE items, so a shorter page ends load-more.
            hasMore = !hasMore || newsletters == null || newsletters.size() != NewsletterListTask.PAGE_SIZE ? false : true;
            adapter.replaceAll(this.newsletters, hasMore);

            // A replaced list always starts at its top.
            recyclerView.scrollToPosition(0);
        } else {
            // With no items, load-more is switched off and headers removed, so only the empty view
            // from handleLoadState remains.
            adapter.enableLoadMore(false, (ConvenientRecyclerAdapter.LoadMoreListener) null);
            adapter.removeHeaders();
            adapter.replaceAll((ArrayList) null, hasMore);
        }
    }

    private NewsletterListTask loadTask = null;
    private NetTask.NetTaskCallback<NewsletterResp> loadCallback = null;

    private void requestData(boolean refresh) {
        // Example: after page 1 the server reports next index 2, so the next non-refresh call
        // requests page 2 as loadMore. If page 1 failed, pageIndex is still 1 and a retry is a
        // plain load.
        int page = pageIndex;
        if (refresh) {
            page = 1;
        }

        LoadDataState.Action action = LoadDataState.Action.load;
        if (refresh) {
            action = LoadDataState.Action.refresh;
        } else if (pageIndex > 1) {
            action = LoadDataState.Action.loadMore;
        }
        // Replacing loadTask makes results from any earlier task fail the equals check in the
        // callback, so they are dropped.
        loadTask = new NewsletterListTask(category == null ? null : Integer.valueOf(category.getId()), bankIds, page, getLoadCallback());
        loadTask.setAction(action);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private NetTask.NetTaskCallback<NewsletterResp> getLoadCallback() {
        // One callback instance is created lazily and shared by every task. It tells tasks apart
        // only through the loadTask comparison.
        if (loadCallback == null) {
            loadCallback = new NetTask.NetTaskCallback<NewsletterResp>() {
                @Override
                public void onStart(NetTask task) {
                    if (task.equals(loadTask)) {
                        LoadDataState.Action action = task.getAction();
                        loadDataState.setState(action, LoadDataState.ActionState.doing, null);
                    }
                }

                @Override
                public void onSuccess(NetTask task, NewsletterResp response) {
                    if (task.equals(loadTask)) {
                        ArrayList<Newsletter> list = response.getNewsList();
                        if (task.getAction() == LoadDataState.Action.refresh) {
                            // A refresh restarts paging. If the response is the last page,
                            // pageIndex keeps the value 1, otherwise it takes the server's next
                            // index.
                            pageIndex = 1;
                        }
                        hasMore = !response.isLastPage();
                        if (hasMore) {
                            pageIndex = response.getNextPageIndex();
                        }

                        LoadDataState.Action action = task.getAction();
                        // A first load or refresh replaces the list and records whether it is
                        // non-empty. setState comes before showNewsletters, so the state handling
                        // runs before the new adapter exists.
                        if (action == LoadDataState.Action.load || action == LoadDataState.Action.refresh) {
                            loadDataState.setState(action, LoadDataState.ActionState.succeed,
                                    list != null && list.size() > 0 ? true : false);
                            showNewsletters(list);
                        } else {
                            // A load-more keeps the has-data flag once set. Only when it was unset
                            // does an empty or null page leave it unset.
                            boolean hasData = loadDataState.isLoading();
                            if (hasData == false) {
                                hasData = list != null && list.size() > 0 ? true : false;
                            }
                            loadDataState.setState(action, LoadDataState.ActionState.succeed, hasData);
                            adapter.appendAll(list, hasMore);
                        }
                    }
                }

                @Override
                public void onFailure(NetTask task, NewsletterResp response) {
                    if (task.equals(loadTask)) {
                        LoadDataState.Action action = task.getAction();
                        // A failure response and a transport error are recorded identically, as a
                        // failed action with no data flag.
                        loadDataState.setState(action, LoadDataState.ActionState.failed, null);
                    }
                }

                @Override
                public void onError(NetTask task) {
                    if (task.equals(loadTask)) {
                        LoadDataState.Action action = task.getAction();
                        loadDataState.setState(action, LoadDataState.ActionState.failed, null);
                    }
                }
            };
        }
        return loadCallback;
    }

    public static void startWithCategory(Context context, CategoryEntrance category) {
        Intent intent = new Intent(context, NewsletterRecommendActivity.class);
        if (category != null) {
            // The category travels as a Serializable extra and is read back with an instanceof
            // check in parseIntent.
            intent.putExtra(CATEGORY_EXTRA_KEY, category);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startWithBankIds(Context context, String bankIdsJsonString) {
        Intent intent = new Intent(context, NewsletterRecommendActivity.class);
        // An empty string is treated like no filter and is not put in the intent.
        if (!TextUtils.isEmpty(bankIdsJsonString)) {
            intent.putExtra(BANK_IDS_EXTRA_KEY, bankIdsJsonString);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
