package com.renlaro.app.libraries.channel;

/**
 * Progress of one release-log collection: skipped (no rule configured), started, then finished
 * with the upload result.
 */
public interface LogCallback {
    void onSkipped();

    void onStarted();

    void onFinished(boolean success);
}
