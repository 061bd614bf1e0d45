/*
 * Callback that receives either a boolean result or an error with a cache flag.
 */
package com.renlaro.app.libraries.base.config;

public interface BooleanCallback {
    void onResult(boolean enable);

    void onError(boolean isCacheData);
}
