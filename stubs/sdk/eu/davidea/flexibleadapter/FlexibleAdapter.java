/*
 * Stand-in for the FlexibleAdapter library (eu.davidea, 5.0.x API names). The library is only
 * served at 5.1.0, which is built on androidx, so it can't be used here.
 *
 * What it does: a RecyclerView adapter over IFlexible items. Each item gives its view type and
 * layout, creates its own ViewHolder and binds it. With headers displayed, every ISectionable
 * item's header is put before the first item of that header, so a list of items becomes header,
 * items, header, items... With sticky headers on, it tracks the header of the first visible row
 * (after scrolls and layouts) and tells OnStickyHeaderChangeListeners when it changes; no
 * floating header view is drawn.
 * There are no animations, filtering, expandables, selection or drag.
 */
package eu.davidea.flexibleadapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnStickyHeaderChangeListener {

        /** Positions are adapter positions of headers; RecyclerView.NO_POSITION (-1) for none. */
        void onStickyHeaderChange(int newPosition, int oldPosition);
    }

    /** The displayed list, headers included. */
    private List<T> mItems;
    /** One item per view type, to create ViewHolders of that type. */
    private final Map<Integer, T> mTypeInstances = new HashMap<>();
    private final List<OnStickyHeaderChangeListener> mStickyListeners = new ArrayList<>();
    private boolean mHeadersShown;
    private boolean mStickyHeaders;
    private int mStickyPosition = RecyclerView.NO_POSITION;
    private RecyclerView mRecyclerView;

    private final RecyclerView.OnScrollListener mStickyScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Also called with (0, 0) after a layout that changes the visible rows.
                    updateStickyHeader(recyclerView);
                }
            };

    /** Data changes that keep the visible range send no onScrolled, so re-check after layouts. */
    private final ViewTreeObserver.OnGlobalLayoutListener mStickyLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mRecyclerView != null) {
                        updateStickyHeader(mRecyclerView);
                    }
                }
            };

    public FlexibleAdapter(List<T> items) {
        this(items, null, false);
    }

    /** listeners may be null or an OnStickyHeaderChangeListener. */
    public FlexibleAdapter(List<T> items, Object listeners, boolean stableIds) {
        setHasStableIds(stableIds);
        mItems = buildDisplayList(items);
        if (listeners != null) {
            addListener(listeners);
        }
    }

    /** Registers the listener if it is an OnStickyHeaderChangeListener; anything else is ignored. */
    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnStickyHeaderChangeListener
                && !mStickyListeners.contains(listener)) {
            mStickyListeners.add((OnStickyHeaderChangeListener) listener);
        }
        return this;
    }

    /** Shows headers before their items, now and on every later updateDataSet. */
    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean displayHeaders) {
        mHeadersShown = displayHeaders;
        if (displayHeaders && !mItems.isEmpty()) {
            mItems = buildDisplayList(mItems);
            notifyDataSetChanged();
        }
        return this;
    }

    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        mStickyHeaders = sticky;
        if (!sticky) {
            mStickyPosition = RecyclerView.NO_POSITION;
        } else if (mRecyclerView != null) {
            updateStickyHeader(mRecyclerView);
        }
        return this;
    }

    /** Accepted for API compatibility; the stand-in does not animate. */
    public FlexibleAdapter<T> setAnimationOnScrolling(boolean enabled) {
        return this;
    }

    /** Position of the current sticky header, or RecyclerView.NO_POSITION (-1) for none. */
    public int getStickyPosition() {
        return mStickyHeaders ? mStickyPosition : RecyclerView.NO_POSITION;
    }

    /** Returns null when position is out of range. */
    public T getItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void updateDataSet(List<T> items) {
        updateDataSet(items, false);
    }

    /** Replaces the items (a null list empties the adapter). animate is ignored. */
    public void updateDataSet(List<T> items, boolean animate) {
        mItems = buildDisplayList(items);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position >= 0 && position < mItems.size()) {
            mItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    /** Removes itemCount displayed items from positionStart; a range past the end is cut short. */
    public void removeRange(int positionStart, int itemCount) {
        if (positionStart < 0 || positionStart >= mItems.size() || itemCount <= 0) {
            return;
        }
        int count = Math.min(itemCount, mItems.size() - positionStart);
        mItems.subList(positionStart, positionStart + count).clear();
        notifyItemRangeRemoved(positionStart, count);
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        if (item == null) {
            return 0;
        }
        int viewType = item.getItemViewType();
        mTypeInstances.put(viewType, item);
        return viewType;
    }

    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        return item == null ? RecyclerView.NO_ID : item.hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T item = mTypeInstances.get(viewType);
        if (item == null) {
            throw new IllegalStateException("No item of view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(item.getLayoutRes(), parent, false);
        return item.createViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        T item = getItem(position);
        if (item != null) {
            item.bindViewHolder(this, holder, position, payloads);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(mStickyScrollListener);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(mStickyLayoutListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(mStickyScrollListener);
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(mStickyLayoutListener);
        mRecyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Copies the list, leaving out null and hidden items. With headers shown, puts each
     * ISectionable item's header (compared with equals) before the first item of that header,
     * unless it is already there; a header listed twice is kept once.
     */
    private List<T> buildDisplayList(List<T> items) {
        List<T> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        List<Object> shownHeaders = new ArrayList<>();
        for (T item : items) {
            if (item == null || item.isHidden()) {
                continue;
            }
            if (mHeadersShown) {
                if (item instanceof IHeader) {
                    if (shownHeaders.contains(item)) {
                        continue;
                    }
                    shownHeaders.add(item);
                } else if (item instanceof ISectionable) {
                    IHeader header = ((ISectionable) item).getHeader();
                    if (header != null && !shownHeaders.contains(header)) {
                        shownHeaders.add(header);
                        result.add((T) header);
                    }
                }
            }
            result.add(item);
        }
        return result;
    }

    /** Finds the header at or above the first visible row and reports a change. */
    private void updateStickyHeader(RecyclerView recyclerView) {
        if (!mStickyHeaders) {
            return;
        }
        int first = RecyclerView.NO_POSITION;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (recyclerView.getChildCount() > 0) {
            first = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        }
        int header = RecyclerView.NO_POSITION;
        for (int i = Math.min(first, mItems.size() - 1); i >= 0; i--) {
            if (mItems.get(i) instanceof IHeader) {
                header = i;
                break;
            }
        }
        if (header != mStickyPosition) {
            int old = mStickyPosition;
            mStickyPosition = header;
            for (OnStickyHeaderChangeListener listener : new ArrayList<>(mStickyListeners)) {
                listener.onStickyHeaderChange(header, old);
            }
        }
    }
}
