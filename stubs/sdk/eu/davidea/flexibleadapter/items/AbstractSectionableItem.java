/*
 * Stand-in for FlexibleAdapter's AbstractSectionableItem (eu.davidea, 5.0.x API names). The
 * library is only served at 5.1.0, which is built on androidx, so it can't be used here. Base
 * class of items that belong to a header; it holds that header.
 */
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractSectionableItem<VH extends RecyclerView.ViewHolder, H extends IHeader>
        extends AbstractFlexibleItem<VH> implements ISectionable<VH, H> {

    protected H header;

    public AbstractSectionableItem(H header) {
        this.header = header;
    }

    @Override
    public H getHeader() {
        return header;
    }

    @Override
    public void setHeader(H header) {
        this.header = header;
    }
}
