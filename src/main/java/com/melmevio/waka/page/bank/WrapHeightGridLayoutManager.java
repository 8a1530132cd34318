/*
 * A grid layout manager that measures to its content and refuses vertical scrolling, leaving
 * scrolling to the outer scroll view.
 */
package com.melmevio.waka.page.bank;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 网格，高度随内容，自身不滚动（列表放在外层的滚动视图里）
 */
public class WrapHeightGridLayoutManager extends GridLayoutManager {

    public WrapHeightGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // Auto-measure lets the RecyclerView size its height around all rows.
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
