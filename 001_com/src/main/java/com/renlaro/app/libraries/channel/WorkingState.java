/*
 * Runs the connected channel. On entry it reports connect timing, resets reconnect bookkeeping,
 * handles publishes already overdue, and starts a 10-second tick. Ticks resend overdue publishes
 * once per connect timeout. When auto-resume is on and little traffic has arrived, ticks also run
 * a health check that reconnects or sends a heartbeat. Sends are stamped with the session id and
 * passed to the engine. Acks and responses are matched to pending publish futures through trace id
 * and guid. Pushes are checked for sequence order and posted to the interceptor on the channel
 * handler.
 */
package com.renlaro.app.libraries.channel;

import static com.renlaro.app.libraries.channel.ImChannel.EVENT_DISCONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_PUBLISH_ACK;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_PUSH;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_RECONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_RESPONSE;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_SEND;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_SUSPEND;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_TICK;
import static com.renlaro.app.libraries.channel.ImChannel.TAG;

import cn.gardero.im.channel.ChannelStatus;
import cn.gardero.im.channel.exception.ChannelException;
import com.renlaro.app.libraries.channel.ImChannel.ChannelState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class WorkingState extends ChannelState {

    final ImChannel channel;

    /**
     * Time of the last resend pass. A tick runs resendTimedOut only once the connect timeout has
     * passed since then.
     */
    private long lastCheckTime;

    /**
     * Entry time, used on exit to report the connected duration in seconds.
     */
    private long connectedAt;

    /**
     * Sequence number and guid of the previous push. They are not reset on entry, so the order
     * check spans reconnects. A lower new number is reported as push_bad_seq.
     */
    private long lastSeqNo = 0;

    private String lastGuid = null;

    WorkingState(ImChannel channel, ChannelStatus channelStatus) {
        channel.super(channelStatus);
        this.channel = channel;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        long current = System.currentTimeMillis();

        this.connectedAt = current;
        // connectCost spans the whole chain from the first fetch (connectStartTime), while
        // connectTime covers only the last engine connect. Either stays 0 when its start was not
        // recorded. For example, a chain start of 1000, an engine start of 4000 and entry at 5000
        // give 4000 and 1000 ms.
        long connectCost = 0;
        if (channel.connectStartTime > 0) {
            connectCost = current - channel.connectStartTime;
        }
        long connectTime = 0;
        if (channel.connectTime > 0) {
            connectTime = current - channel.connectTime;
        }

        final Token token = ModuleManager.getSdkContext().getTokenManager().getToken();
        Analytics.getInstance().newBuilder()
            .setEventName("connect_success")
            .put("cost_time", connectCost)
            .put("k1", connectTime)
            .put("k3", token == null ? "" : token.getToken())
            .put("count", channel.reconnectCount)
            .send();
        // The k4 global set by DispatchingState is removed once the connect succeeds.
        Analytics.getInstance().removeGlobalParam("k4");

        channel.metrics.reportSuccess(channel.context, connectCost, connectTime);
        channel.resetReconnect();
        // Clearing these means the next chain is timed from its own first fetch, and does not
        // force a connector refresh unless a reconnect asks again.
        channel.connectStartTime = 0;
        channel.forceRefresh = false;

        // Pending publishes already older than the connect timeout are resent, or failed when out
        // of retries, as soon as the channel works. They do not wait for a tick.
        this.resendTimedOut(current);

        channel.lastException = null;
        // 每 10 秒触发一次检测
        channel.stateMachine.sendMessageDelayed(ImChannel.EVENT_TICK, 10000L);
    }

    @Override
    protected boolean processMessage(int what, Object attachment) {
        switch (what) {
            case EVENT_TICK:
                long current = System.currentTimeMillis();
                // Resend passes run at most once per connect timeout, while ticks come every 10 s.
                // With a 30000 ms timeout, only about every third tick does a pass.
                if (current - lastCheckTime >= channel.setting.getConnectTimeout()) {
                    this.resendTimedOut(current);
                }

                // 定时检测连接是否健康有效
                if (channel.setting.isAutoResume() &&
                    current - channel.lastReceiveTime + 3000L
                        > channel.setting.getIdleTimeout()) {
                    // Reached when auto-resume is on and fewer than 3 s remain before the idle
                    // timeout since the last received data. With a 60000 ms idle timeout, this
                    // happens once more than 57000 ms have passed.
                    this.checkHealth();
                }
                // The tick re-arms itself, and onExit removes it, so it only runs while this state
                // is active.
                channel.stateMachine.sendMessageDelayed(EVENT_TICK, 10000L);
                return true;
            case EVENT_DISCONNECT:
            case EVENT_SUSPEND:
                // With auto-login the channel logs out first. Otherwise it goes straight to
                // disconnecting. Suspend takes the same path.
                if (channel.setting.isAutoLogin()) {
                    channel.stateMachine.transitionTo(channel.logoutingState);
                } else {
                    channel.stateMachine.transitionTo(channel.disconnectingState);
                }
                return true;
            case EVENT_SEND:
                // New sends are reported to listeners as outgoing; resends from resendTimedOut are
                // not.
                sendPacket((ChannelPacket) attachment, false);
                return true;
            case EVENT_PUBLISH_ACK:
                handleAck((ChannelPacket) attachment);
                return true;
            case EVENT_RESPONSE:
                handleResponse((ChannelPacket) attachment);
                return true;
            case EVENT_PUSH:
                ChannelPacket packet = (ChannelPacket) attachment;
                if (packet != null && packet.getAttachment() instanceof PushMessage) {
                    handlePush((PushMessage) packet.getAttachment());
                }
                return true;
            case EVENT_RECONNECT:
                // Reconnect is deferred and handled by dispatching, whose onEnter terminates the
                // engine when it is not ready.
                channel.stateMachine.deferMessage(what, attachment);
                channel.stateMachine.transitionTo(channel.dispatchingState);
                return false;
        }
        return super.processMessage(what, attachment);
    }

    @Override
    protected void onExit() {
        super.onExit();
        // The tick must be removed so it does not arrive in another state.
        channel.stateMachine.removeMessages(EVENT_TICK);

        // Connected duration in whole seconds, truncated.
        long costTime = (System.currentTimeMillis() - this.connectedAt) / 1000;
        Analytics.getInstance().newBuilder().setEventName("disconnect")
            .put("cost_time", costTime)
            .send();
    }

    /**
     * Stamps the packet with the session id as its topic and notifies outgoing only for first
     * sends. It logs a publish_outgoing event, adding type and payload for publish messages, then
     * hands the packet to the engine. Nothing is sent when the engine is null.
     */
    private void sendPacket(ChannelPacket packet, boolean resending) {
        ImLog.info(TAG, "send packet, type: %d, quiet: %b, obj: %s",
            packet.getType(), resending, packet.getAttachment());

        if (channel.sessionId != null) {
            packet.setTopic(channel.sessionId);
        }

        if (channel.engine != null) {
            if (!resending) {
                channel.notifyOutgoing(packet);
            }
            Analytics.Builder event = Analytics.getInstance().newBuilder()
                .setEventName("publish_outgoing")
                .put("trace_id", packet.getTraceId());
            if (packet.getAttachment() instanceof PublishMessage) {
                PublishMessage m = (PublishMessage) packet.getAttachment();
                event.put("type", m.getType());
                event.put("k2", m.getPayload());
            }
            event.send();

            channel.engine.send(packet);
        }
    }

    /**
     * Matches an ack to its pending future by the packet's trace id, then marks the future with
     * attempt 2 and the ack. The future leaves the pending map at once if its responses are
     * disabled or the ack status is not 200. Otherwise its guid is mapped to the trace id so
     * handleResponse can find it. Every matched future has its result dispatched.
     */
    private void handleAck(ChannelPacket packet) {
        final String traceId = packet.getTraceId();
        if (packet.getAttachment() instanceof AckMessage) {
            AckMessage ackMessage = (AckMessage) packet.getAttachment();
            ImLog.info(TAG, "receive ack message, traceId: %s -> %s, ack: { guid='%s', "
                    + "seqNo=%d, sendTime=%d, code=%d "
                    + "}",
                ackMessage.getTraceId(), traceId, ackMessage.getGuid(),
                ackMessage.getSeqNo(), ackMessage.getSendTime(), ackMessage.getStatusCode());
            MessageFuture future;
            synchronized (channel.lock) {
                future = channel.pendingPublishes.get(traceId);
            }
            if (future != null) {
                long costTime = System.currentTimeMillis() - future.getSequence();
                // count reports the attempts so far: a publish acked after one resend has
                // retryCount 1 and reports 2.
                int retryCount = future.getRetryCount() + 1;
                Analytics.Builder event = Analytics.getInstance().newBuilder()
                    .setEventName("ack")
                    .put("trace_id", traceId)
                    .put("guid", ackMessage.getGuid())
                    .put("cost_time", costTime)
                    .put("code", ackMessage.getStatusCode())
                    .put("count", retryCount)
                    .put("k1", ackMessage.getTraceId());
                PublishMessage msg = future.getPublishMessage();
                if (msg != null) {
                    event.put("type", msg.getType());
                    event.put("k2", msg.getPayload());
                }
                event.send();

                future.setAttempt(2);
                future.setAckMessage(ackMessage);
                if (!future.isEnabled()) {
                    // 禁止 response 回调，则直接移出队列
                    synchronized (channel.lock) {
                        channel.pendingPublishes.remove(traceId);
                    }
                } else if (ackMessage.getStatusCode() != 200) {
                    // ACK 返回错误状态，则移出队列，不等待response
                    synchronized (channel.lock) {
                        channel.pendingPublishes.remove(traceId);
                    }
                } else {
                    // 等待该 publish 的 response，根据 guid ，与 traceId 相关联
                    channel.guidToTraceId.put(ackMessage.getGuid(), traceId);
                }
                channel.dispatchPublishResult(future);
            } else {
                ImLog.warn(TAG,
                    "try callback on publish ack, but cannot see the packet's future. traceId: "
                        + "%s", traceId);
            }
        } else {
            ImLog.warn(TAG, "is AckMessage missing? traceId: %s", traceId);
        }
    }

    /**
     * Resolves a response through guid to trace id, and from there to the pending future. On a
     * match, the future is marked attempt 3, gets the response, leaves both the pending map and
     * the guid map, and has its result dispatched. A response whose guid was never registered by
     * an ack is only logged.
     */
    private void handleResponse(ChannelPacket packet) {
        if (packet.getAttachment() instanceof ResponseMessage) {
            ResponseMessage response = (ResponseMessage) packet.getAttachment();
            final String guid = response.getGuid();
            final String traceId = channel.guidToTraceId.get(guid);
            if (traceId != null) {
                ImLog.info(TAG, "receive response message, traceId: %s -> %s, guid: %s, "
                        + "resp: [%d] "
                        + "%s", response.getTraceId(), traceId, guid, response.getStatusCode(),
                    response.getStatusMessage());
                MessageFuture future;
                synchronized (channel.lock) {
                    future = channel.pendingPublishes.get(traceId);
                }
                if (future != null) {
                    long costTime = System.currentTimeMillis() - future.getSequence();
                    Analytics.Builder event = Analytics.getInstance().newBuilder()
                        .setEventName("resp")
                        .put("trace_id", traceId)
                        .put("guid", guid)
                        .put("cost_time", costTime)
                        .put("code", response.getStatusCode())
                        .put("message", response.getStatusMessage())
                        .put("k1", response.getTraceId());
                    PublishMessage msg = future.getPublishMessage();
                    if (msg != null) {
                        event.put("type", msg.getType());
                        event.put("k2", msg.getPayload());
                    }
                    event.send();

                    future.setAttempt(3);
                    future.setResponseMessage(response);

                    // 移除已发送的 future
                    synchronized (channel.lock) {
                        channel.pendingPublishes.remove(traceId);
                    }
                    channel.guidToTraceId.remove(guid);
                    channel.dispatchPublishResult(future);
                } else {
                    ImLog.warn(TAG, "try callback on publish resp, but cannot see the " +
                            "packet's " +
                            "future. " +
                            "traceId: %s",
                        traceId);
                }
            } else {
                ImLog.warn(TAG,
                    "receive response message, but cannot find the matching traceId. traceId: %s -> "
                        + "null, guid:"
                        + " %s, resp: [%d] %s", response.getTraceId(), guid,
                    response.getStatusCode(), response.getStatusMessage());
            }
        } else {
            ImLog.warn(TAG, "is ResponseMessage missing? packet's traceId: %s",
                packet.getTraceId());
        }
    }

    /**
     * Records a push event and checks sequence order. It sends a push ack only in debug mode, then
     * posts delivery to the interceptor on channel.handler.
     */
    private void handlePush(final PushMessage push) {
        ImLog.info(TAG, "receive push message, traceId: %s, guid: %s, type: %s",
            push.getTraceId(), push.getGuid(), push.getType());

        Analytics.getInstance().newBuilder()
            .setEventName("push")
            .put("trace_id", push.getTraceId())
            .put("guid", push.getGuid())
            .put("seq_no", push.getSeqNo())
            .put("type", push.getType())
            .send();

        this.checkPushSeq(push);

        if (channel.setting.isDebug()) {
            channel.sendPushAck(push);
        }

        if (channel.pushInterceptor != null) {
            channel.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The interceptor is read again when the Runnable runs, so if it is null by
                    // then delivery is skipped.
                    if (channel.pushInterceptor != null) {
                        channel.pushInterceptor.onPush(push);
                    }
                }
            });
        }
    }

    /**
     * Detects only going backwards; equal or skipped numbers pass. For example, with last 10 and
     * new 8, push_bad_seq is sent with k1=10, and lastSeqNo still becomes 8.
     */
    private void checkPushSeq(PushMessage push) {
        long newSeq = push.getSeqNo();

        if (newSeq < lastSeqNo) {
            ImLog.warn(TAG,
                "bad seq push found, lastSeqNo: %d, newSeqNo: %d, traceId: %s, guid: %s, type: %s",
                lastSeqNo, newSeq, push.getTraceId(), push.getGuid(), push.getType());
            Analytics.getInstance().newBuilder()
                .setEventName("push_bad_seq")
                .put("trace_id", push.getTraceId())
                .put("guid", push.getGuid())
                .put("type", push.getType())
                .put("seq_no", newSeq)
                .put("k1", lastSeqNo)
                .put("k2", lastGuid)
                .send();
        }

        lastSeqNo = newSeq;
        lastGuid = push.getGuid();
    }

    /**
     * Three outcomes are checked in order. A lost heartbeat on a channel that is not init
     * disconnects, reports error 598 and reconnects. An init channel disconnects and reconnects
     * without an error. Otherwise an online channel gets a heartbeat, and in any other case
     * nothing happens.
     */
    private void checkHealth() {
        if (!channel.isHeartbeatAlive() && !channel.isInit()) {
            // 未收到业务消息和心跳消息，则假定为断线，并自动触发重连操作
            ImLog.info(TAG, "HealthMonitor >> heartbeat lost, reconnect scheduled.");
            channel.stateMachine.transitionTo(channel.disconnectingState);
            channel.notifyError(598,
                "heartbeat lost, reconnect scheduled.", null);
            channel.reconnect();
        } else if (channel.isInit()) {
            // 未连接成功，则尝试重连
            ImLog.info(TAG, "HealthMonitor >> channel closed, reconnect scheduled.");
            channel.stateMachine.transitionTo(channel.disconnectingState);
            channel.reconnect();
        } else if (channel.isOnline()) {
            // 发送保活消息
            channel.sendHeartbeat();
        }
    }

    /**
     * Each pending future older than the connect timeout, by its sequence time, is either failed
     * with 501 and removed once it has used up its retries, or resent. Resends are ordered by
     * MessageFuture.SEQUENCE_ORDER and rebuilt as packet type 3 with the original trace id.
     */
    private void resendTimedOut(long current) {
        Collection<MessageFuture> pendingFutures;
        synchronized (channel.lock) {
            pendingFutures = new ArrayList<>(channel.pendingPublishes.values());
        }

        List<MessageFuture> timeoutFutures = null;
        List<MessageFuture> resendFutures = null;
        for (MessageFuture future : pendingFutures) {
            if (current - future.getSequence() > channel.setting.getConnectTimeout()) {
                // 发送超时,自动重发
                int maxRetries = channel.setting.getMaxRetries();
                // A negative maxRetries means no limit. With maxRetries 2, a future at retryCount
                // 2 is failed, while one at 1 is resent and becomes 2.
                if (maxRetries >= 0 && future.getRetryCount() >= maxRetries) {
                    ImLog.warn(TAG, "timeout and reach resend limit, traceId: %s",
                        future.getTraceId());
                    if (timeoutFutures == null) {
                        timeoutFutures = new ArrayList<>(1);
                    }
                    timeoutFutures.add(future);
                    continue;
                }

                // 仍未超过限制的重试次数,需要添加进重新发送队列
                ImLog.warn(TAG, "timeout and resend, traceId: %s", future.getTraceId());
                if (resendFutures == null) {
                    resendFutures = new LinkedList<>();
                }
                resendFutures.add(future);
            }
        }

        if (timeoutFutures != null) {
            for (MessageFuture future : timeoutFutures) {
                Analytics.getInstance().newBuilder()
                    .setEventName("publish_fail")
                    .put("trace_id", future.getTraceId())
                    .put("code", 501)
                    .putException(channel.lastException)
                    .send();
                future.setAttempt(5);
                future.setError(new ChannelException(501,
                    "publish message total send timeout"));
                channel.dispatchPublishResult(future);
                synchronized (channel.lock) {
                    channel.pendingPublishes.remove(future.getTraceId());
                }
            }
        }

        if (resendFutures != null) {
            Collections.sort(resendFutures, MessageFuture.SEQUENCE_ORDER);
            for (final MessageFuture future : resendFutures) {
                ChannelPacket packet = channel
                    .createPacket(3, future.getPublishMessage(),
                        future.getTraceId());
                // Resetting the sequence to now restarts both this timeout window and the
                // total-time check in DispatchingState, so the future is not resent again until
                // another connect timeout passes.
                future.setSequence(current);
                future.setRetryCount(future.getRetryCount() + 1);
                this.sendPacket(packet, true);
            }
        }
        // Recorded after the pass, so the tick waits a full connect timeout before running the
        // next one.
        lastCheckTime = current;
    }

}
