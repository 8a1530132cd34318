/*
 * A load-more footer view that shows a progress bar and a text line from an inflated layout.
 * showLoading, showLoadFailed and setHasMore switch between its states. The adapter's holder calls
 * loadMore on bind, which asks the callback whether to load. setVisibility stores the last value
 * requested, while setSuperVisibility hides the view without changing that record, so the
 * requested value can be restored.
 */
package com.melmevio.waka.basicclass.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmevio.waka.R;

public class PullToLoadMoreView extends FrameLayout {

    /**
     * canLoadMore is asked first, and onLoadMore runs only when it returns true.
     */
    public interface LoadMoreCallback {

        void onLoadMore();

        boolean canLoadMore();
    }

    private LoadMoreCallback callback;

    /**
     * When true, each bind may start a load through loadMore.
     */
    private boolean loadWhenBind = true;

    /**
     * Starts false and is changed only by setHasMore.
     */
    private boolean hasMore = false;

    /**
     * The last value given to setVisibility; setSuperVisibility does not change it.
     */
    private int visibilityRecord = VISIBLE;

    public PullToLoadMoreView(Context context) {
        super(context);
        init();
    }

    public PullToLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors call this. The record is read after the layout is inflated into this
     * frame.
     */
    public void init() {
        View.inflate(getContext(), R.layout.base_adapter_load_more, this);
        visibilityRecord = getVisibility();
    }


    /**
     * The failed state hides the progress bar and shows the failure text.
     */
    public void showLoadFailed() {
        TextView tv = (TextView) findViewById(R.id.item_load_more_text);

        tv.setText(R.string.base_adapter_load_more_failed);

        View pb = findViewById(R.id.item_load_more_bar);
        pb.setVisibility(View.GONE);
    }

    public void showLoading() {
        findViewById(R.id.item_load_more_bar).setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.item_load_more_text);
        tv.setText(R.string.base_adapter_load_more_loading);
    }

    public void loadMore() {
        // canLoadMore is called only when a callback is set and loadWhenBind is true. This order
        // matters because the adapter's canLoadMore also updates its stored count.
        if (callback != null && loadWhenBind && callback.canLoadMore()) {
            callback.onLoadMore();
        }
    }


    public boolean isHasMore() {
        return hasMore;
    }

    public int getVisibilityRecord() {
        return visibilityRecord;
    }

    public void setCallback(LoadMoreCallback callback) {
        this.callback = callback;
    }

    /**
     * Both branches hide the progress bar; only the text differs between them.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (hasMore) {
            findViewById(R.id.item_load_more_bar).setVisibility(View.GONE);
            TextView tv = (TextView) findViewById(R.id.item_load_more_text);
            tv.setText(R.string.base_adapter_load_more_click_to_load);
        } else {
            findViewById(R.id.item_load_more_bar).setVisibility(View.GONE);
            TextView tv = (TextView) findViewById(R.id.item_load_more_text);
            tv.setText(R.string.base_adapter_load_more_no_more);
        }
    }

    public void setLoadWhenBindToRecycleView(boolean loadWhenBind) {
        this.loadWhenBind = loadWhenBind;
    }

    //call {@link FrameLayout#setVisibility(int)} directly.
    public void setSuperVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        // The value is recorded before it is applied, so the holder can later restore it.
        visibilityRecord = visibility;
        super.setVisibility(visibility);
    }
}
