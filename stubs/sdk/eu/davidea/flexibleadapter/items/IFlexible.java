/*
 * Stand-in for FlexibleAdapter's IFlexible (eu.davidea, 5.0.x API names). The library is only
 * served at 5.1.0, which is built on androidx, so it can't be used here. An item of a
 * FlexibleAdapter: it names its layout and view type, creates its ViewHolder and binds it.
 */
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    boolean isEnabled();

    /** A hidden item is left out of the displayed list. */
    boolean isHidden();

    /** Items of the same view type share ViewHolders; usually the layout resource. */
    int getItemViewType();

    int getLayoutRes();

    /** Called with a view inflated from getLayoutRes(). */
    VH createViewHolder(View view, FlexibleAdapter adapter);

    void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);
}
