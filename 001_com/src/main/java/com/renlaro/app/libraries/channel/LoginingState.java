/*
 * Logs in on an open connection. On entry it sends a login packet built from connectionInfo, or
 * disconnects if there is none. A login success carrying a session id moves to working and
 * publishes the id to analytics. A success without an id disconnects and schedules a reconnect.
 * Disconnect and suspend discard a queued login result and go to disconnecting. Reconnect is
 * deferred through disconnecting, and pushes are deferred until a later state takes them.
 */
package com.renlaro.app.libraries.channel;

import static com.renlaro.app.libraries.channel.ImChannel.EVENT_DISCONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_ON_LOGIN_SUCCESS;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_PUSH;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_RECONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_SUSPEND;
import static com.renlaro.app.libraries.channel.ImChannel.TAG;

import cn.gardero.im.channel.ChannelStatus;
import com.renlaro.app.libraries.channel.ImChannel.ChannelState;

class LoginingState extends ChannelState {

    final ImChannel channel;

    LoginingState(ImChannel channel, ChannelStatus channelStatus) {
        channel.super(channelStatus);
        this.channel = channel;
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        if (channel.connectionInfo != null) {
            ImLog.debug(TAG, "use verify key on sending login: %s", channel.connectionInfo);
            Analytics.getInstance().newBuilder()
                .setEventName("login")
                .put("count", channel.reconnectCount)
                .send();
            // The packet carries connectionInfo. The state then waits here for a login result or a
            // disconnect, suspend or reconnect event.
            channel.sendPacket(channel.createPacket(1, channel.connectionInfo));
        } else {
            ImLog.warn(TAG, "Can't fetch the verify key on sending login!");
            channel.stateMachine.transitionTo(channel.disconnectingState);
        }
    }

    @Override
    protected boolean processMessage(int what, Object attachment) {
        switch (what) {
            case EVENT_ON_LOGIN_SUCCESS:
                ChannelPacket packet = (ChannelPacket) attachment;
                // The attachment must be a ChannelPacket whose own attachment is the session id
                // string. A null id is treated as a failed login.
                channel.sessionId = (String) packet.getAttachment();
                if (channel.sessionId != null) {
                    ImLog.info(TAG, "connected, sessionId: %s", channel.sessionId);
                    Analytics.getInstance().putGlobalParam("session_id", channel.sessionId);
                    channel.stateMachine.transitionTo(channel.workingState);
                } else {
                    ImLog.warn(TAG, "no session id found on connect resp");
                    channel.stateMachine.transitionTo(channel.disconnectingState);
                    channel.reconnect();
                }
                return true;
            case EVENT_DISCONNECT:
            case EVENT_SUSPEND:
                // Removes a queued login result so it cannot move the channel to working once
                // disconnect has started.
                channel.stateMachine.removeMessages(EVENT_ON_LOGIN_SUCCESS);
                channel.stateMachine.transitionTo(channel.disconnectingState);
                return true;
            case EVENT_PUSH:
                // 来不及处理的消息，放入消息队列稍后再处理
                channel.stateMachine.deferMessage(what, attachment);
                return false;
            case EVENT_RECONNECT:
                // The reconnect is kept while the connection is torn down. DisconnectingState
                // defers it again until the channel reaches init or suspend, and both of those
                // pass it on to dispatching.
                channel.stateMachine.deferMessage(what, attachment);
                channel.stateMachine.transitionTo(channel.disconnectingState);
                return false;
        }
        return super.processMessage(what, attachment);
    }
}
