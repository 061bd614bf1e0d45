/*
 * Tears down the current connection on entry and waits for the engine to report that it has
 * disconnected. It then moves to suspend if a suspend was requested, or to the initial state
 * otherwise. Connect timing and the reconnect counter are reset on entry. Connect or reconnect
 * requests that arrive meanwhile are deferred rather than dropped.
 */
package com.renlaro.app.libraries.channel;

import static com.renlaro.app.libraries.channel.ImChannel.EVENT_CONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_ON_DISCONNECTED;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_RECONNECT;

import cn.gardero.im.channel.ChannelStatus;
import com.renlaro.app.libraries.channel.ImChannel.ChannelState;

class DisconnectingState extends ChannelState {

    final ImChannel channel;

    DisconnectingState(ImChannel channel, ChannelStatus channelStatus) {
        channel.super(channelStatus);
        this.channel = channel;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        channel.terminate(0, "disconnect");

        // Zeroing these makes the next chain start fresh: DispatchingState only stamps
        // connectStartTime when it is 0 or less, and WorkingState reports 0 cost when either start
        // is 0.
        channel.connectStartTime = 0;
        channel.connectTime = 0;
        channel.reconnectCount = 0;
    }

    @Override
    protected boolean processMessage(int what, Object attachment) {
        switch (what) {
            case EVENT_ON_DISCONNECTED:
                if (channel.suspending) {
                    channel.stateMachine.transitionTo(channel.suspendState);
                } else {
                    channel.stateMachine.transitionTo(channel.initState);
                }
                return true;
            case EVENT_CONNECT:
            case EVENT_RECONNECT:
                channel.stateMachine.deferMessage(what, attachment);
                return false;
        }
        return super.processMessage(what, attachment);
    }

    @Override
    protected void onExit() {
        super.onExit();
        Analytics.getInstance().removeGlobalParam("address");
    }
}
