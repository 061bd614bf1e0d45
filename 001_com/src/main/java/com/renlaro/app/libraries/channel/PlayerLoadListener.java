/*
 * Progress events from VideoPlayerFactoryLoader for start, loading, update check and failures. The
 * loader delivers every one of them on the main thread.
 */
package com.renlaro.app.libraries.channel;

public interface PlayerLoadListener {
    void onReady();

    void onLoaded(boolean isUpdated);

    void onFailure(int errCode, String errMsg);

    void onLoading();

    void onUpdateFailure(int errCode, String errMsg);

    void onUpdateAvailable();
}
