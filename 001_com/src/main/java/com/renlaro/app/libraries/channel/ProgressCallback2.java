package com.renlaro.app.libraries.channel;

public interface ProgressCallback2<T> extends ImResultCallback<T> {

    /**
     * Reports progress between results.
     */
    void onProgress(int current);
}
