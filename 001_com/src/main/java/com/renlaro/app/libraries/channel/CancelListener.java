/*
 * Receives a cancellation notice carrying a context of the listener's ChannelContext subtype.
 */
package com.renlaro.app.libraries.channel;

public interface CancelListener<CONTEXT extends ChannelContext> {

    void onCancel(CONTEXT context);
}
