/*
 * Receives the accept and reject button taps from the incoming-call window.
 */
package com.renlaro.app.libraries.channel;

public interface RingNotificationListener {
    void onAccept();

    void onReject();
}
