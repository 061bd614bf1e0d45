package com.renlaro.app.libraries.channel;

/**
 * Hands back one value: an edited field, a picked item or a loaded result.
 */
public interface ValueListener<T> {

    void onResult(T value);
}
