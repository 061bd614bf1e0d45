/*
 * Callback that receives client log messages with a level and an optional throwable.
 */
package com.renlaro.app.libraries.channel;

public interface ImClientLogCallback {
    void onLog(int level, String message, @android.support.annotation.Nullable Throwable throwable);
}
