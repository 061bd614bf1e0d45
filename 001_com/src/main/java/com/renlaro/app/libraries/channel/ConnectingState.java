/*
 * Drives one connection attempt. On entry it asks the channel for a connector, points the engine
 * at it, records analytics and timing, and starts the engine. The events that arrive next decide
 * where the channel goes. A successful connect moves to login when auto-login is set, or otherwise
 * straight to working with a locally made session id. Disconnect and suspend go to disconnecting.
 * Reconnect is deferred and the state falls back to dispatching. Pushes are deferred until a later
 * state can take them.
 */
package com.renlaro.app.libraries.channel;

import static com.renlaro.app.libraries.channel.ImChannel.EVENT_DISCONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_ON_CONNECTED;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_PUSH;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_RECONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_SUSPEND;
import static com.renlaro.app.libraries.channel.ImChannel.TAG;

import cn.gardero.im.channel.ChannelConnector;
import cn.gardero.im.channel.ChannelStatus;
import com.renlaro.app.libraries.channel.ImChannel.ChannelState;

import java.util.UUID;

class ConnectingState extends ChannelState {

    final ImChannel channel;

    ConnectingState(ImChannel channel, ChannelStatus channelStatus) {
        channel.super(channelStatus);
        this.channel = channel;
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        // selectConnector may return null. Then the attempt is abandoned: the state goes back to
        // dispatching, the error is reported with code 400, and a reconnect is requested.
        ChannelConnector connector = channel.selectConnector();
        if (connector == null) {
            ImLog.warn(TAG, "No channel connector found, abort connecting!");
            channel.stateMachine.transitionTo(channel.dispatchingState);
            channel.notifyError(400, "No channel connector found on connecting.",
                null);
            channel.reconnect();
            return;
        }

        channel.engine.setChannelInfo(connector);
        ImLog.info(TAG, "service connecting to %s (%s:%d)", connector.getName(),
            connector.getHost(), connector.getPort());
        Analytics.getInstance().putGlobalParam("address", connector.toAddress());

        final Token token = ModuleManager.getSdkContext().getTokenManager().getToken();
        Analytics.getInstance().newBuilder()
            .setEventName("connect")
            .put("count", channel.reconnectCount)
            .put("k3", "")
            .send();
        // connectTime marks when the engine was started. WorkingState subtracts it to report how
        // long the engine connect took, and DisconnectingState sets it back to 0.
        channel.connectTime = System.currentTimeMillis();
        channel.metrics.reportStart(channel.context, channel.connectTime);
        channel.engine.start();
    }

    @Override
    protected boolean processMessage(int what, Object attachment) {
        switch (what) {
            case EVENT_ON_CONNECTED:
                // Counts the connect as received traffic, so the working state's idle check, which
                // measures from lastReceiveTime, starts from the moment of connecting.
                channel.lastReceiveTime = System.currentTimeMillis();
                if (channel.setting.isAutoLogin()) {
                    channel.stateMachine.transitionTo(channel.loginingState);
                } else {
                    // Without a login no session id comes back from the server, so a random UUID
                    // is used as the session id for analytics and as the topic that WorkingState
                    // stamps on outgoing packets.
                    channel.sessionId = UUID.randomUUID().toString();
                    Analytics.getInstance().putGlobalParam("session_id", channel.sessionId);
                    channel.stateMachine.transitionTo(channel.workingState);
                }
                return true;
            case EVENT_DISCONNECT:
                // Drops an already queued connected event so it cannot move the channel to login
                // or working after disconnect was requested.
                channel.stateMachine.removeMessages(EVENT_ON_CONNECTED);
                channel.stateMachine.transitionTo(channel.disconnectingState);
                return true;
            case EVENT_SUSPEND:
                channel.stateMachine.transitionTo(channel.disconnectingState);
                return true;
            case EVENT_RECONNECT:
                // The reconnect is kept for later delivery so the dispatching state, which handles
                // reconnect, can process it after the transition. Returning false reports it as
                // not consumed here.
                channel.stateMachine.deferMessage(what, attachment);
                channel.stateMachine.transitionTo(channel.dispatchingState);
                return false;
            case EVENT_PUSH:
                // 来不及处理的消息，放入消息队列稍后再处理
                channel.stateMachine.deferMessage(what, attachment);
                return false;
        }
        return super.processMessage(what, attachment);
    }
}
