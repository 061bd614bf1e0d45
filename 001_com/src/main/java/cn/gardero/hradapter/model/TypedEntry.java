/*
 * Pairs a value with an int item type; both decide TypedItem equality.
 */
package cn.gardero.hradapter.model;

public interface TypedEntry<T> {

    T getEntry();

    int getItemType();
}
