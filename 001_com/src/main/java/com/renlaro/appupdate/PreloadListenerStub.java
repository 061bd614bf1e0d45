/*
 * Empty implementation of every AfuPreloadHelper.PreloadListener callback, so AppUpdater overrides
 * only onDone and the String-message onError, and all other events, including the int-position
 * onError, are ignored.
 */
package com.renlaro.appupdate;

import alnevik.afu.core.preload.AfuPreloadHelper;

class PreloadListenerStub implements AfuPreloadHelper.PreloadListener {
    @Override
    public void onStart(String path) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onDone(String path) {

    }

    @Override
    public void onError(String path, int code, int position) {

    }

    @Override
    public void onError(String path, int code, String message) {

    }

    @Override
    public void onFinish(String path) {

    }
}
