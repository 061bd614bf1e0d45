/*
 * Holds one row of the log table: id, encoded data blob, priority, insert time and two extension
 * fields.
 */
package com.renlaro.app.libraries.channel;

public class AcLogRecord {

    public int recordId;
    public byte[] data;
    public int priority;
    public long insertTime;
    public int extend1;
    public String extend2;

    /**
     * With this constructor, extend1 and extend2 keep their defaults, 0 and null.
     */
    public AcLogRecord(int recordId, byte[] data, int priority, long insertTime) {
        this.recordId = recordId;
        this.data = data;
        this.priority = priority;
        this.insertTime = insertTime;
    }

    public AcLogRecord(int recordId, byte[] data, int priority, long insertTime, int extend1, String extend2) {
        this(recordId, data, priority, insertTime);
        this.extend1 = extend1;
        this.extend2 = extend2;
    }
}
