/*
 * Stand-in for FlexibleAdapter's AbstractFlexibleItem (eu.davidea, 5.0.x API names). The library
 * is only served at 5.1.0, which is built on androidx, so it can't be used here. Base item:
 * enabled, not hidden, view type = layout resource. Subclasses give the layout, the ViewHolder,
 * the binding and equals (the adapter compares items with equals).
 */
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    @Override
    public abstract boolean equals(Object o);

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public int getItemViewType() {
        return getLayoutRes();
    }
}
