package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

import java.util.Comparator;

/**
 * Tracks one upstream request through its stages (initial, ack, response, retry, timeout, closed)
 * and reports to a callback.
 */
public class MessageRequest2 {

    public static final int STAGE_INITIAL = 1;

    public static final int STAGE_ACK = 2;

    public static final int STAGE_RESPONSE = 3;

    public static final int STAGE_RETRY = 4;

    public static final int STAGE_TIMEOUT = 5;

    public static final int STAGE_CLOSED = 6;

    private String traceId;

    private long sequence;

    /**
     * Attempt starts at 1, while retryCount starts at 0.
     */
    private int attempt = 1;

    private int retryCount = 0;

    private PublishMessage publishMessage;

    private AckMessage ackMessage;

    private ResponseMessage responseMessage;

    private ChannelException error;

    private boolean enabled = true;

    private Callback2 listener;

    private boolean once;

    public MessageRequest2() {
    }

    public MessageRequest2(String traceId) {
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
     * Copies state but not the ack, response or retryCount. It then rewires the source so that its
     * callbacks update this request and are passed to this request's listener.
     */
    public void copyFrom(final MessageRequest2 copy) {
        this.traceId = copy.traceId;
        this.attempt = copy.attempt;
        this.error = copy.error;
        this.publishMessage = copy.publishMessage;
        this.sequence = copy.sequence;
        this.enabled = copy.enabled;

        // This replaces any listener on the source and resets its once flag to false.
        copy.setListener(new Callback2() {
            @Override
            public void onResponse(MessageRequest2 future, ResponseMessage responseMessage) {
                MessageRequest2.this.setResponseMessage(responseMessage);
                // Throws if this request has no listener when the source fires.
                MessageRequest2.this.listener.onResponse(MessageRequest2.this, responseMessage);
            }

            @Override
            public void onAck(MessageRequest2 future, AckMessage ackMessage) {
                MessageRequest2.this.setAckMessage(ackMessage);
                MessageRequest2.this.listener.onAck(MessageRequest2.this, ackMessage);
            }

            @Override
            public void onError(MessageRequest2 future, ChannelException error) {
                MessageRequest2.this.setError(error);
                MessageRequest2.this.listener.onError(MessageRequest2.this, error);
            }
        });
    }

    static void dispatch(MessageRequest2 future, int stage) {
        Callback2 callback = future.listener;
        if (callback != null) {
            switch (stage) {
                // Any unknown stage, as well as RETRY and TIMEOUT, reports as an error with the
                // stored error, which may be null.
                default:
                case STAGE_CLOSED:
                    callback.onError(future, future.error);
                    break;
                // The initial stage notifies nothing.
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

    public static MessageRequest2 fromPacket(Packet2 packet) {
        MessageRequest2 future = new MessageRequest2(packet.getTraceId());

        // The attachment is kept only when it is a PublishMessage; otherwise the request has no
        // publish message.
        if (packet.getAttachment() instanceof PublishMessage) {
            future.setPublishMessage((PublishMessage) packet.getAttachment());
        }

        return future;
    }

    public interface Callback2 {

        void onError(MessageRequest2 future, ChannelException error);

        void onAck(MessageRequest2 future, AckMessage ack);

        void onResponse(MessageRequest2 future, ResponseMessage response);
    }

    /**
     * Orders requests by ascending sequence.
     */
    public static final Comparator<MessageRequest2> SEQUENCE_ORDER = new Comparator<MessageRequest2>() {
        @Override
        public int compare(MessageRequest2 o1, MessageRequest2 o2) {
            return compareSequence(o1, o2);
        }

        public int compareSequence(MessageRequest2 o1, MessageRequest2 o2) {
            return Long.compare(o1.sequence, o2.sequence);
        }
    };

}
