/*
 * Stand-in for FlexibleAdapter's IHolder (eu.davidea, 5.0.x API names). The library is only
 * served at 5.1.0, which is built on androidx, so it can't be used here. An item that wraps a
 * model object.
 */
package eu.davidea.flexibleadapter.items;

public interface IHolder<Model> {

    Model getModel();
}
