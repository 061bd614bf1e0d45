/*
 * Carries one message through the channel: a trace ID, MQTT options (QoS, retained flag, topic), a
 * type code, an attachment object, a priority and a byte body. As a Packable, only the body is
 * written or measured; the other fields travel beside it. release clears only the body, so the
 * metadata and attachment stay readable afterwards.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;

public class ChannelPacket implements Packable {

    /**
     * 标记ID
     */
    private String traceId;

    // MQTT 专用选项
    private int qos;

    private boolean retained;

    private String topic;

    private int type;

    /**
     * Any object riding with the packet. MessageFuture.fromPacket reads it as a PublishMessage,
     * and the test driver stores a PushMessage here.
     */
    private Object attachment;

    private byte[] body;

    private int priority;

    public ChannelPacket(String traceId, int qos, int type) {
        this.traceId = traceId;
        this.qos = qos;
        this.type = type;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getTopic() {
        return topic;
    }

    public int getQos() {
        return qos;
    }

    public int getType() {
        return type;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * Gives the same value as size(), and 0 when there is no body.
     */
    public int bodyLength() {
        if (body != null) {
            return body.length;
        }

        return 0;
    }

    public boolean isRetained() {
        return retained;
    }

    public void setRetained(boolean retained) {
        this.retained = retained;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int writeTo(ByteBuffer buffer) {
        // Only the body bytes go into the buffer; topic, QoS, type and priority are not
        // serialized.
        if (body != null) {
            buffer.put(body);
            return body.length;
        }
        return 0;
    }

    @Override
    public int size() {
        return body != null ? body.length : 0;
    }

    @Override
    public void release() {
        this.body = null;
    }

    @Override
    public String toString() {
        // Shows only the trace ID, not the body or the options.
        return "Packet{" +
                "traceId='" + traceId + '\'' +
                '}';
    }

}
