/*
 * Plain mutable holder of message fields with no logic of its own; each getter returns what its
 * setter last stored, or the Java default of 0 or null.
 */
package com.renlaro.app.libraries.channel;

public class MessageData {

    /**
     * Stored as a long like the three time fields below; no unit, range or ordering is enforced
     * here.
     */
    private long seqNo;
    private String messageId;
    private String traceId;

    /**
     * sendTime, modifyTime and timestamp are independent; setting one never changes another.
     */
    private long sendTime;
    private long modifyTime;
    private long timestamp;

    /**
     * Two separate strings with no check that they are set or that they differ.
     */
    private String appUid;
    private String toAppUid;

    private String dataType;
    private String data;
    /**
     * Accepts any int; the setter does no range check.
     */
    private int chatType;
    private int status;

    /**
     * retryCount, priority and level are unbounded ints changed only through their setters.
     */
    private int retryCount;
    private int priority;
    private int level;

    /**
     * extra and reason are free strings; nothing here parses or validates them.
     */
    private String extra;
    private String reason;

    private String url;
    private String title;
    private String content;
    private String summary;

    /**
     * Nothing here keeps offset within count or either of them non-negative.
     */
    private int count;
    private int offset;

    private String remark;  // 信息
    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAppUid() {
        return appUid;
    }

    public void setAppUid(String appUid) {
        this.appUid = appUid;
    }

    public String getToAppUid() {
        return toAppUid;
    }

    public void setToAppUid(String toAppUid) {
        this.toAppUid = toAppUid;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
