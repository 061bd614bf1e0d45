/*
 * Holds bookkeeping for one message table: its name and id, chat type, owning appUid, and minimum,
 * maximum and capacity index values. The constructor sets only appUid; the numbers start at 0 and
 * the name at null until their setters run.
 */
package cn.gardero.im.core.message.model;

public class MessageTableInfo {

    private String tableName;

    private int id;

    private @cn.gardero.im.core.entity.ChatType
    int chatType;

    private String appUid;

    /**
     * minIndex and capacityIndex are overwritten by their setters; only maxIndex limits how it may
     * change.
     */
    private int minIndex;

    private int maxIndex;

    private int capacityIndex;

    public MessageTableInfo(String appUid) {
        this.appUid = appUid;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public @cn.gardero.im.core.entity.ChatType
    int getChatType() {
        return chatType;
    }

    public void setChatType(@cn.gardero.im.core.entity.ChatType int chatType) {
        this.chatType = chatType;
    }

    public String getAppUid() {
        return appUid;
    }

    public void setAppUid(String appUid) {
        this.appUid = appUid;
    }

    public int getMinIndex() {
        return minIndex;
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    /**
     * Keeps the larger of the stored and the given value, so the field only grows. With maxIndex
     * 50, setMaxIndex(40) leaves 50 and setMaxIndex(60) stores 60. Since it starts at 0, a
     * negative value is never stored, and no setter can lower it.
     */
    public void setMaxIndex(int maxIndex) {
        this.maxIndex = Math.max(this.maxIndex, maxIndex);
    }

    public int getCapacityIndex() {
        return capacityIndex;
    }

    public void setCapacityIndex(int capacityIndex) {
        this.capacityIndex = capacityIndex;
    }

    @Override
    public String toString() {
        return "MessageTableInfo{" +
                "tableName='" + tableName + '\'' +
                ", id=" + id +
                ", chatType=" + chatType +
                ", appUid='" + appUid + '\'' +
                ", minIndex=" + minIndex +
                ", maxIndex=" + maxIndex +
                ", capacityIndex=" + capacityIndex +
                '}';
    }
}
