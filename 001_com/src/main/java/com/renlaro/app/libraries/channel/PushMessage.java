/*
 * Holds a pushed message's trace ID, guid, sequence number, send time, type and raw content bytes,
 * all fixed in the constructor. The constructor also stores a short summary of the content as the
 * base payload through decodePayload, so getPayload returns at most 32 characters while getContent
 * returns every byte.
 */
package com.renlaro.app.libraries.channel;

public final class PushMessage extends MessageBase {

    private String guid;

    private long seqNo;

    private long sendTime;

    private String type;

    private byte[] content;

    public byte[] getContent() {
        return content;
    }

    public String getGuid() {
        return guid;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getType() {
        return type;
    }

    public PushMessage(String traceId, String guid, long seqNo, long sendTime, String type, byte[] content) {
        super(traceId);
        this.guid = guid;
        this.seqNo = seqNo;
        this.sendTime = sendTime;
        this.type = type;
        this.content = content;
        decodePayload(content);
    }

    @Override
    public String toString() {
        // Decodes the whole content with bytesToString, so a large body makes a long string and a
        // null body prints as null.
        return "PushMessage{" +
                "traceId='" + getTraceId() + '\'' +
                "guid='" + guid + '\'' +
                ", seqNo=" + seqNo +
                ", sendTime=" + sendTime +
                ", type='" + type + '\'' +
                ", content=" + bytesToString(content) +
                '}';
    }

}
