/*
 * A ScrollView that passes each scroll-position change to any number of registered listeners,
 * along with itself and the new and old offsets.
 */
package com.melmevio.waka.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ListenChangeScrollView extends ScrollView {

    public ListenChangeScrollView(Context context) {
        super(context);
    }

    public ListenChangeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenChangeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged2(ListenChangeScrollView source, int l, int t, int oldl, int oldt);
    }

    /**
     * Created on the first add. The same listener can be added more than once and then gets one
     * callback per entry.
     */
    private ArrayList <OnScrollChangedListener> listeners;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, then listeners are called in the order they were added.
        super.onScrollChanged(l, t, oldl, oldt);

        if (listeners != null) {
            for (OnScrollChangedListener listener : listeners) {
                listener.onScrollChanged2(this, l, t, oldl, oldt);
            }
        }
    }

    public void addOnScrollListener(OnScrollChangedListener listener) {
        if (listeners == null) {
            listeners = new ArrayList <OnScrollChangedListener>();
        }
        listeners.add(listener);
    }

    /**
     * Removes one entry only. It returns false when nothing was ever added or the listener is not
     * in the list.
     */
    public boolean removeOnScrollListener(OnScrollChangedListener listener) {
        if (listeners != null) {
            return listeners.remove(listener);
        }
        return false;
    }
}
