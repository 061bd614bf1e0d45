/*
 * Lifecycle contract for an audio channel: init, start with a data callback, release.
 */
package com.renlaro.app.libraries.channel;

public interface Channel {

    void start(DataCallback callback);

    void init();

    void release();

    interface DataCallback {
        void onData(byte[] data, long extraValue);
    }
}
