package com.renlaro.app.libraries.channel;

/**
 * One row of the local conversation table, as ConversationTableDao reads and writes it and
 * ConversationConverter turns it into a ConversationInfo and back. The accessors keep the names
 * the DAO and converter call, which are not the columns': doNotDisturb holds the unread count
 * (column unread_count), unreadCount the target type, sortWeight the remind type.
 */
public class ConversationRecord {

    private String appUid;
    private int chatType;
    private String targetId;
    private int unreadCount;
    private String remoteDataJson;
    private String localDataJson;
    private int doNotDisturb;
    private int position;
    private int sortWeight;
    private long lastReadTime;
    private long lastMessageTime;
    private int status;
    private String extraJson;
    private String lastMessageJson;
    private String extensionJson;

    public String getAppUid() {
        return appUid;
    }

    public void setAppUid(String appUid) {
        this.appUid = appUid;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getRemoteDataJson() {
        return remoteDataJson;
    }

    public void setRemoteDataJson(String remoteDataJson) {
        this.remoteDataJson = remoteDataJson;
    }

    public String getLocalDataJson() {
        return localDataJson;
    }

    public void setLocalDataJson(String localDataJson) {
        this.localDataJson = localDataJson;
    }

    public int getDoNotDisturb() {
        return doNotDisturb;
    }

    public void setDoNotDisturb(int doNotDisturb) {
        this.doNotDisturb = doNotDisturb;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    public String getLastMessageJson() {
        return lastMessageJson;
    }

    public void setLastMessageJson(String lastMessageJson) {
        this.lastMessageJson = lastMessageJson;
    }

    public String getExtensionJson() {
        return extensionJson;
    }

    public void setExtensionJson(String extensionJson) {
        this.extensionJson = extensionJson;
    }
}
