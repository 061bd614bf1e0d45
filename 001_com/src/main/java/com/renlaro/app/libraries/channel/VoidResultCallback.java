package com.renlaro.app.libraries.channel;

/**
 * Outcome of an action that carries no data (entering or leaving a room or voice channel, loading
 * the engine, reporting a status and the like).
 */
public interface VoidResultCallback {

    void onSuccess();

    void onError(int code, String message);
}
