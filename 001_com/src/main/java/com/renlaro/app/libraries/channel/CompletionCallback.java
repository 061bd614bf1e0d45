/*
 * Adds an onComplete signal to ImResultCallback's result and error callbacks.
 */
package com.renlaro.app.libraries.channel;

public interface CompletionCallback<T> extends ImResultCallback<T> {

    void onComplete();
}
