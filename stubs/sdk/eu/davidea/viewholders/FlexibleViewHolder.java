/*
 * Stand-in for FlexibleAdapter's FlexibleViewHolder (eu.davidea, 5.0.x API names). The library is
 * only served at 5.1.0, which is built on androidx, so it can't be used here. A plain ViewHolder
 * that keeps its adapter; the stickyHeader flag is accepted and ignored (the stand-in draws no
 * floating header view).
 */
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends RecyclerView.ViewHolder {

    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        this.mAdapter = adapter;
    }
}
