/*
 * Pairs a predicate over T with a supplier of T values.
 */
package com.renlaro.app.libraries.channel;

public interface ConditionalSupplier<T> {

    boolean test(T t);

    T get();
}
