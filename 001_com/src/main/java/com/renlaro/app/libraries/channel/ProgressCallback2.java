package com.renlaro.app.libraries.channel;

public interface ProgressCallback2<T> extends ResultCallback5<T> {

    /**
     * Reports progress between results.
     */
    void onProgress(int current);
}
