/*
 * Base RecyclerView adapter that places header and footer views around the rows a subclass
 * supplies through getDataItemCount, getDataItemType, createDataViewHolder and bindDataViewHolder.
 * getItemCount and getItemViewType use headerCount and footerCount to sort each position into one
 * of the three parts. onCreateViewHolder turns a negative type back into its stored view.
 * onBindViewHolder sends data rows to the subclass and every other row to the holder's
 * updateLoadMoreView, which lets the load-more footer start a load when it is bound. The insert
 * and remove methods only notify and adjust the load-more view, so the subclass must change its
 * data before calling them.
 */
package com.melmevio.waka.basicclass.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Rows run headers, then data, then footers. When loading more is enabled, the load-more view is
 * one of the footers. View types: each header or footer view has its own negative type (-1 for the
 * first such view the adapter met, -2 for the next ...), so a holder made for it is never given to
 * another row when headers come and go; data types are the subclass's own, 0 or more.
 */
public abstract class ConvenientRecyclerAdapter<VH extends ConvenientRecyclerAdapter.BaseViewHolder> extends RecyclerView.Adapter {

    private static final String TAG = "ConvenientRecyclerAdapter";

    /**
     * onLoadMoreClick runs on a tap on the load-more view and when that view's callback approves a
     * load on bind. onReachEnd runs from the scroll listener when scrolling stops with the last
     * row visible and more data is expected.
     */
    public interface LoadMoreListener {
        void onLoadMoreClick();

        void onReachEnd();
    }

    private Context context = null;

    private ArrayList<View> headerViews = null;

    private ArrayList<View> footerViews = null;

    /**
     * Made on the first enableLoadMore(true) and kept when load more is disabled, so enabling
     * again reuses the same view and its callbacks.
     */
    private PullToLoadMoreView loadMoreView = null;

    /**
     * Mirrors headerViews.size() and is reset with every change; footerCount does the same for
     * footerViews.
     */
    private int headerCount = 0;

    private int footerCount = 0;

    /**
     * Changed only through setHasMore, which also passes the value on to the load-more view.
     */
    private boolean hasMoreData = true;

    private boolean loadMoreEnabled = false;

    private RecyclerView recyclerView = null;

    /**
     * The data count at the last refreshData or canLoadMore check, used as the baseline that
     * canLoadMore compares against.
     */
    private int lastCount = 0;

    private LoadMoreListener loadMoreListener = null;

    /**
     * Built once by addScrollListener and reused; it is added on attach or enable and removed on
     * detach or disable.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Grows only: removeHeaders, a reset in addFooter and clearAllViews never remove entries, so a
     * view added again gets back its earlier type.
     */
    private ArrayList<View> typedViews = new ArrayList<View>();

    public ConvenientRecyclerAdapter(Context context) {
        this.context = context;
        headerViews = new ArrayList<View>();
        footerViews = new ArrayList<View>();
    }

    /**
     * Each call adds the same listener instance to the given RecyclerView.
     */
    private void addScrollListener(RecyclerView recyclerView) {
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                // Updated on every scroll and read when the state becomes idle; it starts at 0.
                int lastVisiblePosition = 0;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    super.onScrollStateChanged(recyclerView, newState);

                    // getItemCount includes headers and footers, so with 8 rows the listener fires
                    // only once row 7 (usually a footer) is the last visible one: 7 + 1 == 8.
                    if (hasMoreData && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == getItemCount()) {
                        if (loadMoreListener != null)
                            loadMoreListener.onReachEnd();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    super.onScrolled(recyclerView, dx, dy);
                    // A LinearLayoutManager gives its last visible row; a staggered grid, the
                    // last of its columns' last visible rows.
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (manager instanceof StaggeredGridLayoutManager) {
                        int last = -1;
                        for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                            last = Math.max(last, position);
                        }
                        lastVisiblePosition = last;
                    } else {
                        // Every other manager is cast to LinearLayoutManager, which also covers
                        // GridLayoutManager; the layout manager must be one of these kinds.
                        lastVisiblePosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    }

                }

            };

        }

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * The first new view gets index 0 and type -1, the next new view gets -2, and asking again
     * about the first view returns -1 again.
     */
    private int typeOf(View headerOrFooter) {
        int index = typedViews.indexOf(headerOrFooter);
        if (index < 0) {
            typedViews.add(headerOrFooter);
            index = typedViews.size() - 1;
        }
        return -1 - index;
    }

    /**
     * The result is negative for header rows and past the data for footer rows; callers check it
     * with isInDataRange.
     */
    private int toDataPosition(int adapterPosition) {
        return adapterPosition - headerCount;
    }

    /**
     * With 2 headers and 5 items, positions 2 to 6 are data rows, and 0, 1 and 7 are not.
     */
    private boolean isInDataRange(int adapterPosition) {
        int dataPosition = adapterPosition - headerCount;
        return dataPosition >= 0 && dataPosition < getDataItemCount();
    }

    public Context getContext() {
        return this.context;
    }

    public abstract VH createViewHolderForView(View view);

    public VH createHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType: a negative type is a header's or footer's view.
        View view = viewType < 0 ? typedViews.get(-1 - viewType) : null;

        return view != null
                ? createViewHolderForView(view)
                : createDataViewHolder(parent, viewType);
    }

    /**
     * position goes straight to notifyItemRemoved, so it is an adapter position that already
     * includes the header offset.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
        if (getDataItemCount() == 0 && loadMoreView != null) {
            updateLoadMoreView(View.INVISIBLE);
        }
    }

    /**
     * Same rules as removeItem: positions include the header offset, and the load-more view is
     * hidden once no data is left.
     */
    public void removeItemRange(int fromPosition, int itemCount) {
        notifyItemRangeRemoved(fromPosition, itemCount);
        if (getDataItemCount() == 0 && loadMoreView != null) {
            updateLoadMoreView(View.INVISIBLE);
        }
    }

    /**
     * 添加一堆新的元素
     *
     * @param fromPosition
     * @param itemCount
     * @param hasMore      是否还有更多数据
     */
    public void insertItemRange(int fromPosition, int itemCount, boolean hasMore) {
        // The flag is set before notifying so the footer's text is already right when the rows are
        // bound again.
        setHasMore(hasMore);

        notifyItemRangeInserted(fromPosition, itemCount);
        // This shows the view whenever it is not visible, even when itemCount is 0. lastCount is
        // left alone, so the next bind of the load-more row sees the larger count and asks for
        // another load: 10 then 20 gives true.
        if (loadMoreView != null && loadMoreView.getVisibility() != View.VISIBLE) {
            updateLoadMoreView(View.VISIBLE);
        }
    }

    public void insertItem(int position, boolean hasMore) {
        setHasMore(hasMore);

        notifyItemInserted(position);
        // The view is shown only when this insert took the count from 0 to 1.
        if (getDataItemCount() == 1 && loadMoreView != null) {
            updateLoadMoreView(View.VISIBLE);
        }
    }

    /**
     * With reset, the load-more view (when enabled) is put back first, so the new footer follows
     * it. There is no notify here; the caller must refresh before the change shows.
     */
    public synchronized void addFooter(View view, boolean reset) {
        if (reset) {

            footerViews.clear();

            if (loadMoreEnabled)
                footerViews.add(loadMoreView);
        }

        // Footers fill the parent in both directions, while headers take their own height.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        footerViews.add(view);
        footerCount = footerViews.size();

    }

    /**
     * Header and footer rows also reach updateLoadMoreView, which does work only when the holder's
     * view is the load-more view.
     */
    public void bindViewHolder(VH holder, int position) {
        int dataPosition = toDataPosition(position);
        if (isInDataRange(position))
            bindDataViewHolder(holder, dataPosition);
        else
            holder.updateLoadMoreView(recyclerView);
    }

    /**
     * A null visibility means the value comes from the data: VISIBLE when there is at least one
     * data row, otherwise INVISIBLE. The value goes through setVisibility, so the view also
     * records it.
     */
    public void updateLoadMoreView(Integer visibility) {
        if (loadMoreView != null) {
            if (visibility != null) {
                loadMoreView.setVisibility(visibility);
            } else {
                boolean hasItem = hasDataItems();
                loadMoreView.setVisibility(hasItem ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * This has no effect until enableLoadMore(true) has made the view, and the value is not stored
     * for later.
     */
    public void setLoadWhenBind(boolean loadWhenBind) {
        if (loadMoreView != null) {
            loadMoreView.setLoadWhenBindToRecycleView(loadWhenBind);
        }
    }

    /**
     * A call with the current flag returns at once and keeps the old listener, so l is ignored.
     * Neither branch notifies RecyclerView.
     */
    public synchronized void enableLoadMore(boolean enable, final LoadMoreListener l) {
        if (loadMoreEnabled == enable)
            return;
        loadMoreEnabled = enable;
        loadMoreListener = l;

        if (enable) {
            if (loadMoreView == null) {
                loadMoreView = new PullToLoadMoreView(this.context);
                // The view starts hidden and is shown by the insert and refresh methods once data
                // exists.
                loadMoreView.setVisibility(View.INVISIBLE);

                loadMoreView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // A tap asks for a load whatever hasMoreData is.
                loadMoreView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMoreClick();
                        }

                    }
                });

                loadMoreView.setCallback(new PullToLoadMoreView.LoadMoreCallback() {
                    @Override
                    public void onLoadMore() {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMoreClick();
                        }
                    }

                    @Override
                    public boolean canLoadMore() {
                        // Each call stores the current count. The result is true only when the
                        // count grew since the last check or refresh: 10 then 20 gives true, 10
                        // then 10 gives false.
                        int old = lastCount;
                        lastCount = getDataCount();
                        return lastCount > old;
                    }
                });
            }

            // The load-more view is added after any footers already present.
            footerViews.add(loadMoreView);
            footerCount = footerViews.size();
            if (recyclerView != null) {
                addScrollListener(recyclerView);
            }
        } else {
            // Only the footer entry is removed; the view object is kept for the next enable.
            footerViews.remove(loadMoreView);
            footerCount = footerViews.size();
            if (recyclerView != null && scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
        }
    }

    public abstract VH createDataViewHolder(ViewGroup parent,
                                            int viewType);

    /**
     * There is no notify here, and the headers' entries stay in typedViews.
     */
    public void removeHeaders() {
        headerViews.clear();
        headerCount = 0;
    }

    public abstract int getDataItemType(int dataPosition);

    /**
     * With reset false, the new header goes after the existing ones; the caller must notify before
     * it shows.
     */
    public void addHeader(View header, boolean reset) {

        if (reset) {
            headerViews.clear();
        }

        header.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerViews.add(header);
        headerCount = headerViews.size();
    }

    public abstract void bindDataViewHolder(VH holder, int position);

    public void refreshData(boolean hasMore) {
        // Storing the count before rebinding makes canLoadMore return false at the bind that
        // follows, so a refresh does not itself start a load.
        lastCount = getDataCount();

        setHasMore(hasMore);

        notifyDataSetChanged();

        // This runs after notifying, so the view's visibility comes from the new data count.
        refreshLoadMoreView();
    }

    public void showLoadMoreFailed() {
        if (loadMoreView != null) {
            loadMoreView.showLoadFailed();
        }
    }

    public void showLoadMoreLoading() {
        if (loadMoreView != null) {
            loadMoreView.showLoading();
        }
    }

    public void refreshLoadMoreView() {
        updateLoadMoreView(null);
    }

    public void refreshAll() {
        notifyDataSetChanged();
        refreshLoadMoreView();
    }

    /**
     * The value is passed to the view only when the adapter's flag actually changes.
     */
    private void setHasMore(boolean hasMore) {
        if (hasMoreData != hasMore) {
            hasMoreData = hasMore;

            if (loadMoreView != null) {
                loadMoreView.setHasMore(hasMore);
            }
        }
    }

    public boolean hasDataItems() {
        return getDataItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 5 data items and 1 footer give 8 rows.
        return getDataItemCount() + headerCount + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers, 1 footer and 5 data items (8 rows), row 7 is the footer and row 3 gets
        // the data type of item 1.
        int viewType;
        if (position < headerCount) {
            viewType = typeOf(headerViews.get(position));
        } else if (position >= (getItemCount() - footerCount)) {
            // The footer index is counted from the first footer row: with 8 rows and 1 footer, row
            // 7 gives footer 0.
            viewType = typeOf(footerViews.get(position - (getItemCount() - footerCount)));
        } else {
            viewType = getDataItemType(toDataPosition(position));
        }
        return viewType;
    }

    public int getDataCount() {
        return getDataItemCount();
    }

    public abstract int getDataItemCount();

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);

        // Kept so that enableLoadMore can attach the scroll listener later and binding can pass it
        // to holders.
        this.recyclerView = recyclerView;

        // When load more is not enabled yet, enableLoadMore adds the listener instead.
        if (loadMoreEnabled)
            addScrollListener(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every holder comes from createHolder, which returns VH, so this cast holds.
        bindViewHolder((VH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {

        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        // The field is already null by now, so the parameter is used to remove the listener.
        if (scrollListener != null)
            recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * The load-more view is removed from the footers as well, but loadMoreEnabled keeps its value.
     */
    public void clearAllViews() {
        headerViews.clear();
        headerCount = 0;

        footerViews.clear();
        footerCount = 0;

        refreshAll();
    }

    /**
     * Base for all holders of this adapter. updateLoadMoreView acts only when the holder wraps the
     * load-more view.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void updateLoadMoreView(RecyclerView recyclerView) {
            if (itemView instanceof PullToLoadMoreView) {
                if (recyclerView != null) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

                    // Only a LinearLayoutManager, or a subclass of it, gets the visibility check;
                    // for other managers the code goes straight to loadMore.
                    if (manager != null && manager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;

                        // When row 0 is fully visible and no more data is expected, the footer is
                        // hidden with setSuperVisibility, which leaves the recorded visibility
                        // unchanged so it can be restored later.
                        if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && !((PullToLoadMoreView) itemView).isHasMore()) {
                            ((PullToLoadMoreView) itemView).setSuperVisibility(View.INVISIBLE);
                        } else {
                            // Otherwise the recorded visibility is put back if it differs: a
                            // footer hidden by the branch above returns to VISIBLE when its record
                            // is VISIBLE.
                            int record = ((PullToLoadMoreView) itemView).getVisibilityRecord();
                            if (record != itemView.getVisibility()) {
                                if (record == View.VISIBLE) {
                                    itemView.setVisibility(View.VISIBLE);
                                } else if (record == View.INVISIBLE) {
                                    itemView.setVisibility(View.INVISIBLE);
                                } else if (record == View.GONE) {
                                    itemView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                ((PullToLoadMoreView) itemView).loadMore();
            }
        }
    }
}
