/*
 * Stand-in for the ScrollableLayout library's ScrollableRefreshLayout (com.scrollablelayout): the
 * library is not served at a version that fits. The support library's SwipeRefreshLayout does the
 * job.
 */
package com.scrollablelayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class ScrollableRefreshLayout extends SwipeRefreshLayout {

    public ScrollableRefreshLayout(Context context) {
        super(context);
    }

    public ScrollableRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
