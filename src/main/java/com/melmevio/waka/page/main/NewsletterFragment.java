/*
 * Shows a pull-to-refresh, paged list of newsletters, optionally limited to some banks and headed
 * by category entrances. Page loads run as NewsletterTask jobs whose shared callback records each
 * outcome in loadState, and its listener drives onLoadStateChanged to switch the loading dialog,
 * refresh spinner, failure and empty views and the adapter's load-more footer. The page to ask for
 * comes from how many rows the adapter holds, so a refresh restarts at page 1 and other loads ask
 * for the next page. onResume replays the current state without toasts and can start a load there,
 * while the resumed flag keeps dialogs and toasts away while the page is paused.
 */
package com.melmevio.waka.page.main;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.basicclass.BasicFragment;
import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.statusbar.StatusBarUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.newsletter.NewsletterEntranceResp;
import com.melmevio.waka.entities.json.newsletter.NewsletterResp;
import com.melmevio.waka.entities.model.newsletter.CategoryEntrance;
import com.melmevio.waka.entities.model.newsletter.Newsletter;
import com.melmevio.waka.netimpl.newsletter.NewsletterTask;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.view.newsletter.CategoryEntranceView;

import java.util.ArrayList;

public class NewsletterFragment extends BasicFragment
        implements View.OnClickListener, Reloadable {

    private RecyclerView recyclerView = null;
    private View gotoTopView = null;
    /**
     * Kept in the fragment rather than the view, so initViews can restore the go-to-top button's
     * visibility when the view is rebuilt.
     */
    private boolean gotoTopShown = false;
    /**
     * Item position at which the go-to-top button appears; it stays 0 until the scroll listener
     * learns it from the first scroll that reaches about four screens down.
     */
    private int gotoTopThreshold = 0;
    private View netFailedView;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager = null;

    private ArrayList<Newsletter> newsletters = null;
    /**
     * From newInstance: only these banks' news (null: all), and whether page 1 brings the category
     * entrances. The main tab's fragment has no arguments: all banks, with entrances.
     */
    private String bankIds = null;
    private boolean showEntrance = true;
    /**
     * True while the last page received was full, so another page may follow; both load-more
     * triggers check it.
     */
    private boolean hasMore = true;

    /**
     * Created in onCreate and replaced by showNewsletters on each first-page result; it outlives
     * the view, and initViews attaches it to each new one.
     */
    private NewsletterAdapter adapter = null;
    /**
     * True between onResume and onPause; loading dialogs and toasts are only shown while it holds.
     */
    private boolean resumed = false;

    /**
     * The task callback records outcomes here through setState; this listener forwards the changes
     * to onLoadStateChanged.
     */
    private LoadDataState loadState = new LoadDataState(
            new LoadDataState.OnStateChangedListener() {
                @Override
                public void onStateChanged(LoadDataState state) {
                    // Live changes pass true so that refresh results may toast; onResume passes
                    // false when it replays the state.
                    onLoadStateChanged(state, true);
                }
            }
    );


    private void initViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.fragment_newsletter_recycler_view);
        gotoTopView = root.findViewById(R.id.fragment_newsletter_goto_top);
        gotoTopView.setOnClickListener(this);
        // The fragment can outlive its view, so the button's earlier state is put back here.
        if(gotoTopShown) {
            gotoTopView.setVisibility(View.VISIBLE);
        }
        netFailedView = root.findViewById(R.id.fragment_newsletter_net_failed);
        netFailedView.setOnClickListener(this);
        emptyView = root.findViewById(R.id.fragment_newsletter_empty_content);
        emptyView.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.fragment_newsletter_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull asks for page 1 as a refresh action, and a successful result replaces the
                // whole list.
                loadNewsletters(true);
            }
        });
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            // Once a threshold is known, the button just follows whether the last visible item has
            // reached it.
            if(gotoTopThreshold > 0) {
                if(lastVisiblePosition >= gotoTopThreshold &&
                        !gotoTopShown) {
                    gotoTopShown = true;
                    gotoTopView.setVisibility(View.VISIBLE);
                } else if(lastVisiblePosition < gotoTopThreshold &&
                        gotoTopShown) {
                    gotoTopShown = false;
                    gotoTopView.setVisibility(View.GONE);
                }
            } else {
                // Visible span in items; dividing the last visible position by it estimates how
                // many screens down the list is, e.g. first 40 and last 50 give 50 / 10 = 5, which
                // reaches 4 and fixes the threshold at 50. A span of 0 skips the division.
                int pagePositions = lastVisiblePosition - layoutManager.findFirstVisibleItemPosition();
                if(pagePositions > 0 &&
                        lastVisiblePosition / pagePositions >= 4) {
                    // Learned once; later scrolls compare against this fixed position instead of
                    // estimating again.
                    gotoTopThreshold = lastVisiblePosition;
                    if(!gotoTopShown) {
                        gotoTopShown = true;
                        gotoTopView.setVisibility(View.VISIBLE);
                    }
                } else if(gotoTopShown) {
                    gotoTopShown = false;
                    gotoTopView.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * The most recent task; callbacks from any other task are ignored, so a newer load supersedes
     * older ones still running.
     */
    private NewsletterTask loadTask = null;
    private NewsletterTask.NewsletterCallback loadCallback = null;

    /**
     * Maps the current action and its stage onto the views: full-page loads use the activity's
     * dialog and the failure and empty views, refreshes use the pull spinner, and load-more uses
     * the adapter footer.
     */
    private void onLoadStateChanged(LoadDataState state,
                                    boolean showController) {
        if(refreshLayout != null) {
            refreshLayout.setEnabled(state.isLoading());
        }

        LoadDataState.Action action = state.getAction();
        LoadDataState.ActionState actionState = state.getActionState();

        // Replay from onResume: when nothing is loading and the state is failed, succeeded or
        // normal, a load starts at the page the adapter's row count points to.
        if(!showController) {
            if(state.isLoading()) {
                if (netFailedView != null) {
                    netFailedView.setVisibility(View.GONE);
                }
                if(emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            } else if(actionState == LoadDataState.ActionState.failed) {
                loadNewsletters(false);
            } else if(actionState == LoadDataState.ActionState.succeed) {
                loadNewsletters(false);
            } else if(actionState == LoadDataState.ActionState.normal) {
                loadNewsletters(false);
            }
        }

        BasicActivity basicActivity = (BasicActivity) getActivity();

        if (action == LoadDataState.Action.normal) {
        } else if (action == LoadDataState.Action.load) {
            if (actionState == LoadDataState.ActionState.doing) {
                if (netFailedView != null) {
                    netFailedView.setVisibility(View.GONE);
                }
                if(emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                // The dialog belongs to the activity, so it is only shown while this fragment is
                // resumed.
                if (basicActivity != null && resumed) {
                    basicActivity.showLoadingDialog(-1, false, false);
                }
            } else if (actionState == LoadDataState.ActionState.failed) {
                if (basicActivity != null && resumed) {
                    basicActivity.dismissLoadingDialog();
                }
                if (netFailedView != null) {
                    netFailedView.setVisibility(View.VISIBLE);
                }
            } else if (actionState == LoadDataState.ActionState.succeed) {
                if (basicActivity != null && resumed) {
                    basicActivity.dismissLoadingDialog();
                }
                if (netFailedView != null) {
                    netFailedView.setVisibility(View.GONE);
                }
                if(emptyView != null && !state.isLoading()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else if (action == LoadDataState.Action.refresh) {
            // A refresh uses the pull spinner instead of the dialog, so any dialog left from an
            // earlier load is closed first.
            if (basicActivity != null) {
                basicActivity.dismissLoadingDialog();
            }
            if (actionState == LoadDataState.ActionState.doing) {
                if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                }
            } else if(actionState == LoadDataState.ActionState.failed) {
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Toasts only for live state changes, not when onResume replays the state.
                if(showController) {
                    if(basicActivity != null && resumed) {
                        ToastUtils.showToast(basicActivity, "数据更新失败",
                                Toast.LENGTH_SHORT);
                    }
                }
            } else if(actionState == LoadDataState.ActionState.succeed) {
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                if (emptyView != null && !state.isLoading()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else if (showController) {
                    if (basicActivity != null && resumed) {
                        ToastUtils.showToast(basicActivity, "数据更新成功",
                                Toast.LENGTH_SHORT);
                    }
                }
            }
        } else if(action == LoadDataState.Action.loadMore) {
            // Load-more progress and failure show in the adapter's footer rather than in full-page
            // views; success needs nothing here because onSuccess appends the rows itself.
            if(adapter != null) {
                if(actionState == LoadDataState.ActionState.doing) {
                    adapter.showLoadMoreLoading();
                } else if(actionState == LoadDataState.ActionState.failed) {
                    adapter.showLoadMoreFailed();
                } else if(actionState == LoadDataState.ActionState.succeed) {
                }
            }
        }
    }

    private void loadNewsletters(boolean refresh) {
        int pageIndex = 1;
        if(!refresh) {
            // Pages are 1-based and follow from the rows held: with 0 rows this is page 1, with 2
            // * PAGE_SIZE rows it is page 3.
            pageIndex = adapter.getDataItemCount() / NewsletterTask.PAGE_SIZE + 1;
        }
        // The action tells the state handler which views to use: page 1 without a refresh is a
        // full-page load, and any later page is load-more.
        LoadDataState.Action action = LoadDataState.Action.load;
        if(refresh) {
            action = LoadDataState.Action.refresh;
        } else if(pageIndex > 1) {
            action = LoadDataState.Action.loadMore;
        }
        loadTask = new NewsletterTask(pageIndex,
                null,
                showEntrance,
                action,
                getLoadCallback());
        // bankIds is null when the fragment was created without arguments, which leaves the bank
        // filter unset.
        loadTask.setBankIds(bankIds);
        // Runs on the shared thread pool, so this load does not wait behind other AsyncTasks
        // queued on the serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private NewsletterTask.NewsletterCallback getLoadCallback() {
        // One callback object is reused by every task; the tasks are told apart by comparing each
        // one with loadTask.
        if(loadCallback == null) {
            loadCallback = new NewsletterTask.NewsletterCallback() {
                @Override
                public void onStart(NewsletterTask task) {
                    if (task.equals(loadTask)) {
                        LoadDataState.Action action = task.getLoadAction();
                        loadState.setState(action,
                                LoadDataState.ActionState.doing, null);
                    }
                }

                @Override
                public void onSuccess(NewsletterTask task, NewsletterResp resp,
                                      NewsletterEntranceResp entranceResp) {
                    if (task.equals(loadTask)) {
                        ArrayList<Newsletter> list = resp.getNewsList();
                        // A full page means more may follow; a short or null page ends paging.
                        hasMore = list != null && list.size() == NewsletterTask.PAGE_SIZE;

                        LoadDataState.Action action = task.getLoadAction();
                        // Page-1 results rebuild the list together with the entrances; later pages
                        // are appended after the existing rows.
                        if(action == LoadDataState.Action.load ||
                                action == LoadDataState.Action.refresh) {
                            loadState.setState(action,
                                    LoadDataState.ActionState.succeed,
                                    list != null && list.size() > 0);
                            showNewsletters(list, entranceResp == null ? null : entranceResp.getNewsCategoryList());
                        } else {
                            boolean notEmpty = loadState.isLoading();
                            if(!notEmpty) {
                                notEmpty = list != null && list.size() > 0;
                            }
                            loadState.setState(action,
                                    LoadDataState.ActionState.succeed,
                                    notEmpty);
                            adapter.appendAll(list, hasMore);
                        }
                    }
                }

                @Override
                public void onFailure(NewsletterTask task) {
                    if (task.equals(loadTask)) {
                        LoadDataState.Action action = task.getLoadAction();
                        loadState.setState(action,
                                LoadDataState.ActionState.failed, null);
                    }
                }

                @Override
                public void onCancel(NewsletterTask task) {
                    // A cancelled task is reported as failed, so the failure view or footer can
                    // offer a retry.
                    if (task.equals(loadTask)) {
                        LoadDataState.Action action = task.getLoadAction();
                        loadState.setState(action,
                                LoadDataState.ActionState.failed, null);
                    }
                }
            };
        }
        return loadCallback;
    }

    public void showNewsletters(ArrayList<Newsletter> newsletterList,
                                ArrayList<CategoryEntrance> entranceList) {
        // A new adapter for each first-page result drops the old rows, header and footer state,
        // and it takes the old adapter's place in the recycler view.
        adapter = new NewsletterAdapter((BasicActivity) getActivity(), true);
        if(recyclerView != null) {
            recyclerView.removeAllViews();
            recyclerView.setAdapter(adapter);
        }

        if(newsletterList != null && newsletterList.size() > 0) {
            // 设置adapter两个接口：
            // 一个是点击重试时的action，一个是滚动到底端时继续加载更多的action
            adapter.enableLoadMore(true, new ConvenientRecyclerAdapter.LoadMoreListener() {
                @Override
                public void onLoadMoreClick() {
                    // Both the footer retry click and reaching the end load the next page only
                    // while hasMore holds.
                    if (hasMore) {
                        loadNewsletters(false);
                    }
                }

                @Override
                public void onReachEnd() {
                    if (hasMore) {
                        loadNewsletters(false);
                    }
                }
            });
            // 置入newsletter数据
            newsletters = newsletterList;
            hasMore = newsletterList != null &&
                    newsletterList.size() == NewsletterTask.PAGE_SIZE;

            // 设置entrance类目
            if(entranceList != null && entranceList.size() > 2) {
                CategoryEntranceView entranceView = new CategoryEntranceView(getActivity())
                        .setEntrances(entranceList);
                adapter.addHeader(entranceView, true);
            } else {
                adapter.removeHeaders();
            }
            // 将newsletter list放到recycler view中
            adapter.replaceAll(newsletters, hasMore);
            // After a first-page result the list starts again from the top.
            recyclerView.scrollToPosition(0);
        } else {
            // Empty result: no footer, no header and no rows.
            adapter.enableLoadMore(false, null);
            adapter.removeHeaders();
            adapter.replaceAll((ArrayList<Newsletter>)null, hasMore);
        }
    }

    @Override
    public void onReload() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The failure and empty views both retry with a non-refresh load, which asks for page 1
        // while the adapter is empty.
        if(id == R.id.fragment_newsletter_goto_top) {
            recyclerView.scrollToPosition(0);
        } else if(id == R.id.fragment_newsletter_net_failed ||
                id == R.id.fragment_newsletter_empty_content) {
            loadNewsletters(false);
        }
    }

    /**
     * The arguments are read back in onCreate, where the id list is joined into a comma-separated
     * string.
     */
    public static NewsletterFragment newInstance(ArrayList<Integer> bankIds, boolean showEntrance) {
        NewsletterFragment fragment = new NewsletterFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("bankIds", bankIds);
        args.putBoolean("showEntrance", showEntrance);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host asks first on back; this page has nothing of its own to close.
     */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<Integer> ids = args.getIntegerArrayList("bankIds");
            // For example, the ids [3, 7] become "3,7".
            bankIds = ids == null ? null : TextUtils.join(",", ids);
            showEntrance = args.getBoolean("showEntrance");
        }

        // The adapter is made before any view exists, because initViews attaches it.
        if(adapter == null) {
            adapter = new NewsletterAdapter((BasicActivity) getActivity(), true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_newsletter,
                container, false);
        initViews(layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view's hooks are released; the adapter and state stay in fields so initViews
        // can attach them to a new view.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.removeAllViews();
        recyclerView.setAdapter(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the page comes to the front, the status bar is set to black.
        StatusBarUtil.setStatusBarColor(getActivity(), Color.BLACK);
        resumed = true;
        // Replays the current state with showController false, bringing the views up to date
        // without toasts; this can also start a load.
        onLoadStateChanged(loadState, false);
    }

}
