/*
 * Loads nearby branches through a background search and swaps its children between a loading row,
 * a failure row, an empty placeholder and up to four branch rows. loadBranches starts a
 * BranchSearchTask whose callback holds this view only weakly and reports start, success, failure
 * and cancel back into it. searchTask doubles as an in-flight flag: it is set when a search starts
 * and cleared by every terminal callback, so at most one search runs at a time. Tapping the
 * failure row calls loadBranches again.
 */
package com.melmevio.waka.view.signle;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.location.LocationController;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.json.branch.BranchSearchResp;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.netimpl.search.BranchSearchTask;
import com.melmevio.waka.netimpl.search.BranchSearchTask.BranchSearchCallback;
import com.melmevio.waka.page.branch.BranchAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CateBranchView extends LinearLayout {
    private static final String FAILED = "failed";
    /**
     * Any click routed here retries the load and is never reported; within this view only the
     * failure row uses this listener.
     */
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(null, null) {
        @Override
        public String getEventName(View view, int viewId) {
            loadBranches();
            return "AnalyticsIgnore";
        }
    };
    /**
     * Non-null while a search is running; cleared in onSearchSuccess, onSearchFailure and
     * onSearchCancel, but not in onSearchStart.
     */
    private BranchSearchTask searchTask = null;
    private BranchTaskCallback taskCallback = null;
    /**
     * Created on the first non-empty result and reused afterwards. The page name it captures is
     * whatever setPageInfo had set by then.
     */
    private BranchAdapter adapter;

    public CateBranchView(Context context) {
        super(context);
    }

    public CateBranchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CateBranchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CateBranchView setPageInfo(String pageName, String baseBlock) {
        clickListener.setPageInfo(pageName, baseBlock == null ? "CateBranchView" : baseBlock + "CateBranchView");
        return this;
    }

    /**
     * Does nothing while a search is in flight. The view never calls this on its own, so the owner
     * must call it to get any content. THREAD_POOL_EXECUTOR lets the task run alongside other
     * AsyncTasks instead of queuing on the default serial executor.
     */
    public void loadBranches() {
        if(searchTask == null) {
            searchTask = new BranchSearchTask(LocationController.getInstance(getContext()).getLocation(),
                    AccountManager.getAccount(getContext()),
                    null, 1,
                    "{\"firstCategoryIds\":[1],\"order\":7}", 0.0D, null, LoadDataState.Action.load, getTaskCallback());
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Lazily creates one callback and reuses it for every search.
     */
    private BranchTaskCallback getTaskCallback() {
        if(taskCallback == null) {
            taskCallback = new BranchTaskCallback(this);
        }
        return taskCallback;
    }

    /**
     * Static with a WeakReference, so a running task does not keep the view alive. Once the view
     * has been collected, each callback drops its result.
     */
    private static class BranchTaskCallback implements BranchSearchCallback {
        private WeakReference<CateBranchView> viewRef;

        public BranchTaskCallback(CateBranchView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onSearchStart(BranchSearchTask task) {
            final CateBranchView view = viewRef.get();
            if(view != null) {
                view.showLoading();
            }
        }

        @Override
        public void onSearchSuccess(BranchSearchTask task, BranchSearchResp response) {
            final CateBranchView view = viewRef.get();
            if(view != null) {
                // Cleared before the results are drawn so that the next loadBranches call starts a
                // new search.
                view.searchTask = null;
                view.showBranches(response.getBranchs());
            }
        }

        @Override
        public void onSearchFailure(BranchSearchTask task, BranchSearchResp response) {
            final CateBranchView view = viewRef.get();
            if(view != null) {
                view.searchTask = null;
                view.showFailed();
            }
        }

        @Override
        public void onSearchCancel(BranchSearchTask task) {
            final CateBranchView view = viewRef.get();
            if(view != null) {
                // A cancelled search shows the same retry row as a failure.
                view.searchTask = null;
                view.showFailed();
            }
        }
    }

    /**
     * Replaces all children with the shared load-more row: 50 dp padding top and bottom, icon
     * hidden, progress bar and loading text shown. Exceptions are printed and swallowed; since
     * removeAllViews already ran, the view can be left empty.
     */
    private void showLoading() {
        try {
            removeAllViews();
            final View view = inflate(getContext(), R.layout.base_adapter_load_more, null);
            final int padding = DensityUtil.dpToPx(getContext(), 50);
            view.setPadding(0, padding, 0, padding);
            view.findViewById(R.id.item_load_more_icon).setVisibility(GONE);
            view.findViewById(R.id.item_load_more_bar).setVisibility(VISIBLE);
            ((TextView) view.findViewById(R.id.item_load_more_text)).setText("正在加载附近餐厅...");
            view.findViewById(R.id.item_load_more_text).setVisibility(VISIBLE);
            addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showFailed() {
        try {
            removeAllViews();
            // Inflated with a null parent and added with full-width, wrap-content params. A tap
            // goes to clickListener, which calls loadBranches.
            final View view = inflate(getContext(), R.layout.layout_load_failed, null);
            view.setOnClickListener(clickListener);
            view.setTag(R.id.view_bind_data_tag, FAILED);
            addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showBranches(ArrayList<Branch> branches) {
        try {
            removeAllViews();
            // A null or empty list inflates the empty-content layout directly into this view.
            if(branches == null || branches.size() == 0) {
                inflate(getContext(), R.layout.view_empty_content, this);
            } else {
                if(adapter == null) {
                    adapter = new BranchAdapter(getContext(), clickListener.getPageName());
                }
                adapter.setData(branches, false);
                // The adapter creates and binds holders outside any RecyclerView, one per item,
                // capped at four. Each row after the first gets a 10 dp top margin, so 7 branches
                // give 4 rows with margins 0, 10, 10 and 10 dp.
                final int count = Math.min(adapter.getDataCount(), 4);
                for(int i = 0; i < count; i++) {
                    final BranchAdapter.BranchViewHolder holder = adapter.createItemHolder(this, adapter.getDataItemType(i));
                    adapter.bindHolder(holder, i);
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if(i > 0) {
                        params.topMargin = DensityUtil.dpToPx(getContext(), 10);
                    }
                    addView(holder.itemView, params);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
