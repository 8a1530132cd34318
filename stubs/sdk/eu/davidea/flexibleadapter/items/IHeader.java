/*
 * Stand-in for FlexibleAdapter's IHeader (eu.davidea, 5.0.x API names). The library is only
 * served at 5.1.0, which is built on androidx, so it can't be used here. Marks a header item;
 * FlexibleAdapter shows it before the first ISectionable item that refers to it.
 */
package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.FlexibleViewHolder;

public interface IHeader<VH extends FlexibleViewHolder> extends IFlexible<VH> {
}
