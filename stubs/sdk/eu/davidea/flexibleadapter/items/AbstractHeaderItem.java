/*
 * Stand-in for FlexibleAdapter's AbstractHeaderItem (eu.davidea, 5.0.x API names). The library is
 * only served at 5.1.0, which is built on androidx, so it can't be used here. Base class of header
 * items; it adds nothing to AbstractFlexibleItem but the IHeader marker.
 */
package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.FlexibleViewHolder;

public abstract class AbstractHeaderItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH>
        implements IHeader<VH> {

    public AbstractHeaderItem() {
    }
}
