/*
 * Stand-in for FlexibleAdapter's ISectionable (eu.davidea, 5.0.x API names). The library is only
 * served at 5.1.0, which is built on androidx, so it can't be used here. An item that belongs to
 * the section of a header.
 */
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public interface ISectionable<VH extends RecyclerView.ViewHolder, H extends IHeader> extends IFlexible<VH> {

    H getHeader();

    void setHeader(H header);
}
