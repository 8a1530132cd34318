/*
 * Stand-in for the ScrollableLayout library's ScrollableHelper (com.scrollablelayout): the library
 * is not served at a version that fits. It holds the container whose scrollable view the layout
 * scrolls on from, and tells whether that view is at its top.
 */
package com.scrollablelayout;

import android.view.View;

public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer currentContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        currentContainer = container;
    }

    /**
     * True when there is no container or view yet, or when the view can't scroll up any more.
     */
    public boolean isTop() {
        View view = currentContainer == null ? null : currentContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
