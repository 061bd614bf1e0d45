/*
 * A single-method callback that is handed a ChannelContext to act on.
 */
package com.renlaro.app.libraries.channel;

public interface ContextCallback {

    void handle(ChannelContext context);
}
