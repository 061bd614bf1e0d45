/*
 * Receives the result of a finished query, which may be null.
 */
package com.renlaro.app.libraries.channel;

public interface QueryCallback<T> {
    void onQueryFinish(T result);
}
