/*
 * Notified as a request's decode stage starts and ends.
 */
package com.renlaro.app.libraries.channel;

public interface DecodeListener {

    void onDecodeStart(long id, String url);

    void onDecodeEnd(long id, String url);
}
