/*
 * Extends ImResultCallback with onProgress, which reports an int current value.
 */
package com.renlaro.app.libraries.channel;

public interface ImProgressCallback<T> extends ImResultCallback<T> {

    void onProgress(int current);
}
