/*
 * Parked state, reached from disconnecting when a suspend was requested. Entry clears the
 * suspending flag and resets reconnect handling. A connect or reconnect request is deferred, and
 * the channel moves to dispatching to process it.
 */
package com.renlaro.app.libraries.channel;

import static com.renlaro.app.libraries.channel.ImChannel.EVENT_CONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_RECONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.TAG;

import cn.gardero.im.channel.ChannelStatus;
import com.renlaro.app.libraries.channel.ImChannel.ChannelState;

class SuspendState extends ChannelState {

    final ImChannel channel;

    SuspendState(ImChannel channel, ChannelStatus channelStatus) {
        channel.super(channelStatus);
        this.channel = channel;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Cleared here so a later disconnect ends in init unless suspending is set again.
        channel.suspending = false;
        channel.resetReconnect();
        ImLog.warn(TAG, "suspended");
    }

    @Override
    protected boolean processMessage(int what, Object attachment) {
        switch (what) {
            case EVENT_CONNECT:
            case EVENT_RECONNECT:
                channel.stateMachine.deferMessage(what, attachment);
                channel.stateMachine.transitionTo(channel.dispatchingState);
                return false;
        }
        return super.processMessage(what, attachment);
    }
}
