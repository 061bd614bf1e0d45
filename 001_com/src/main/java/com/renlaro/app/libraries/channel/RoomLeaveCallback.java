package com.renlaro.app.libraries.channel;

/**
 * Outcome of a room or channel action that carries no data.
 */
public interface RoomLeaveCallback {

    void onSuccess();

    void onError(int code, String message);
}
