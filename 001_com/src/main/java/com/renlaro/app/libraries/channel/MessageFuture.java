/*
 * Tracks one upstream publish through its stages. It holds the publish message and, later, the
 * ack, the response or an error, along with a sequence number and attempt counts. The
 * package-private setters store a result, and dispatch then reads the stored field for the given
 * stage and calls the Callback2 listener, so the value must be set before dispatch. copyFrom lets
 * one future take over another's state and receive its callbacks. SEQUENCE_ORDER sorts futures by
 * sequence.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

import java.util.Comparator;

public class MessageFuture {

    /**
     * These stage codes are passed to dispatch, which handles each stage as described there.
     */
    public static final int STAGE_INITIAL = 1;

    public static final int STAGE_ACK = 2;

    public static final int STAGE_RESPONSE = 3;

    public static final int STAGE_RETRY = 4;

    public static final int STAGE_TIMEOUT = 5;

    public static final int STAGE_CLOSED = 6;

    private String traceId;

    private long sequence;

    /**
     * attempt starts at 1 and retryCount at 0; the package-private setAttempt and the public
     * setRetryCount change them.
     */
    private int attempt = 1;

    private int retryCount = 0;

    private PublishMessage publishMessage;

    private AckMessage ackMessage;

    private ResponseMessage responseMessage;

    private ChannelException error;

    private boolean enabled = true;

    private Callback2 listener;

    /**
     * Only setOneShotListener sets this to true; this class itself only exposes the flag through
     * isOnce.
     */
    private boolean once;

    public MessageFuture() {
    }

    public MessageFuture(String traceId) {
        this.traceId = traceId;
    }

    public String getTraceId() {
        return traceId;
    }

    public long getSequence() {
        return sequence;
    }

    public int getAttempt() {
        return attempt;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setPublishMessage(PublishMessage publishMessage) {
        this.publishMessage = publishMessage;
    }

    public PublishMessage getPublishMessage() {
        return publishMessage;
    }

    public AckMessage getAckMessage() {
        return ackMessage;
    }

    public ResponseMessage getResponseMessage() {
        return responseMessage;
    }

    public ChannelException getError() {
        return error;
    }

    public Callback2 getListener() {
        return listener;
    }

    public boolean isOnce() {
        return once;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setAckMessage(AckMessage ackMessage) {
        this.ackMessage = ackMessage;
    }

    void setResponseMessage(ResponseMessage responseMessage) {
        this.responseMessage = responseMessage;
    }

    void setError(ChannelException error) {
        this.error = error;
    }

    void setAttempt(int attempt) {
        this.attempt = attempt;
    }

    void setSequence(long sequence) {
        this.sequence = sequence;
    }

    /**
     * Replaces any earlier listener, including a forwarder installed by copyFrom, and clears the
     * once flag.
     */
    public void setListener(Callback2 listener) {
        this.listener = listener;
        this.once = false;
    }

    public void setOneShotListener(Callback2 listener) {
        this.listener = listener;
        this.once = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Copies the trace ID, attempt, error, publish message, sequence and enabled flag from the
     * other future. It does not copy retryCount, ack, response, listener or the once flag. It then
     * gives the other future a forwarder listener: later callbacks on that future store the result
     * here and call this future's listener with this future. This future's listener must therefore
     * be set before the other future dispatches, since the forwarder calls it directly. The
     * forwarder is installed through setListener, so the other future's once flag is cleared.
     */
    public void copyFrom(final MessageFuture copy) {
        this.traceId = copy.traceId;
        this.attempt = copy.attempt;
        this.error = copy.error;
        this.publishMessage = copy.publishMessage;
        this.sequence = copy.sequence;
        this.enabled = copy.enabled;

        copy.setListener(new Callback2() {
            @Override
            public void onResponse(MessageFuture future, ResponseMessage responseMessage) {
                MessageFuture.this.setResponseMessage(responseMessage);
                MessageFuture.this.listener.onResponse(MessageFuture.this, responseMessage);
            }

            @Override
            public void onAck(MessageFuture future, AckMessage ackMessage) {
                MessageFuture.this.setAckMessage(ackMessage);
                MessageFuture.this.listener.onAck(MessageFuture.this, ackMessage);
            }

            @Override
            public void onError(MessageFuture future, ChannelException error) {
                MessageFuture.this.setError(error);
                MessageFuture.this.listener.onError(MessageFuture.this, error);
            }
        });
    }

    /**
     * Does nothing when no listener is set. STAGE_INITIAL delivers nothing, and STAGE_ACK and
     * STAGE_RESPONSE pass the stored ack or response. The default label shares the CLOSED branch,
     * so RETRY (4), TIMEOUT (5) and any unknown value all call onError with future.error, which is
     * null if no error was stored.
     */
    static void dispatch(MessageFuture future, int stage) {
        Callback2 callback = future.listener;
        if (callback != null) {
            switch (stage) {
                default:
                case STAGE_CLOSED:
                    callback.onError(future, future.error);
                    break;
                case STAGE_INITIAL:
                    break;
                case STAGE_ACK:
                    callback.onAck(future, future.ackMessage);
                    break;
                case STAGE_RESPONSE:
                    callback.onResponse(future, future.responseMessage);
                    break;
            }
        }
    }

    /**
     * Uses the packet's trace ID. The publish message is set only when the attachment is a
     * PublishMessage, and stays null otherwise. Sequence stays 0 and no listener is set.
     */
    public static MessageFuture fromPacket(ChannelPacket packet) {
        MessageFuture future = new MessageFuture(packet.getTraceId());

        if (packet.getAttachment() instanceof PublishMessage) {
            future.setPublishMessage((PublishMessage) packet.getAttachment());
        }

        return future;
    }

    public interface Callback2 {

        void onError(MessageFuture future, ChannelException error);

        void onAck(MessageFuture future, AckMessage ack);

        void onResponse(MessageFuture future, ResponseMessage response);
    }

    /**
     * Orders futures by ascending sequence. Long.compare avoids the overflow that subtracting two
     * longs and casting to int could cause.
     */
    public static final Comparator<MessageFuture> SEQUENCE_ORDER = new Comparator<MessageFuture>() {
        @Override
        public int compare(MessageFuture o1, MessageFuture o2) {
            return compareSequence(o1, o2);
        }

        public int compareSequence(MessageFuture o1, MessageFuture o2) {
            return Long.compare(o1.sequence, o2.sequence);
        }
    };

}
