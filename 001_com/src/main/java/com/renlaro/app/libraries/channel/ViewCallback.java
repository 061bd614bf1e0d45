/*
 * Single-method callback contract for receiving a value of generic type V.
 */
package com.renlaro.app.libraries.channel;

public interface ViewCallback<V> {
    /**
     * Each call passes one value for the implementation to handle.
     */
    void onValue(V value);
}
