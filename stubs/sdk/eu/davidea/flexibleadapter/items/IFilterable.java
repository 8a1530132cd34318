/*
 * Stand-in for FlexibleAdapter's IFilterable (eu.davidea, 5.0.x API: filter(String)). The library
 * is only served at 5.1.0, which is built on androidx, so it can't be used here. The stand-in has
 * no filtering engine; items only declare whether they match a text constraint.
 */
package eu.davidea.flexibleadapter.items;

public interface IFilterable {

    boolean filter(String constraint);
}
