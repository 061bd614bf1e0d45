/*
 * Logs out and hands over to disconnecting. On entry it drops queued push, ack and send events,
 * and dispatches every pending publish with attempt value 6. If the channel was online and has a
 * session id, it sends a control packet carrying that id, then moves to disconnecting. Connect
 * requests arriving during logout are deferred.
 */
package com.renlaro.app.libraries.channel;

import static com.renlaro.app.libraries.channel.ImChannel.EVENT_CONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_PUBLISH_ACK;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_PUSH;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_SEND;

import cn.gardero.im.channel.ChannelStatus;
import com.renlaro.app.libraries.channel.ImChannel.ChannelState;

import java.util.ArrayList;
import java.util.Collection;

class LogoutingState extends ChannelState {

    final ImChannel channel;

    LogoutingState(ImChannel channel, ChannelStatus channelStatus) {
        channel.super(channelStatus);
        this.channel = channel;
    }

    @Override
    protected void onEnter() {
        final boolean needDisconnect = channel.isOnline();
        super.onEnter();
        clearPendingPublishes();
        ImLog.info(ImChannel.TAG, "service logouting");
        synchronized (this) {
            try {
                // A logout packet is sent only when the channel was online and the session id is
                // non-empty. Any exception while building or sending it is logged and does not
                // stop the transition below.
                if (needDisconnect && channel.sessionId != null
                    && channel.sessionId.length() > 0) {
                    ControlMessage controlMessage = new ControlMessage(9,
                        channel.sessionId);
                    channel.sendPacket(channel.createPacket(9,
                        controlMessage));
                    Analytics.getInstance().newBuilder().setEventName("logout").send();
                    ImLog.info(ImChannel.TAG, "send service disconnect package");
                } else {
                    ImLog.info(ImChannel.TAG, "service not connected");
                }
            } catch (Exception e) {
                ImLog.warn(ImChannel.TAG, e);
            }
        }
        channel.stateMachine.transitionTo(channel.disconnectingState);
    }

    /**
     * Queued events are removed first so no new publish work is picked up. Pending futures are
     * then dispatched from a copy taken under the lock, and the map is cleared afterwards under
     * the lock again.
     */
    private void clearPendingPublishes() {
        channel.stateMachine.removeMessages(EVENT_PUSH);
        channel.stateMachine.removeMessages(EVENT_PUBLISH_ACK);
        channel.stateMachine.removeMessages(EVENT_SEND);

        Collection<MessageFuture> pendingFutures;
        synchronized (channel.lock) {
            pendingFutures = new ArrayList<>(channel.pendingPublishes.values());
        }
        for (MessageFuture future : pendingFutures) {
            future.setAttempt(6);
            channel.dispatchPublishResult(future);
        }
        synchronized (channel.lock) {
            channel.pendingPublishes.clear();
        }
    }

    @Override
    protected boolean processMessage(int what, Object attachment) {
        // Connect requests wait until logout finishes. DisconnectingState keeps deferring them
        // until init or suspend passes them on to dispatching.
        if (what == EVENT_CONNECT) {
            channel.stateMachine.deferMessage(what, attachment);
            return false;
        }
        return super.processMessage(what, attachment);
    }

}
