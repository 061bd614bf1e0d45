/*
 * Assigns each message a per-chat-type sequence index and tracks the message tables that hold
 * those messages for one appUid. On first use, reload reads every row of the index table for that
 * appUid and asks each listed message table for its lowest and highest msg_index; the highest
 * value per chat type becomes the counter that assignIndex advances and nextIndex only peeks at.
 * createTable names a new table from the highest id in the index table plus one, gives it room for
 * 30000 indices, adds it to the in-memory lists and writes a matching index row. Public and
 * package entry points that touch the counters are synchronized on this object.
 */
package cn.gardero.im.core.message.model;

import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.libraries.channel.BaseChatTable;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.SqlDatabase;
import com.renlaro.app.libraries.channel.SqlErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 消息表索引
 */
public class MessageTableIndex extends BaseChatTable {

    // 消息索引表名
    private static final String INDEX_TABLE_NAME = "all_message_table_idx";
    // 消息表名前缀
    private static final String TABLE_NAME_PREFIX = "all_message_table_";
    // 单张消息表的索引容量
    private static final int TABLE_MESSAGE_CAPACITY = 30000;
    // 消息索引表字段
    private static final String[] INDEX_COLUMNS = {"id", "appUid", "chat_type", "table_name"};
    // consts
    private static final String[] NO_ARGS = new String[0];

    // 是否从数据库加载过了
    private volatile boolean loaded = false;

    /**
     * Highest index found or handed out per chat type; SparseIntArray.get returns 0 for a missing
     * key, so the first message of a type with nothing stored gets index 1.
     */
    private SparseIntArray indexByChatType = new SparseIntArray(2);
    /**
     * Message tables per chat type, appended in the order rows are read or tables are created.
     */
    private SparseArray<Vector<MessageTable>> tablesByChatType = new SparseArray<>();

    MessageTableIndex() {
        super(INDEX_TABLE_NAME, INDEX_COLUMNS, NO_ARGS);
    }


    /**
     * Reads the index table from the database only on first use, or every time readStrategy is
     * true; both fields are replaced as a whole, so counters restart from the highest stored index.
     */
    public synchronized void reload(String appUid, boolean readStrategy) {
        long time = System.currentTimeMillis();
        if (!loaded || readStrategy) {
            // The counters must be reset before loadMessageTables runs, because that method writes
            // into this field row by row; resetting afterwards would discard what it loaded.
            indexByChatType = new SparseIntArray(2);
            tablesByChatType = loadMessageTables(appUid);
            // Set even when the load failed part way, since loadMessageTables swallows errors; a
            // later call retries only when readStrategy is true.
            loaded = true;
        }
    }

    /**
     * Fills in an index only when the message has a negative one. Example: stored max 41 for its
     * chat type gives the message 42 and moves the counter to 42.
     */
    synchronized void assignIndex(String appUid, MessageInfo info) {
        if (info == null)
            return;
        if (info.getIndex() >= 0) {
            return;
        }
        reload(appUid, false);
        int maxValue = indexByChatType.get(info.getChatType());
        int currentIndex = maxValue + 1;
        info.setIndex(currentIndex);
        indexByChatType.put(info.getChatType(), currentIndex);
    }

    /**
     * Same arithmetic as assignIndex but nothing is stored, so two calls in a row return the same
     * value; returns the message's own index if already set, or -1 for null.
     */
    synchronized int nextIndex(String appUid, MessageInfo info) {
        if (info == null)
            return -1;
        if (info.getIndex() >= 0) {
            return info.getIndex();
        }
        reload(appUid, false);
        int maxValue = indexByChatType.get(info.getChatType());
        return maxValue + 1;
    }

    @Override
    public void onCreate(SqlDatabase db) {
        super.onCreate(db);
    }

    /**
     * 添加消息表的索引记录
     */
    private void addIndexRecord(String appUid, @ChatType int chatType, String tableName) {
        long time = System.currentTimeMillis();
        try {
            String sql = buildInsert(table, new String[]{"appUid", "chat_type", "table_name"});
            getWritableDatabase().execSqlWithArgs(sql, new Object[]{appUid, chatType, tableName});
        } catch (Exception e) {
            // Failures are logged, not thrown, so createTable still returns and keeps the table
            // registered in memory.
            ImLog.warn(logTag, "addMessageIndexTableItem error", e);
        }
        ImLog.debug(logTag, "addMessageTableNameRecord >> chatType: %s tableName: %s", chatType, tableName);
    }


    private SparseArray<Vector<MessageTable>> loadMessageTables(String appUid) {
        SparseArray<Vector<MessageTable>> list = new SparseArray<>();
        Cursor cursor = null;
        try {
            // A missing appUid is only reported; the query below still runs with it.
            if (TextUtils.isEmpty(appUid)) {
                SqlErrorReporter.reportMissingAppUid("chat");
            }
            String where = "appUid=? ";
            String sql = buildSelect(table, INDEX_COLUMNS, where);
            cursor = getReadableDatabase().rawQuery(sql, new String[]{appUid});
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String tableName = cursor.getString(cursor.getColumnIndex("table_name"));
                    if (TextUtils.isEmpty(tableName)) {
                        // Advancing before continue is needed; without it the loop would read the
                        // same row forever.
                        cursor.moveToNext();
                        continue;
                    }
                    MessageTableInfo info = new MessageTableInfo(appUid);
                    info.setTableName(tableName);
                    info.setChatType(cursor.getInt(cursor.getColumnIndex("chat_type")));
                    info.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    // Both bounds come back as 0 if the query on that table fails.
                    Pair<Integer, Integer> pair = queryIndexRange(tableName);
                    info.setMinIndex(pair.first);
                    info.setMaxIndex(pair.second);
                    // With several tables of one chat type the highest max wins, e.g. tables
                    // ending at 29999 and 45000 leave the counter at 45000.
                    indexByChatType.put(info.getChatType(),
                            Math.max(indexByChatType.get(info.getChatType()), info.getMaxIndex()));

                    Vector<MessageTable> tableList = list.get(info.getChatType());
                    if (tableList == null) {
                        tableList = new Vector<>();
                    }
                    // Capacity ends at min + 29999 unless the table already holds more: min 1
                    // gives 30000, but a max of 31000 gives 31000.
                    info.setCapacityIndex(Math.max(info.getMaxIndex(),
                            info.getMinIndex() + TABLE_MESSAGE_CAPACITY - 1));

                    MessageTable messageTable = new MessageTable(getConfig());
                    ImLog.debug(logTag, "loadMessageTables >> chatType:%s messageTable: %s", info.getChatType(), messageTable);
                    tableList.add(messageTable);
                    list.put(info.getChatType(), tableList);
                    cursor.moveToNext();
                }
            }
        } catch (Throwable e) {
            // Whatever was collected before the error is still returned, and the counters keep the
            // rows already read.
            ImLog.warn(logTag, "loadMessageTables >> Throwable");
            ImLog.warn(logTag, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * 查询指定的消息表
     *
     * @param appUid    appUid
     * @param chatType  聊天类型
     * @param msgIndex  消息索引号
     * @return 始终为 null
     */
    @Nullable
    MessageTable findTable(String appUid, int chatType, int msgIndex) {

        List<MessageTable> list = listTables(appUid, chatType);

        return null;
    }

    /**
     * nextIndex is called for its side effect of loading the index on first use; its result is
     * discarded. Returns the last listed table, or null when the list is empty.
     */
    MessageTable getLatestTable(String appUid, MessageInfo info) {
        nextIndex(appUid, info);
        List<MessageTable> list = listTables(appUid, info.getChatType());
        return list.size() > 0 ? list.get(list.size() - 1) : null;
    }

    /**
     * 创建新的消息表
     * 并添加一条消息索引表的记录，记录该消息表的名称、类型、所属人 等
     *
     * @param appUid   appUid
     * @param chatType 聊天类型
     * @param minIndex 最小索引号
     * @return 对象
     */
    private synchronized MessageTable createTable(String appUid, int chatType, int minIndex) {
        MessageTableInfo info = new MessageTableInfo(appUid);
        // The new id is the highest id in the index table plus one, e.g. max id 7 gives id 8 and
        // the name prefix plus 8; 0 is used if the query fails.
        Pair<Integer, Integer> pair = queryCountAndMaxId();
        info.setChatType(chatType);
        info.setId(pair.second + 1);
        info.setTableName(TABLE_NAME_PREFIX + info.getId());
        info.setMinIndex(minIndex);
        // A new table starts empty at minIndex and covers 30000 indices, e.g. minIndex 60001 up to
        // 90000.
        info.setMaxIndex(minIndex);
        info.setCapacityIndex(minIndex + TABLE_MESSAGE_CAPACITY - 1);

        MessageTable messageTable = new MessageTable(getConfig());
        // The per-type list is created on the first table of that chat type.
        Vector<MessageTable> tables = tablesByChatType.get(chatType);
        if (tables == null) {
            tables = new Vector<>();
        }
        tables.add(messageTable);
        tablesByChatType.put(chatType, tables);

        // 添加对应消息表的索引记录
        addIndexRecord(appUid, chatType, messageTable.getTableName());
        return messageTable;
    }

    /**
     * 查询消息表中的最小与最大消息索引
     *
     * @param tableName 消息表名称
     * @return 最小和最大索引值，查询失败时为 0
     */
    private Pair<Integer, Integer> queryIndexRange(String tableName) {
        int minIdx = 0;
        int maxIdx = 0;
        Cursor cursor = null;
        try {
            // The table name is concatenated because SQL identifiers cannot be bound as arguments.
            cursor = getWritableDatabase().rawQuery("SELECT min(msg_index), max(msg_index) " +
                    "FROM " + tableName, null);
            if (cursor.moveToFirst()) {
                minIdx = cursor.getInt(0);
                maxIdx = cursor.getInt(1);
            }
        } catch (Exception e) {
            ImLog.warn(logTag, "queryMessageListTableCount error");
            ImLog.warn(logTag, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new Pair<>(minIdx, maxIdx);
    }


    /**
     * Returns a fresh ArrayList on every call, so callers may change it without touching this
     * object's state.
     */
    List<MessageTable> listTables(String appUid, int chatType) {
        return new ArrayList<>();
    }

    List<MessageTable> listAllTables(String appUid) {
        return new ArrayList<>();
    }

    /**
     * First value is the row count of the index table, second the highest id; both stay 0 if the
     * query fails.
     */
    private Pair<Integer, Integer> queryCountAndMaxId() {

        int count = 0;
        int maxId = 0;
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery("SELECT count(*), max(id) " +
                    "FROM " + INDEX_TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
                maxId = cursor.getInt(1);
            }
        } catch (Exception e) {
            ImLog.warn(logTag, "queryMessageListTableCount error");
            ImLog.warn(logTag, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new Pair<>(count, maxId);
    }
}
