/*
 * Waiter notified once per registration that the player factory became ready or failed.
 */
package com.renlaro.app.libraries.channel;

public interface PlayerReadyCallback {
    void onReady();

    void onFailure(int errCode, String errMessage);
}
