/*
 * Holds the result a server reports for one upstream message: the upstream trace ID, the MQTT
 * guid, a sequence number, a send time and a status code. The trace ID goes to MessageBase in the
 * constructor, and the other fields are filled later through setters.
 */
package com.renlaro.app.libraries.channel;

public final class AckMessage extends MessageBase {

    /**
     * statusCode starts at ACK_UNSET (-1) until setStatusCode runs, so an unset code stays
     * distinguishable from any real code such as ACK_SUCCESS (200).
     */
    public static final int ACK_UNSET = -1;

    public static final int ACK_SUCCESS = 200;

    /**
     * 上行请求的 Trace ID
     */
    private String pubTraceId;

    /**
     * 对应上行消息的 MQTT guid
     */
    private String guid;

    /**
     * SeqNo
     */
    private long seqNo;

    /**
     * 消息服务端处理的时间
     */
    private long sendTime;

    /**
     * 上行请求的状态码
     */
    private int statusCode = ACK_UNSET;

    public AckMessage(String traceId) {
        super(traceId);
    }

    public void setPubTraceId(String pubTraceId) {
        this.pubTraceId = pubTraceId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getPubTraceId() {
        return pubTraceId;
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

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // Uses the trace ID from MessageBase but leaves out the base payload summary.
        return "AckMessage{" +
                "traceId='" + getTraceId() + '\'' +
                ", pubTraceId='" + pubTraceId + '\'' +
                ", guid='" + guid + '\'' +
                ", seqNo=" + seqNo +
                ", sendTime=" + sendTime +
                ", statusCode=" + statusCode +
                '}';
    }
}
