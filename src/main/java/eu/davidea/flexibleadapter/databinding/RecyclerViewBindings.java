/*
 * Lets a layout bind a list to a RecyclerView's "items" attribute by handing it to the
 * FlexibleAdapter already set on that view, so the adapter must be attached before the binding
 * runs.
 */
package eu.davidea.flexibleadapter.databinding;

import android.databinding.BindingAdapter;
import android.support.v7.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

/**
 * A RecyclerView binding class, which sets data to the adapter.
 */
public class RecyclerViewBindings {

    @BindingAdapter("items")
    public static <T extends IFlexible> void setItems(RecyclerView recyclerView, List<T> items) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A missing adapter, or any adapter that is not a FlexibleAdapter, throws
        // IllegalStateException rather than being ignored.
        if (adapter != null && (adapter instanceof FlexibleAdapter)) {
            @SuppressWarnings("unchecked")
            FlexibleAdapter<T> flexibleAdapter = (FlexibleAdapter) adapter;
            flexibleAdapter.updateDataSet(items);
        } else {
            throw new IllegalStateException("Binding works only with FlexibleAdapter");
        }
    }
}
