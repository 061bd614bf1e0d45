/*
 * Receives one AccountApi result; data is null when no response class was requested.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.Nullable;

public interface AccountResultCallback<T> {
    void onResult(boolean success, int code, String message, @Nullable T data);
}
