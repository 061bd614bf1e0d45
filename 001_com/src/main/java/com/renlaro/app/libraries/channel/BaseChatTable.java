/*
 * Base for chat SQL tables: it supplies a shared map from column name to SQL type and translates
 * single message flag bits into column names. Subclasses either reuse the shared type map or pass
 * their own to the parent table module. flagColumn lets callers find the column that a given bit
 * in a flag mask refers to.
 */
package com.renlaro.app.libraries.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础会话字段
 */
public abstract class BaseChatTable extends SqlTableModule implements ChatColumns {

    public static final int NO_FLAG = -1;

    /**
     * Filled once in the static block and shared by every subclass that uses the three-argument
     * constructor. It is protected and mutable, so an entry one subclass adds is seen by all of
     * them.
     */
    protected static Map<String, String> COLUMN_TYPES = new HashMap<>();
    /**
     * Each key is a distinct single power-of-two bit. table_name, appUid, position and status have
     * types but no bit here, so flagColumn never returns them.
     */
    private static Map<Integer, String> FLAG_COLUMNS = new HashMap<>();

    static {
        COLUMN_TYPES.put("", "integer primary key autoincrement");
        COLUMN_TYPES.put("table_name", "text");
        COLUMN_TYPES.put("appUid", "text");

        COLUMN_TYPES.put("chat_type", "int");
        COLUMN_TYPES.put("target_id", "text");
        COLUMN_TYPES.put("target_type", "int");
        COLUMN_TYPES.put("timestamp", "long");
        COLUMN_TYPES.put("unread_count", "int");
        COLUMN_TYPES.put("flags", "long");
        COLUMN_TYPES.put("data_flags", "int");
        COLUMN_TYPES.put("last_msg", "text");
        COLUMN_TYPES.put("at_msg", "text");
        COLUMN_TYPES.put("extensions", "text");

        COLUMN_TYPES.put("msg_index", "int");
        COLUMN_TYPES.put("msg_id", "text");
        COLUMN_TYPES.put("sender_uid", "text");
        COLUMN_TYPES.put("data", "text");
        COLUMN_TYPES.put("data_type", "text");
        COLUMN_TYPES.put("seq_no", "long");
        COLUMN_TYPES.put("send_time", "long");
        COLUMN_TYPES.put("state", "int");
        COLUMN_TYPES.put("position", "int");
        COLUMN_TYPES.put("status", "int");
        COLUMN_TYPES.put("modifytime", "long");

        FLAG_COLUMNS.put(2, "chat_type");
        FLAG_COLUMNS.put(4, "target_id");
        FLAG_COLUMNS.put(4096, "timestamp");
        FLAG_COLUMNS.put(32, "unread_count");
        FLAG_COLUMNS.put(8, "flags");
        FLAG_COLUMNS.put(16, "data_flags");
        FLAG_COLUMNS.put(64, "last_msg");
        FLAG_COLUMNS.put(128, "at_msg");
        FLAG_COLUMNS.put(4194304, "extensions");

        FLAG_COLUMNS.put(131072, "msg_index");
        FLAG_COLUMNS.put(65536, "msg_id");
        FLAG_COLUMNS.put(1048576, "sender_uid");
        FLAG_COLUMNS.put(1024, "data");
        FLAG_COLUMNS.put(2048, "data_type");
        FLAG_COLUMNS.put(262144, "seq_no");
        FLAG_COLUMNS.put(524288, "send_time");
        FLAG_COLUMNS.put(512, "state");
        FLAG_COLUMNS.put(67108864, "modifytime");
    }

    public BaseChatTable(String name, String[] keys, String[] columns) {
        super(name, keys, COLUMN_TYPES, columns);
    }

    public BaseChatTable(String name, String[] keys, Map<String, String> types, String[] columns) {
        super(name, keys, types, columns);
    }

    /**
     * Returns the column for flag only when that bit is set in flags. For example, flags 66 (2 |
     * 64) with flag 64 gives "last_msg", and with flag 32 gives null. A combined or unmapped flag
     * also gives null, even when its bits are set.
     */
    public static String flagColumn(int flags, @MessageFlags int flag) {
        if ((flags & flag) > 0) {
            return FLAG_COLUMNS.get(flag);
        }
        return null;
    }

}
