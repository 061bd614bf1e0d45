/*
 * Accept and reject callbacks from the incoming-call ring notification window.
 */
package com.renlaro.app.libraries.channel;

public interface RingListener {

    void onAccept();

    void onReject();
}
