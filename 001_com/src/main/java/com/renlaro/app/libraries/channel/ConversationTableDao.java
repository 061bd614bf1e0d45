/*
 * Persists conversation records in a database table keyed by app user id, chat type and target id.
 * Per-user extras go into SharedPreferences files named with an MD5 of the user id. Insert
 * arguments follow COLUMNS order, updates pick columns from a bit mask, and readRecord maps
 * columns back to setters. All three share one field-to-column pairing that is not by name, so
 * they must be changed together. Reads return only rows with status 0, while updates match a row
 * whatever its status. Database exceptions are caught and turned into false, null or empty
 * results.
 */
package com.renlaro.app.libraries.channel;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 会话存储表
 *
 */
public class ConversationTableDao extends BaseChatTable {

    /**
     * This is the current table; loadLegacyFlags reads a separate table named conversations.
     */
    private static final String TABLE_NAME = "conversations_table";

    /**
     * Both insert methods list their arguments in exactly this order, so reordering or adding a
     * column needs the same change there and in readRecord.
     */
    public static final String[] COLUMNS = {
        "appUid",
        "chat_type",
        "target_id",
        "target_type",
        "title",
        "icon_url",
        "unread_count",
        "position",
        "remind_type",
        "create_time",
        "modify_time",
        "status",
        "local_data",
        "extra_data",
        "remote_data",
    };

    /**
     * The identifying triple for a row; loadConversation and updateColumns filter on these same
     * three columns.
     */
    private static final String[] UNIQUE_COLUMNS = {
        "appUid",
        "chat_type",
        "target_id"
    };

    /**
     * Supplies the SharedPreferences used for the legacy-flag marker and the current-conversation
     * value.
     */
    private SdkContext appContext;

    //
    // ---------------------------- DDL & Query Sql ----------------------------
    //

    public ConversationTableDao(SdkContext appContext) {
        super(TABLE_NAME, COLUMNS, UNIQUE_COLUMNS);
        this.appContext = appContext;
    }

    /**
     * Downgrading from old version 1, 2 or 3 calls onCreate on the database; for any other old
     * version this method does nothing.
     */
    @Override
    public void onDowngrade(SqlDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
                onCreate(db);
                break;
            default:
                break;
        }
    }

    /**
     * Maps chat type and target id to flags for rows of the conversations table whose flags are
     * positive. Only the first call per user reads anything; later calls find the marker and
     * return an empty map. Null preferences also give an empty map.
     */
    public Map<ConversationIdentity, Integer> loadLegacyFlags(String appUid) {
        Map<ConversationIdentity, Integer> flagsMap = new HashMap<>();

        // 老数据的 conversationFlags 只处理一次
        SharedPreferences preferences = appContext.getPrefs("PREF_HANLDE_OLD_CONVERSATION" + FileDigestUtils.md5(appUid));
        if (preferences == null) {
            return flagsMap;
        }

        boolean flag = preferences.getBoolean("KEY_HANLDE_OLD_CONVERSATION", false);

        if (flag) {
            return flagsMap;
        }

        // The marker is written before the query, so an exception below still counts as handled
        // and the read is never retried.
        preferences.edit().putBoolean("KEY_HANLDE_OLD_CONVERSATION", true).apply();

        try {
            String sql = "select chat_type,target_id,flags from conversations where appUid = ? and flags > 0";
            Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] {appUid});
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        int legacyChatType = cursor.getInt(cursor.getColumnIndex("chat_type"));
                        String legacyTargetId = cursor.getString(cursor.getColumnIndex("target_id"));
                        int legacyFlag = cursor.getInt(cursor.getColumnIndex("flags"));

                        // Rows with an empty target id are dropped; the flags check repeats the
                        // SQL filter.
                        if (!TextUtils.isEmpty(legacyTargetId) && legacyFlag > 0) {
                            flagsMap.put(ConversationIdentity.obtain(legacyChatType, legacyTargetId), legacyFlag);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            // Any Throwable is only printed; entries collected before it are still returned.
            e.printStackTrace();
        }
        return flagsMap;
    }

    /**
     * Writes all records in one transaction. setTransactionSuccessful runs only after every row,
     * so one failing row ends the transaction unmarked and returns false. An empty list writes
     * nothing and returns true. A null list throws inside the try and returns false.
     */
    public boolean insertConversations(List<ConversationRecord> records) {
        String insertSql = buildInsertOrReplace(table, columns);

        SqlDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ConversationRecord r : records) {
                // The getters line up with COLUMNS by position: unreadCount goes to target_type,
                // remoteDataJson to title, localDataJson to icon_url, doNotDisturb to
                // unread_count, sortWeight to remind_type, lastReadTime to create_time,
                // lastMessageTime to modify_time, extraJson to local_data, lastMessageJson to
                // extra_data and extensionJson to remote_data. readRecord reverses exactly this
                // pairing.
                Object[] args = new Object[] {
                    r.getAppUid(),
                    r.getChatType(),
                    r.getTargetId(),
                    r.getUnreadCount(),
                    r.getRemoteDataJson(),
                    r.getLocalDataJson(),
                    r.getDoNotDisturb(),
                    r.getPosition(),
                    r.getSortWeight(),
                    r.getLastReadTime(),
                    r.getLastMessageTime(),
                    r.getStatus(),
                    r.getExtraJson(),
                    r.getLastMessageJson(),
                    r.getExtensionJson(),
                };
                db.execSqlWithArgs(insertSql, args);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Single-record form of insertConversations, with the same argument order and the same
     * false-on-exception result.
     */
    public boolean insertConversation(ConversationRecord info) {

        String insertSql = buildInsertOrReplace(table, columns);

        SqlDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            Object[] args = new Object[] {
                info.getAppUid(),
                info.getChatType(),
                info.getTargetId(),
                info.getUnreadCount(),

                info.getRemoteDataJson(),
                info.getLocalDataJson(),
                info.getDoNotDisturb(),

                info.getPosition(),
                info.getSortWeight(),
                info.getLastReadTime(),

                info.getLastMessageTime(),
                info.getStatus(),
                info.getExtraJson(),

                info.getLastMessageJson(),
                info.getExtensionJson(),
            };
            db.execSqlWithArgs(insertSql, args);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Writes only the columns whose bits are set. Flags of 0, or only unknown bits, give empty
     * arrays, and updateColumns then returns false without touching the database.
     */
    public boolean updateConversation(ConversationRecord recordElement, @BitFlags long flags) {
        Pair<String[], Object[]> pair = buildUpdateArgs(recordElement, flags);
        return updateColumns(recordElement.getAppUid(),
            recordElement.getChatType(), recordElement.getTargetId(), pair.first, pair.second);
    }

    /**
     * Runs one query per identity and keeps the input order. Identities with no row or a non-zero
     * status are left out, so the result can be shorter than the input.
     */
    public List<ConversationRecord> loadConversations(String appUid, List<ConversationIdentity> identityList) {
        List<ConversationRecord> records = new ArrayList<>();

        if (identityList == null || identityList.isEmpty()) {
            return records;
        }

        for (ConversationIdentity identity : identityList) {
            ConversationRecord record = loadConversation(appUid, identity.chatType, identity.targetId);
            if (record != null) {
                records.add(record);
            }
        }
        return records;
    }

    public ConversationRecord loadConversation(String appUid, int chatType, String targetId) {
        long start = System.currentTimeMillis();
        // Filters on the identifying triple plus status 0; if several rows match, the one with the
        // latest modify_time wins.
        String selectSql = buildSelect(table,
            columns,
            buildWhereAnd(
                "appUid",
                "chat_type",
                "target_id",
                "status")
                + " ORDER BY modify_time DESC LIMIT 1"
        );

        Cursor cursor = null;
        try {
            // String.valueOf turns a null target id into the text "null", which is then matched
            // literally.
            cursor = getReadableDatabase().rawQuery(selectSql, new String[] {appUid, String.valueOf(chatType), String.valueOf(targetId), String.valueOf(0)});
            // A query that finds no row returns null from here.
            return readFirst(cursor);
        } catch (Exception e) {
            ImLog.warn(logTag, "loadConversationList >> Exception");
            ImLog.warn(logTag, e);
        } finally {
            // 关闭游标
            if (cursor != null) {
                cursor.close();
            }
        }

        // Every path that does not throw returns inside the try, so this timing line and the null
        // below run only after an exception.
        ImLog.info(logTag, "loadConversationList >> appUid: %s costTime: %s", appUid,
            (System.currentTimeMillis() - start));

        return null;
    }

    public List<ConversationRecord> loadAllConversations(String appUid) {
        long start = System.currentTimeMillis();

        List<ConversationRecord> recordList = new ArrayList<>(0);

        // Returns the user's rows with status 0, highest position first and, among equal
        // positions, latest modify_time first.
        String selectSql = buildSelect(table, columns,
            buildWhereAnd("appUid", "status")
                + " ORDER BY position DESC,modify_time DESC");

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(selectSql, new String[] {appUid, String.valueOf(0)});
            return readList(cursor);
        } catch (Exception e) {
            ImLog.warn(logTag, "loadConversationList >> Exception");
            ImLog.warn(logTag, e);
        } finally {
            // 关闭游标
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only when the query threw, so the caller then gets the empty list below.
        ImLog.info(logTag, "loadConversationList >> appUid: %s costTime: %s", appUid,
            (System.currentTimeMillis() - start));

        return recordList;
    }

    /**
     * 保存当前正在查看的会话
     */
    public void saveCurrentConversation(String appUid, ConversationIdentity info) {

        // Uses a per-user preference file; if the context returns none, nothing is saved and no
        // error is raised.
        SharedPreferences preferences = this.appContext.getPrefs("PREF_NAME_CONVERSATION_EXTRA" + FileDigestUtils
            .md5(appUid));
        if (preferences != null) {
            // Stores the identity as JSON under cur_conversation, replacing any earlier value.
            // apply updates memory at once and writes to disk later.
            preferences.edit().putString("cur_conversation", JSON.toJSONString(info)).apply();
        }
    }

    /**
     * 清除当前会话
     */
    public void clearCurrentConversation(String appUid, ConversationIdentity info) {

        // The info argument is not checked: whatever conversation is stored for the user is
        // removed.
        SharedPreferences preferences = this.appContext.getPrefs("PREF_NAME_CONVERSATION_EXTRA" + FileDigestUtils
            .md5(appUid));
        if (preferences != null) {
            preferences.edit().remove("cur_conversation").apply();
        }
    }

    //
    // ---------------------------- Private Method ----------------------------
    //

    private Pair<String[], Object[]> buildUpdateArgs(ConversationRecord info, @BitFlags long flags) {
        String key = null;
        Object newValue = null;
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();

        // Each set bit adds one column and its value at the same index, so the two lists stay
        // paired. For example, flags 0x21 give columns [title, modify_time] with values
        // [remoteDataJson, lastMessageTime].
        if ((flags & 1L) > 0) {
            key = "title";
            newValue = info.getRemoteDataJson();
            columns.add(key);
            values.add(newValue);
        }

        if ((flags & 2L) > 0) {
            key = "icon_url";
            newValue = info.getLocalDataJson();
            columns.add(key);
            values.add(newValue);
        }

        if ((flags & 4L) > 0) {
            key = "unread_count";
            newValue = info.getDoNotDisturb();
            columns.add(key);
            values.add(newValue);
        }

        if ((flags & 8L) > 0) {
            key = "position";
            newValue = info.getPosition();
            columns.add(key);
            values.add(newValue);
        }

        if ((flags & 0x10L) > 0) {
            key = "remind_type";
            newValue = info.getSortWeight();
            columns.add(key);
            values.add(newValue);
        }

        if ((flags & 0x20L) > 0) {
            key = "modify_time";
            newValue = info.getLastMessageTime();
            columns.add(key);
            values.add(newValue);
        }

        if ((flags & 0x40L) > 0) {
            key = "status";
            newValue = info.getStatus();
            columns.add(key);
            values.add(newValue);
        }

        if ((flags & 0x80L) > 0) {
            key = "local_data";
            newValue = info.getExtraJson();
            columns.add(key);
            values.add(newValue);
        }

        // Bit 0x200 is tested before 0x100, so extra_data comes before remote_data. The order
        // matters only for keeping each column with its value.
        if ((flags & 0x200L) > 0) {
            key = "extra_data";
            newValue = info.getLastMessageJson();
            columns.add(key);
            values.add(newValue);
        }

        if ((flags & 0x100L) > 0) {
            key = "remote_data";
            newValue = info.getExtensionJson();
            columns.add(key);
            values.add(newValue);
        }

        // unreadCount (target_type) and lastReadTime (create_time) have no bit, so only a full
        // insert changes them.
        String[] keys = new String[columns.size()];
        columns.toArray(keys);

        Object[] objects = new Object[values.size()];
        values.toArray(objects);

        return new Pair<>(keys, objects);
    }

    private boolean updateColumns(String appUid, @ChatType int chatType, String targetId, String[] column, Object[] newValues) {

        if (column == null || column.length == 0 || newValues == null || newValues.length == 0) {
            ImLog.warn(logTag, "updateConversationColumns >>  chatType: %s targetId: %s column or newValues is invalid.", chatType, targetId);
            return false;
        }

        long start = System.currentTimeMillis();
        // There is no status condition here, so rows with any status are updated.
        String updateSql = buildUpdate(table, column, buildWhereAnd("appUid", "chat_type", "target_id"));

        try {
            // The bound values are the SET values in column order, then appUid, chat_type and
            // target_id for the WHERE clause. For example, two columns give five arguments.
            List<Object> args = new ArrayList<>(Arrays.asList(newValues));
            args.addAll(Arrays.asList(appUid, chatType, targetId));

            getWritableDatabase().execSqlWithArgs(updateSql, args.toArray());
            return true;
        } catch (Exception e) {
            ImLog.warn(logTag, "updateConversationColumns >> Exception");
            ImLog.warn(logTag, e);

            // The detailed columns, values and timing line is logged only when the update fails.
            ImLog.debug(logTag, "updateConversationColumns >> chatType: %s targetId: %s columns:%s newValues: %s costTime: %s",
                chatType, targetId, JSON.toJSONString(column), JSON.toJSONString(newValues), (System.currentTimeMillis() - start));
        }
        return false;
    }

    /**
     * Reads only the first row and returns null if the cursor is null or empty; the caller closes
     * the cursor.
     */
    private ConversationRecord readFirst(Cursor cursor) {
        ConversationRecord info = null;

        // 从数据库中查找是否存在
        if (cursor != null && cursor.moveToFirst()) {
            info = readRecord(cursor);
        }
        return info;
    }

    /**
     * Reads the current row without moving the cursor, using the pairing described at the insert
     * arguments.
     */
    private ConversationRecord readRecord(Cursor cursor) {

        ConversationRecord info = new ConversationRecord();

        info.setAppUid(cursor.getString(cursor.getColumnIndex("appUid")));
        info.setChatType(cursor.getInt(cursor.getColumnIndex("chat_type")));
        info.setTargetId(cursor.getString(cursor.getColumnIndex("target_id")));
        info.setUnreadCount(cursor.getInt(cursor.getColumnIndex("target_type")));

        info.setRemoteDataJson(cursor.getString(cursor.getColumnIndex("title")));
        info.setLocalDataJson(cursor.getString(cursor.getColumnIndex("icon_url")));

        info.setLastReadTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        info.setLastMessageTime(cursor.getLong(cursor.getColumnIndex("modify_time")));
        info.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
        info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        info.setDoNotDisturb(cursor.getInt(cursor.getColumnIndex("unread_count")));

        info.setExtraJson(cursor.getString(cursor.getColumnIndex("local_data")));
        info.setLastMessageJson(cursor.getString(cursor.getColumnIndex("extra_data")));
        info.setSortWeight(cursor.getInt(cursor.getColumnIndex("remind_type")));
        info.setExtensionJson(cursor.getString(cursor.getColumnIndex("remote_data")));

        return info;
    }

    /**
     * Collects every row from first to last and closes the cursor even if reading a row throws; a
     * null cursor gives an empty list.
     */
    private List<ConversationRecord> readList(Cursor cursor) {
        ConversationRecord info;
        List<ConversationRecord> recordList = new LinkedList<>();

        // 从数据库中查找是否存在
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        info = readRecord(cursor);

                        // 添加到返回列表中
                        recordList.add(info);

                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return recordList;
    }
}
