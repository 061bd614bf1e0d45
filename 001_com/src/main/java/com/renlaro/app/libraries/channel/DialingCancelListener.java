/*
 * Callback fired when the user cancels an outgoing call while dialing.
 */
package com.renlaro.app.libraries.channel;

public interface DialingCancelListener {

    void onDialingCancelClick();
}
