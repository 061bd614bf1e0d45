/*
 * Receives the calling dialog's cancel-button click through onCancel.
 */
package com.renlaro.app.libraries.channel;

public interface CallingListener {
    void onCancel();
}
