/*
 * Shows a vertically scrolling, paged list of branches found by a search whose parameter and title
 * come from an optional label in the launching intent. refreshView sets the title and starts a
 * first load through retryLoad. loadData builds a BranchSearchTask, and one shared callback routes
 * its results either into a fresh list (showSearchResult) or into the list's tail (appendData).
 * Paging state lives in fields that each successful response updates: the next page index, the
 * start distance, the shop ids already shown and whether more pages exist. A scroll listener shows
 * or hides a go-to-top button.
 */
package com.melmevio.waka.page.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.location.LocationController;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.entities.json.branch.BranchSearchResp;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.SearchHeaderLabel;
import com.melmevio.waka.netimpl.search.BranchSearchTask;
import com.melmevio.waka.netimpl.search.BranchSearchTask.BranchSearchCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class BranchForLabelActivity extends BasicActivity {
    private static final String SEARCH_FILTER_KEY = "EXTRA_KEY_SEARCH_FILTER";

    private String pageTitle;

    private RecyclerView recyclerView = null;
    private View gotoTopView = null;
    private boolean gotoTopShown = false;
    /**
     * Zero until the scroll listener first sees the list scrolled about four screens deep; after
     * that it holds the last visible position at that moment and stays fixed.
     */
    private int scrollThreshold = 0;

    private boolean ishasMore = true;

    /**
     * Stays null when the intent carries no label.
     */
    private String searchParam = null;

    /**
     * The task whose callbacks are honoured; null means no request is in flight, which is what
     * allows a load-more to start.
     */
    private BranchSearchTask searchTask = null;
    private BranchSearchCallback searchCallback = null;
    private int nextPageIndex = 1;
    /**
     * The start distance and shop ids are sent with every request; shopIds is null whenever
     * startDistance is 0 or no branches were collected.
     */
    private double startDistance = 0;
    private ArrayList<Integer> shopIds;

    private BranchAdapter adapter;
    private ArrayList<Branch> branches;
    private LinearLayoutManager layoutManager;
    private View netFailedView;

    /**
     * The returned string labels the click; a retry click and any other id return the ignore
     * marker.
     */
    private AnalyticsClickListener analyticsClickHandler = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public Object handleClick(View widget, int viewId) {
            String flag = "AnalyticsIgnore";

            if (viewId == R.id.activity_filter_branch_back) {
                finishActivity();

                flag = "Back";
            } else if (viewId == R.id.activity_filter_branch_goto_top) {
                recyclerView.scrollToPosition(0);;

                flag = "GotoTop";
            } else if (viewId == R.id.activity_filter_branch_net_failed) {
                retryLoad();
            }

            return flag;
        }
    };

    @Override
    public String getPageName() {
        return "BranchForLabelAct";
    }

    @Override
    public String getPageTitle() {
        HashMap<String, Object> l_params = new HashMap<>();

        l_params.put("pageTitle", pageTitle);

        return AnalyticsUtils.buildTitle("优惠_列表页", l_params);
    }

    @Override
    protected void parseIntent() {
        super.parseIntent();

        // With no label, searchParam stays null and the default title is used.
        SearchHeaderLabel searchHeaderLabel = (SearchHeaderLabel) getIntent().getSerializableExtra(SEARCH_FILTER_KEY);
        if (searchHeaderLabel != null) {
            searchParam = searchHeaderLabel.getParam();
            pageTitle = searchHeaderLabel.getName();
        } else {
            pageTitle = "优惠";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_branch;
    }

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_filter_branch_recycler_view);
        netFailedView = findViewById(R.id.activity_filter_branch_net_failed);
        gotoTopView = findViewById(R.id.activity_filter_branch_goto_top);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.activity_filter_branch_back).setOnClickListener(analyticsClickHandler);
        findViewById(R.id.activity_filter_branch_goto_top).setOnClickListener(analyticsClickHandler);
        netFailedView.setOnClickListener(analyticsClickHandler);

        // The adapter is created here and is used by loadData and the callbacks, so this method
        // has to run before any load.
        adapter = new BranchAdapter(this, "BranchForLabelAct");
        adapter.setLoadMoreEnabled(true);

        gotoTopView.setOnClickListener(analyticsClickHandler);
        if (gotoTopShown) {
            gotoTopView.setVisibility(View.VISIBLE);
        }

        netFailedView.setOnClickListener(analyticsClickHandler);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastItemPosition = layoutManager.findLastVisibleItemPosition();

                // Once the threshold is known, the button simply follows whether the last visible
                // row has reached it.
                if (scrollThreshold > 0) {
                    if (lastItemPosition >= scrollThreshold && !gotoTopShown) {
                        gotoTopShown = true;
                        gotoTopView.setVisibility(View.VISIBLE);
                    } else if (lastItemPosition < scrollThreshold && gotoTopShown) {
                        gotoTopShown = false;
                        gotoTopView.setVisibility(View.GONE);
                    }
                } else {
                    // The pageSize > 0 guard avoids dividing by zero when only one row is visible.
                    // For example, with first 15 and last 20 visible, pageSize is 5 and 20 / 5 =
                    // 4, so 20 becomes the threshold. With first 10 and last 15, 15 / 5 = 3, so
                    // the button stays hidden.
                    int pageSize = lastItemPosition - layoutManager.findFirstVisibleItemPosition();
                    if (pageSize > 0 && lastItemPosition / pageSize >= 4) {
                        // Only record threshold at the first time.
                        scrollThreshold = lastItemPosition;

                        if (!gotoTopShown) {
                            gotoTopShown = true;
                            gotoTopView.setVisibility(View.VISIBLE);
                        }
                    } else if (gotoTopShown) {
                        gotoTopShown = false;
                        gotoTopView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void refreshView() {
        TextView textView = (TextView) findViewById(R.id.activity_filter_branch_title);
        textView.setText(pageTitle);
        retryLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Hides the list and restarts from page one; it is also what a click on the network-failure
     * view runs.
     */
    public void retryLoad() {
        recyclerView.setVisibility(View.GONE);

        loadData(true);
    }

    private void loadData(boolean isFirstLoad) {
        // A first load always replaces searchTask, so a superseded task's callbacks fail the
        // equals check and are dropped. A load-more starts only when no task is pending.
        if (isFirstLoad || (searchTask == null)) {
            if (isFirstLoad) {
                // Turns off load-more and resets the page index and start distance;
                // updateStartDistance(0) also clears shopIds, so page one is requested without
                // exclusions.
                adapter.setLoadMoreEnabled(false);

                nextPageIndex = 1;
                updateStartDistance(0);
            }

            searchTask = new BranchSearchTask(LocationController.getInstance(this).getLocation(), AccountManager.getAccount(this), null,
                    nextPageIndex, searchParam, startDistance, shopIds,
                    (isFirstLoad ? LoadDataState.Action.load : LoadDataState.Action.loadMore),
                    false, getSearchCallback());
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Created once and reused; every task gets the same instance, so each handler must compare the
     * task against searchTask.
     */
    public BranchSearchCallback getSearchCallback() {
        if (searchCallback == null) {
            searchCallback = new BranchSearchCallback() {
                @Override
                public void onSearchStart(BranchSearchTask task) {
                    if (task.equals(searchTask)) {
                        // A load-more shows the adapter's footer spinner; a first load hides both
                        // the list and the failure view and shows the full-page loading indicator.
                        if (searchTask.getAction() == LoadDataState.Action.loadMore) {
                            adapter.showLoadMoreLoading();
                        } else {
                            netFailedView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);

                            showLoading(-1, false, false);
                        }
                    }
                }

                @Override
                public void onSearchSuccess(BranchSearchTask task, BranchSearchResp data) {
                    if (task.equals(searchTask)) {
                        // The action is read before searchTask is cleared at the end of the
                        // handler.
                        final boolean isLoadMore = (searchTask.getAction() == LoadDataState.Action.loadMore);

                        if (!isLoadMore) {
                            hideLoading();
                        }

                        ArrayList<Branch> branches = data.getBranchs();
                        // Both branches below use the updated ishasMore, so the adapter learns at
                        // once whether another page exists.
                        ishasMore = !data.isLastPage();

                        if (isLoadMore) {
                            adapter.appendData(branches, ishasMore);
                        } else {
                            showSearchResult(branches, data.getDefaultBranchs());
                        }

                        nextPageIndex = data.getNextPageIndex();
                        // Runs after the data reaches the adapter, so any shop ids collected
                        // include the page just received.
                        if (data.needDealStartDistance()) {
                            updateStartDistance(data.getStartDistance());
                        }

                        // Clearing the task lets the next load-more request through.
                        searchTask = null;
                    }
                }

                @Override
                public void onSearchFailure(BranchSearchTask task, BranchSearchResp data) {
                    if (task.equals(searchTask)) {
                        final boolean isLoadMore = (searchTask.getAction() == LoadDataState.Action.loadMore);

                        // A failed load-more shows the adapter's failure footer, whose retry goes
                        // back to loadData(false). A failed first load shows the failure view
                        // instead.
                        if (isLoadMore) {
                            adapter.showLoadMoreFailed();
                        } else {
                            hideLoading();
                            netFailedView.setVisibility(View.VISIBLE);
                        }

                        searchTask = null;
                    }
                }

                @Override
                public void onSearchCancel(BranchSearchTask task) {
                    // A cancelled task is handled the same way as a failure.
                    if (task.equals(searchTask)) {
                        final boolean isLoadMore = (searchTask.getAction() == LoadDataState.Action.loadMore);

                        if (isLoadMore) {
                            adapter.showLoadMoreFailed();
                        } else {
                            hideLoading();
                            netFailedView.setVisibility(View.VISIBLE);
                        }

                        searchTask = null;
                    }
                }
            };
        }

        return searchCallback;
    }

    public void showSearchResult(ArrayList<Branch> list, ArrayList<Branch> defaultlabels) {
        // Clears old rows before either outcome, so an empty result leaves an empty list rather
        // than stale rows.
        adapter.clearData(false);

        boolean hasSearchResult = list != null && list.size() > 0;
        if(hasSearchResult){
            // Both listeners trigger a next-page load only while ishasMore is true, so scrolling
            // after the last page does nothing.
            adapter.setAdapterCallback(true,new NewsletterAdapter.AdapterCallback() {
                @Override
                public void onLoadMore() {
                    if (ishasMore ) {
                        loadData(false);
                    }
                }

                @Override
                public void onRetry() {
                    if (ishasMore ) {
                        loadData(false);
                    }
                }


            });

            adapter.setListLoadListener(true,new NewsletterAdapter.ListLoadListener() {
                @Override
                public void onLoadMore() {
                    if (ishasMore ) {
                        loadData(false);
                    }
                }
            });

            branches = list;
            adapter.setData(branches, ishasMore);

            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            // With no results, paging is switched off and the adapter callback is removed.
            ishasMore = false;
            adapter.setAdapterCallback(false, (NewsletterAdapter.AdapterCallback) null);
            adapter.setData(null,false);
        }
        // Runs in both cases, so the list becomes visible even when it is empty.
        recyclerView.scrollToPosition(0);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void updateStartDistance(double startDistance) {
        // Unchanged distances keep the current shopIds. Zero clears them. Any other value rebuilds
        // them from the Branch rows the adapter currently holds.
        if (this.startDistance != startDistance) {
            this.startDistance = startDistance;

            if (startDistance == 0) {
                shopIds = null;
            } else {
                // For example, changing from 0 to 1500 with three Branch rows loaded yields their
                // three shop ids. Rows of other types are skipped, and if no ids are collected the
                // list is set to null.
                shopIds = new ArrayList<Integer>();
                ArrayList<Object> data = null;
                if (adapter != null) {
                    data = adapter.getData();
                }

                for (Object item : data) {
                    if (item instanceof Branch) {
                        shopIds.add(((Branch) item).getShopId());
                    }
                }

                if (shopIds.size() == 0) {
                    shopIds = null;
                }
            }
        }
    }


    public void finishActivity() {
        finish();
    }

    /**
     * A null filter adds no extra, so the page opens with the default title and no search
     * parameter.
     */
    public static void start(Context context, SearchHeaderLabel filter) {
        Intent intent = new Intent(context, BranchForLabelActivity.class);

        if (filter != null) {
            intent.putExtra(SEARCH_FILTER_KEY, filter);
        }

        // Android requires a new task when an activity is started from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }
}
