/*
 * Idle state before any connection. Each entry starts a new analytics chain id and clears
 * connectStartTime. Connect and reconnect requests are deferred, and the channel moves to
 * dispatching to handle them. A send is deferred and also triggers an immediate reconnect, so the
 * message can be handled after connecting.
 */
package com.renlaro.app.libraries.channel;

import static com.renlaro.app.libraries.channel.ImChannel.EVENT_CONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_RECONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_SEND;
import static com.renlaro.app.libraries.channel.ImChannel.TAG;

import cn.gardero.im.channel.ChannelStatus;
import com.renlaro.app.libraries.channel.ImChannel.ChannelState;

import java.util.UUID;

class InitState extends ChannelState {

    final ImChannel channel;

    InitState(ImChannel channel, ChannelStatus channelStatus) {
        channel.super(channelStatus);
        this.channel = channel;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        String chainId = UUID.randomUUID().toString();
        Analytics.getInstance().putGlobalParam("chain_id", chainId);
        channel.connectStartTime = 0;
    }

    @Override
    protected boolean processMessage(int what, Object attachment) {
        switch (what) {
            case EVENT_CONNECT:
            case EVENT_RECONNECT:
                channel.stateMachine.deferMessage(what, attachment);
                channel.stateMachine.transitionTo(channel.dispatchingState);
                return true;
            case EVENT_SEND:
                channel.stateMachine.deferMessage(what, attachment);
                ImLog.info(TAG, "Auto connect, new message to send.");
                // The send stays deferred while reconnectNow starts a connection, instead of being
                // dropped for lack of one.
                channel.reconnectNow();
                return true;
        }
        return super.processMessage(what, attachment);
    }
}
