/*
 * Stores and reads chat messages per account in one SQLite table, using the SQL builders and the
 * encrypt/decrypt helpers of BaseChatTable. Writes go through saveMessage, which either inserts a
 * whole row and then trims the conversation, or updates only the columns that buildColumnValues
 * picks from an option bit mask. Deleting mostly marks rows with data_flags 2, and the
 * conversation queries keep only rows whose data_flags is 1, so marked rows drop out of them.
 * Every query hands its cursor to readMessages, which rebuilds MessageInfo objects and reverses
 * the descending send_time order, so lists come back oldest first.
 */
package cn.gardero.im.core.message.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationKeys;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.message.MessageFlag;

import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.BaseChatTable;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.MessageFlags;
import com.renlaro.app.libraries.channel.SqlDatabase;
import com.renlaro.app.libraries.channel.MessageStatReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MessageTable extends BaseChatTable {

    /**
     * Name of the physical table; the onDowngrade and trimMessageCount SQL use it directly instead
     * of the inherited table field.
     */
    private static final String TABLE_NAME = "message_im_table";

    /**
     * Full column set handed to the base class. msg_index comes first and is also the only primary
     * key, and readMessages reads each of these columns by name.
     */
    public static final String[] ALL_COLUMNS = {
            "msg_index",
            "msg_id",
            "appUid",
            "chat_type",
            "target_id",
            "sender_uid",
            "data",
            "data_type",
            "seq_no",
            "send_time",
            "state",
            "flags",
            "data_flags",
            "extensions",
            "modifytime",
            "trace_id",
    };

    /**
     * Same columns minus msg_index. The create statement and the full insert both use this list,
     * so the row's msg_index is never taken from MessageInfo on insert.
     */
    public static final String[] COLUMNS_WITHOUT_INDEX = {
            "msg_id",
            "appUid",
            "chat_type",
            "target_id",
            "sender_uid",
            "data",
            "data_type",
            "seq_no",
            "send_time",
            "state",
            "flags",
            "data_flags",
            "extensions",
            "modifytime",
            "trace_id",
    };

    /**
     * Single-column primary key passed to the base class alongside ALL_COLUMNS.
     */
    private static final String[] PRIMARY_KEYS = new String[]{"msg_index"};

    private SdkContext sdkContext;

    /**
     * Package-private, so instances are created from within this package; the base class receives
     * the table name, columns and key.
     */
    MessageTable(SdkContext sdkContext) {
        super(TABLE_NAME, ALL_COLUMNS, PRIMARY_KEYS);
        this.sdkContext = sdkContext;
    }

    @Override
    public void onCreate(SqlDatabase db) {
        // A failure while creating the table is logged and swallowed, so callers such as
        // onDowngrade carry on even if the table was not made.
        try {
            // 创建消息表
            db.execSqlWithArgs(buildCreateTableWithKey(table, COLUMNS_WITHOUT_INDEX,
                    "msg_index", true), (Object[]) null);
        } catch (Exception e) {
            ImLog.error(logTag, "create conversations table error:");
            ImLog.error(logTag, e);
        }
    }

    @Override
    public void onDowngrade(SqlDatabase db, int oldVersion, int newVersion) {
        // The cases deliberately fall through: versions 1 to 4 recreate the table and then also
        // run the version-5 step that adds trace_id. Version 5 only adds the column. If the column
        // already exists, the ALTER throws and the exception is only printed.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
                onCreate(db);
            case 5:
                try {
                    db.execSql("ALTER TABLE " + TABLE_NAME + " ADD COLUMN trace_id Text;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Writes one message for the account appUid. An empty appUid makes this a silent no-op, and
     * database errors on the full-insert path are reported and rethrown.
     */
    public void saveMessage(String appUid, MessageInfo info,
                            @MessageFlags int options) throws Exception {
        if (TextUtils.isEmpty(appUid)) {
            return;
        }
        // 所有列都需要写入时，直接插入整条消息
        if ((options & 0x46f8e0e) == 0x46f8e0e) {
            try {
                // Values must follow COLUMNS_WITHOUT_INDEX order. Note that the appUid argument
                // fills the appUid column, while info.getAppUid() fills sender_uid. State 1 is
                // stored as 4, data_flags is forced to 1 so the row is visible to queries, and
                // data and extensions are encrypted.
                String sql = buildInsertOrReplace(table, COLUMNS_WITHOUT_INDEX);
                getWritableDatabase().execSqlWithArgs(sql, new Object[]{
                        info.getMessageId(),
                        appUid,
                        info.getChatType(),
                        info.getTargetId(),
                        info.getAppUid(),
                        encrypt(info.getData()),
                        info.getDataType(),
                        info.getSeqNo(),
                        info.getSendTime(),
                        info.getState() == 1 ? 4 : info.getState(),
                        info.getFlags(),
                        1,
                        encrypt(info.getExtensions().toJSONString()),
                        info.getModifyTime(),
                        info.getTraceId()
                });
                // Runs only after a successful insert, so trimming never removes rows for a write
                // that failed.
                trimMessageCount(appUid, info.getChatType(), info.getTargetId());
            } catch (Exception e) {
                // 数据库写入失败，上报错误
                MessageStatReporter.reportStoreFailure(info, MessageStatReporter.buildErrorMap(104, e.getMessage()));

                // 正常写入消息，数据库失败要抛出异常
                throw e;
            }
        } else {
            // The partial update also needs data_flags 1 in its extra condition, so a row already
            // marked deleted (data_flags 2) is left untouched.
            Pair<String[], Object[]> pair = buildColumnValues(appUid, info, options);
            updateMessageColumns(appUid, info.getChatType(), info.getTargetId(),
                    pair.first, pair.second, "AND msg_index=? AND data_flags=? ",
                    new Object[]{info.getIndex(), 1});
        }
    }

    /**
     * 保留最近100条消息
     */
    private void trimMessageCount(String appUid, @ChatType int chatType, String targetId) {
        // The threshold uses the row count of the whole table across all accounts and
        // conversations, but the deletion below is limited to this one conversation.
        if (countMessages() > 100) {
            Cursor cursor = null;
            try {
                // Sorted newest first with offset 99, this yields the send_time of the 100th
                // newest message in the conversation. A conversation with fewer than 100 rows
                // returns nothing, so nothing is deleted.
                cursor = getWritableDatabase().rawQuery("SELECT send_time FROM " + TABLE_NAME + " " +
                        "WHERE appUid=? " +
                        "and chat_type=? " +
                        "and target_id=? " +
                        "order by send_time desc limit 1 offset 99", new String[]{appUid, chatType + "", targetId});
                if (cursor != null && cursor.moveToLast()) {
                    long sendTime = cursor.getLong(cursor.getColumnIndex("send_time"));
                    // Deletes only rows strictly older than that send_time. For example, with 130
                    // messages whose 100th newest has send_time 5000, the 30 rows below 5000 go,
                    // and rows tied at 5000 stay.
                    getWritableDatabase().execSqlWithArgs("DELETE FROM " + TABLE_NAME + " " +
                                    "WHERE appUid=? " +
                                    "and chat_type=? " +
                                    "and target_id=? " +
                                    "and send_time< ?",
                            new String[]{appUid, chatType + "", targetId, sendTime + ""});
                    ImLog.debug(logTag, "trimMessageCount success, sendTime = " + sendTime);
                }
            } catch (Exception e) {
                // Trimming is best effort: errors are printed and never reach saveMessage's
                // caller.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 检测数据表是否存在指定的字段
     *
     * @param db          数据库引用
     * @param tableName   数据表名称
     * @param conditional 匹配SQL语句的条件
     * @return 返回所处的字段是否存在
     */
    private boolean checkColumnExists(SqlDatabase db, String tableName, String conditional) {
        Cursor cursor = null;
        boolean result = false;
        try {
            // Matches the table's CREATE statement in sqlite_master against a LIKE pattern, so
            // conditional is a text fragment such as a column definition and not an exact column
            // name.
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[]{tableName, "%" + conditional + "%"});
            if (null == cursor) {
                return false;
            }
            if (cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            // Query errors are logged and the result stays false, the same as "not found".
            ImLog.error(logTag, "checkColumnExists..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 更新消息中的部分列值
     *
     * @param chatType          「必填」参数，更新哪种类型的对话
     * @param targetId          「必填」参数，更新对话的目标Id
     * @param columns           「必填」参数，需要更新的列
     * @param newValues         「必填」参数，需要更新的新值。顺序需要与columns中对应上
     * @param appendWhereSql    「可选」追加的where条件，然后通过sqlArgs中的参数，再做一轮过滤
     * @param appendSqlArgs     「可选」追加的查询where条件中的参数，与 appendWhereSql 的构建条件有关
     */
    public void updateMessageColumns(String appUid, @ChatType int chatType, String targetId,
                                     String[] columns, Object[] newValues, String appendWhereSql, Object[] appendSqlArgs) throws Exception {
        // Logs the full request before the early returns, so even calls that end up doing nothing
        // appear in the debug log.
        ImLog.debug(logTag, "updateMessageColumns " +
                ">>  chatType: %s" +
                " targetId: %s" +
                ", columns: %s" +
                ", newValues: %s" +
                ", appendWhereSql: %s" +
                ", appendSqlArgs: %s", chatType, targetId, buildJoin(",", columns), joinValues(",", newValues), buildJoin(",", appendWhereSql), joinValues(",", appendSqlArgs));
        // 容错处理
        boolean noColumnsToUpdate = columns == null;
        if (noColumnsToUpdate) {
            return;
        }
        if (TextUtils.isEmpty(appUid)) {
            return;
        }
        // appendWhereSql is joined right after the base condition with no separator, so it has to
        // begin with its own "AND", as in "AND msg_index=? ".
        String where =
                buildWhereAnd("chat_type",
                        "target_id",
                        "appUid") +
                        (TextUtils.isEmpty(appendWhereSql) ? "" : appendWhereSql);
        String sql = buildUpdate(table, columns, where);

        // Bound arguments must follow placeholder order: first the SET values, then chatType,
        // targetId and appUid in the order buildWhereAnd received their names, then the appended
        // arguments.
        List newArgs = new ArrayList(Arrays.asList(newValues));
        newArgs.addAll(Arrays.asList(chatType, targetId, appUid));

        // Appended arguments are added only when appendWhereSql is non-empty, so giving arguments
        // without SQL leaves them out.
        if (!TextUtils.isEmpty(appendWhereSql) && appendSqlArgs != null && appendSqlArgs.length > 0) {
            newArgs.addAll(Arrays.asList(appendSqlArgs));
        }
        getWritableDatabase().execSqlWithArgs(sql, newArgs.toArray());
    }

    /**
     * Looks up by message id with no data_flags filter, so rows marked deleted are returned too.
     */
    public List<MessageInfo> queryByMsgId(String appUid, String msgId) {
        if (TextUtils.isEmpty(appUid)) {
            return new ArrayList<>();
        }
        String sql = buildSelect(table, columns, buildWhereAnd("msg_id",
                "appUid"));
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{msgId, appUid});
        return readMessages(cursor, -1).first;
    }


    /**
     * Returns every row of every account, including rows marked deleted.
     */
    public List<MessageInfo> queryAllMessages() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + table, new String[0]);
        return readMessages(cursor, -1).first;
    }

    /**
     * Counts all rows in the table, with no account or conversation filter. A null or empty cursor
     * gives 0, and the cursor is closed in finally.
     */
    public long countMessages() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT count(*) FROM " + table, new String[0]);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        } else {
            try {
                if (!cursor.moveToFirst()) {
                    return 0;
                }
                return cursor.getLong(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    /**
     * Counts the conversation's stored messages in this state (5: received, not read yet).
     */
    public int countByState(String appUid, int chatType, String targetId, int state) {
        // Counts only rows with data_flags 1 for this account and conversation. The string
        // arguments must follow the buildWhereAnd column order.
        Cursor cursor = getReadableDatabase().rawQuery(buildSelect(table, new String[]{"count(*)"},
                buildWhereAnd("chat_type", "target_id", "data_flags", "appUid", "state")),
                new String[]{String.valueOf(chatType), targetId, String.valueOf(1), appUid, String.valueOf(state)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * A null or empty id list returns an empty list without querying. The ids fill the IN
     * placeholders first and appUid takes the final slot, so for ids {a, b} the arguments are {a,
     * b, appUid}.
     */
    public List<MessageInfo> queryByMsgIds(String appUid, String... msgIds) {
        if (TextUtils.isEmpty(appUid) || msgIds == null || msgIds.length == 0) {
            return new ArrayList<>();
        }
        String[] sqlArgs = new String[msgIds.length + 1];
        for (int i = 0; i < msgIds.length; i++) {
            sqlArgs[i] = msgIds[i];
        }
        sqlArgs[msgIds.length] = appUid;

        String sql = buildSelect(table, columns,
                buildInClause("msg_id", msgIds.length) + "AND appUid =? ");
        Cursor cursor = getReadableDatabase().rawQuery(sql, sqlArgs);
        return readMessages(cursor, -1).first;
    }

    /**
     * Returns a list of at most one element: the newest visible row of the conversation whose
     * state is not 8.
     */
    public List<MessageInfo> queryLatest(String appUid, int chatType, String targetId) {
        if (TextUtils.isEmpty(appUid) || TextUtils.isEmpty(targetId)) {
            return new ArrayList<>();
        }
        String sql = buildSelect(table, columns,
                buildWhereAnd("chat_type",
                        "target_id",
                        "data_flags") +
                        " AND appUid=? AND state <>?  ORDER BY send_time DESC LIMIT 1 ");

        Cursor cursor = getReadableDatabase().rawQuery(sql,
                new String[]{String.valueOf(chatType), targetId, String.valueOf(1),
                        appUid, String.valueOf(8)});
        return readMessages(cursor, -1).first;
    }

    /**
     * 获取某个会话最新一条消息，排除状态为1和4的消息
     *
     * @param appUid    当前用户uid
     * @param chatType 会话类型
     * @param targetId 会话目标id
     * @return 最新一条符合条件的消息
     */
    public List<MessageInfo> queryLatestVisible(String appUid, int chatType, String targetId) {
        // The writes in this class store state 1 as 4, so rows written here never hold state 1 in
        // the first place.
        if (TextUtils.isEmpty(appUid) || TextUtils.isEmpty(targetId)) {
            return new ArrayList<>();
        }
        String sql = buildSelect(table, columns,
                buildWhereAnd("chat_type",
                        "target_id",
                        "data_flags") +
                        " AND appUid= ? AND state != ? AND state != ? ORDER BY send_time DESC LIMIT 1 ");

        Cursor cursor = getReadableDatabase().rawQuery(sql,
                new String[]{String.valueOf(chatType), targetId, String.valueOf(1),
                        appUid, String.valueOf(1), String.valueOf(4)});
        return readMessages(cursor, -1).first;
    }

    /**
     * 查询某个会话中状态为5且标记为1的最新一条消息
     *
     * @param appUid    当前登录用户Id
     * @param chatType 会话类型
     * @param targetId 会话目标id
     * @return 最新一条符合条件的消息
     */
    public List<MessageInfo> queryLatestPending(String appUid, int chatType, String targetId) {
        if (TextUtils.isEmpty(appUid) || TextUtils.isEmpty(targetId)) {
            return new ArrayList<>();
        }
        String sql = buildSelect(table, columns,
                buildWhereAnd("chat_type",
                        "target_id",
                        "data_flags") +
                        " AND appUid=? AND state =?  AND flags =?  ORDER BY send_time DESC LIMIT 1 ");

        Cursor cursor = getReadableDatabase().rawQuery(sql,
                new String[]{String.valueOf(chatType), targetId,
                        String.valueOf(1),
                        appUid, String.valueOf(5),
                        String.valueOf(1)});
        return readMessages(cursor, -1).first;
    }

    /**
     * count goes straight into LIMIT. The rows come back newest first, and readMessages reverses
     * them, so the result holds the latest count messages in ascending send_time order.
     */
    public List<MessageInfo> queryRecent(String appUid, @ChatType int chatType, String targetId, int count) {
        if (TextUtils.isEmpty(appUid)) {
            return new ArrayList<>();
        }
        String sql = buildSelect(table, columns,
                buildWhereAnd("chat_type",
                        "target_id",
                        "data_flags") +
                        " AND appUid=?" +
                        " ORDER BY send_time DESC" +
                        " LIMIT " + count);
        Cursor cursor = getReadableDatabase().rawQuery(sql,
                new String[]{String.valueOf(chatType), targetId, String.valueOf(1), appUid});
        return readMessages(cursor, -1).first;
    }

    /**
     * Pages backwards through a conversation from fromIndex (-1 means from the newest) until the
     * row with msg_index untilIndex has been read, and returns the messages oldest first. The
     * Boolean tells whether that row was found. An empty appUid is not rejected; it is bound as an
     * empty string.
     */
    public Pair<List<MessageInfo>, Boolean> queryUntilIndex(String appUid, @ChatType int chatType,
                                                            String targetId, int fromIndex, int untilIndex, int count) {
        // A non-positive count is treated as 1, so the loop always asks for at least one row.
        int maxCount = count <= 0 ? 1 : count;
        List<MessageInfo> results = new ArrayList<>();
        boolean findAll = false;

        do {
            // Each later page starts below the oldest message gathered so far, which sits at
            // position 0 because results is kept in ascending order.
            if (!results.isEmpty()) {
                fromIndex = results.get(0).getIndex();
            }

            // Once maxCount is reached but an untilIndex other than -1 has not been found, pages of
            // full size keep being fetched.
            count = Math.max(0, maxCount - results.size());
            // When results already holds maxCount or more, a full page of maxCount is requested
            // again.
            if (count == 0) {
                count = maxCount;
            }

            String where =
                    buildWhereAnd("chat_type", "target_id", "data_flags");
            // Lower bound: when untilIndex is below fromIndex, the page is capped at untilIndex
            // from below. Without a fromIndex, untilIndex alone bounds it.
            if (fromIndex != -1) {
                where += (" AND msg_index<" + fromIndex + " ");
                if (fromIndex > untilIndex) {
                    where += (" AND msg_index>=" + untilIndex + " ");
                }
            } else if (untilIndex != -1) {
                where += (" AND msg_index>=" + untilIndex + " ");
            }
            where += " AND appUid=?";
            where += (" ORDER BY send_time DESC LIMIT " + count);

            // chatType + targetId + flags
            String sql = buildSelect(table, columns, where);
            Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(chatType),
                    targetId, String.valueOf(1),
                    TextUtils.isEmpty(appUid) ? "" : appUid});
            // Passing untilIndex lets readMessages report whether that exact row was in this page.
            Pair<List<MessageInfo>, Boolean> subResults = readMessages(cursor, untilIndex);

            // The page is walked from newest to oldest and each message is put at the front. The
            // walk stops right after the untilIndex row, so rows older than it in this page are
            // dropped.
            if (subResults.second) {
                // 反序插入
                for (int i = subResults.first.size() - 1; i >= 0; i--) {
                    MessageInfo message = subResults.first.get(i);
                    results.add(0, message);
                    if (message.getIndex() == untilIndex) {
                        break;
                    }
                }

                // If results is still short of maxCount, continue goes back to the loop condition.
                // The next page then starts below untilIndex and fills the remainder with older
                // messages.
                if (results.size() >= maxCount) {
                    findAll = true;
                    break;
                } else {
                    findAll = true;
                    continue;
                }
            }

            // Target not found: the whole page is prepended. A page shorter than requested means
            // the conversation has no more rows, so the loop stops.
            results.addAll(0, subResults.first);
            if (subResults.first.size() < count) {
                break;
            }
        } while (results.size() < maxCount || (!findAll && untilIndex != -1));
        return new Pair<>(results, findAll);
    }

    /**
     * direction 2 selects rows with msg_index above index, and any other value selects rows below
     * it. index -1 drops the bound. Either way the newest limit rows are taken and returned oldest
     * first.
     */
    public List<MessageInfo> queryPagedByIndex(String appUid, @ChatType int chatType, String targetId,
                                               @MessageFlag int direction, int index, int limit) {
        if (TextUtils.isEmpty(appUid)) {
            return new ArrayList<>();
        }
        String where = buildWhereAnd("chat_type", "target_id", "data_flags");
        if (index != -1) {
            where += (" AND msg_index" + (direction == 2 ? ">" : "<") + index + " ");
        }
        where += " AND appUid=?";
        where += (" ORDER BY send_time DESC LIMIT " + limit);

        // chatType + targetId + flags
        String sql = buildSelect(table, columns, where);
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(chatType),
                targetId, String.valueOf(1), appUid});
        return readMessages(cursor, -1).first;
    }

    /**
     * When index is not -1, the seq_no bound is added in the same direction as the msg_index
     * bound, inclusive of seqNo. Example: direction 2, index 40, seqNo 900 keeps rows with
     * msg_index > 40 and seq_no >= 900.
     */
    public List<MessageInfo> queryPagedBySeqNo(String appUid, @ChatType int chatType, String targetId,
                                               @MessageFlag int direction, int index, long seqNo, int limit) {
        if (TextUtils.isEmpty(appUid)) {
            return new ArrayList<>();
        }
        String where = buildWhereAnd("chat_type", "target_id", "data_flags");
        if (index != -1) {
            where += (" AND msg_index" + (direction == 2 ? ">" : "<") + index + " ");
            where += (" AND seq_no" + (direction == 2 ? ">=" : "<=") + seqNo + " ");
        }
        where += " AND appUid=?";
        where += (" ORDER BY send_time DESC LIMIT " + limit);

        String sql = buildSelect(table, columns, where);
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(chatType),
                targetId, String.valueOf(1), appUid});

        return readMessages(cursor, -1).first;
    }

    /**
     * Returns the newest count visible messages whose data_type is one of types, optionally below
     * fromIndex, in ascending order.
     */
    public List<MessageInfo> queryByDataTypes(String appUid, @ChatType int chatType,
                                              String targetId, String[] types, int fromIndex, int count) {
        if (TextUtils.isEmpty(appUid)) {
            return new ArrayList<>();
        }
        String where = buildWhereAnd("chat_type", "target_id", "data_flags")
                + " AND " + buildInClause("data_type", types.length);
        if (fromIndex != -1) {
            where += (" AND msg_index<" + fromIndex + " ");
        }
        where += " AND appUid=?";
        where += (" ORDER BY send_time DESC LIMIT " + count);

        // chatType + targetId + flags
        String sql = buildSelect(table, columns, where);
        // Arguments are built in placeholder order: chatType, targetId, data_flags 1, each type,
        // then appUid in the extra last slot.
        List<String> args = new ArrayList();
        args.add(String.valueOf(chatType));
        args.add(targetId);
        args.add(String.valueOf(1));
        for (String s : types) {
            args.add(s);
        }
        String[] stringArgs = new String[args.size() + 1];
        for (int i = 0; i < args.size(); i++) {
            stringArgs[i] = args.get(i);
        }
        stringArgs[args.size()] = appUid;

        Cursor cursor = getReadableDatabase().rawQuery(sql, stringArgs);
        return readMessages(cursor, -1).first;
    }

    /**
     * Like the data-type query but filtered on sender_uid. The arguments must follow the
     * buildWhereAnd order: chat_type, target_id, sender_uid, data_flags, then appUid.
     */
    public List<MessageInfo> queryBySender(String appUid, @ChatType int chatType,
                                           String targetId, String sender, int fromIndex, int count) {
        if (TextUtils.isEmpty(appUid)) {
            return new ArrayList<>();
        }
        String where = buildWhereAnd("chat_type",
                "target_id",
                "sender_uid",
                "data_flags");
        if (fromIndex != -1) {
            where += (" AND msg_index<" + fromIndex + " ");
        }
        where += " AND appUid=?";
        where += (" ORDER BY send_time DESC LIMIT " + count);

        // chatType + targetId + senderUid + flags
        String sql = buildSelect(table, columns, where);

        Cursor cursor = getReadableDatabase().rawQuery(sql,
                new String[]{String.valueOf(chatType),
                        targetId, sender, String.valueOf(1), appUid});
        return readMessages(cursor, -1).first;
    }

    /**
     * An empty states array returns Collections.emptyList(), which cannot be modified, unlike the
     * ArrayList returned on the empty-appUid path.
     */
    public List<MessageInfo> queryByFlagsAndStates(String appUid, int chatType,
                                                   String targetId, int flags, int[] states, int index, int count) {
        if (TextUtils.isEmpty(appUid)) {
            return new ArrayList<>();
        }
        if (states == null || states.length == 0) {
            return Collections.emptyList();
        }

        // The (flags&?)=? test keeps rows that have every bit of flags set. With flags 6, a row
        // with flags 7 matches (7&6=6), and a row with flags 4 does not (4&6=4).
        String where = buildWhereAnd("chat_type", "target_id", "data_flags")
                + " AND (flags&?)=? AND "
                + buildInClause("state", states.length);
        if (index != -1) {
            where += (" AND msg_index<" + index + " ");
        }
        where += " AND appUid=?";
        where += (" ORDER BY send_time DESC LIMIT " + count);

        // chatType + targetId + flags + states
        String sql = buildSelect(table, columns, where);

        List<String> args = new ArrayList();
        args.add(String.valueOf(chatType));
        args.add(targetId);
        args.add(String.valueOf(1));
        // flags is bound twice because it fills both placeholders of the bit test.
        args.add(String.valueOf(flags));
        args.add(String.valueOf(flags));
        for (int state : states) {
            args.add(String.valueOf(state));
        }

        String[] stringArgs = new String[args.size() + 1];
        for (int i = 0; i < args.size(); i++) {
            stringArgs[i] = args.get(i);
        }
        stringArgs[args.size()] = appUid;
        Cursor cursor = getReadableDatabase().rawQuery(sql, stringArgs);
        return readMessages(cursor, -1).first;
    }

    //
    // 更新/删除消息
    //

    /**
     * 更新指定消息
     */
    public void updateMessage(String appUid, MessageInfo info, @MessageFlags int options) {
        // Unlike the partial-update path of saveMessage, this matches on msg_index alone, so rows
        // marked deleted are updated too. Failures are logged and swallowed.
        if (TextUtils.isEmpty(appUid)) {
            return;
        }
        try {
            Pair<String[], Object[]> pair = buildColumnValues(appUid, info, options);
            updateMessageColumns(appUid, info.getChatType(), info.getTargetId(),
                    pair.first, pair.second, "AND msg_index=? ",
                    new Object[]{info.getIndex()});
        } catch (Exception e) {
            ImLog.warn(logTag, "updateMessage error");
            ImLog.warn(logTag, e);
        }
    }

    /**
     * 替换现有消息
     */
    public boolean replaceMessage(String appUid, MessageInfo info) {
        // Overwrites the content columns of the row picked by chat type, target, msg_index and
        // appUid. It returns false for an empty appUid or a database error, and true after any
        // update that runs, even one that matches no row.
        if (TextUtils.isEmpty(appUid)) {
            return false;
        }
        String sql = buildUpdate(table,
                new String[]{
                        "data_type",
                        "data",
                        "seq_no",
                        "send_time",
                        "state",
                        "flags",
                        "extensions",
                        "modifytime",
                },
                buildWhereAnd("chat_type", "target_id", "msg_index", "appUid")
        );
        try {
            // Values follow the SET list and then the WHERE names in order. As on insert, state 1
            // is stored as 4, and data and extensions are encrypted.
            getWritableDatabase().execSqlWithArgs(sql,
                    new Object[]{
                            info.getDataType(),
                            encrypt(info.getData()),
                            info.getSeqNo(),
                            info.getSendTime(),
                            info.getState() == 1 ? 4 : info.getState(),
                            info.getFlags(),
                            encrypt(info.getExtensions().toJSONString()),
                            info.getModifyTime(),
                            info.getChatType(),
                            info.getTargetId(),
                            info.getIndex(),
                            appUid
                    });
            return true;
        } catch (Exception e) {
            ImLog.warn(logTag, "update error: %s", sql);
            ImLog.warn(logTag, e);
            return false;
        }
    }

    /**
     * 删除某个对话中 data_flags 为 2 的消息
     *
     * @param chatType 对话类型
     * @param targetId 对话目标Id
     */
    public void deleteMessages(String appUid, @ChatType int chatType, String targetId) throws Exception {
        // Logged before the appUid check, so calls with an empty appUid still appear in the log.
        ImLog.debug(logTag, "delete messages in conversation: %s", targetId);
        if (TextUtils.isEmpty(appUid)) {
            return;
        }
        // This is the physical removal of rows that deleteByMsgIds or deleteByIndexes have already
        // marked with data_flags 2; rows still flagged 1 survive.
        String sql = buildDelete(table,
                buildWhereAnd("data_flags", "chat_type", "target_id", "appUid"));
        getWritableDatabase().execSqlWithArgs(sql, new Object[]{2, chatType, targetId, appUid});
    }

    @Deprecated
    public void deleteMessagesByChat(String appUid, @ChatType int chatType, String targetId) throws Exception {
        ImLog.debug(logTag, "delete messages in conversation: %s", targetId);
        if (TextUtils.isEmpty(appUid)) {
            return;
        }
        // Removes every row of the conversation whatever its data_flags or account, since appUid
        // is only tested for emptiness and is not part of the WHERE.
        String sql = buildDelete(table,
                buildWhereAnd("chat_type", "target_id"));
        getWritableDatabase().execSqlWithArgs(sql, new Object[]{chatType, targetId});
    }

    /**
     * Single-id form of deleteByMsgIds, with the same marking behaviour and exceptions.
     */
    public void deleteByMsgId(String appUid, String messageId) throws Exception {
        deleteByMsgIds(appUid, messageId);
    }

    /**
     * Marks the rows as deleted by setting data_flags to 2 instead of removing them.
     */
    public void deleteByMsgIds(String appUid, String... messageIds) throws Exception {
        if (TextUtils.isEmpty(appUid)) {
            return;
        }
        int count = messageIds.length;
        String sql = buildUpdate(table,
                new String[]{"data_flags"},
                buildInClause("msg_id", count)) +
                " AND appUid=?";
        // Layout: the new data_flags value first, then one id per IN placeholder, then appUid. For
        // two ids this gives {2, id1, id2, appUid}.
        Object[] args = new Object[count + 2];
        args[0] = 2;
        for (int i = 1; i < args.length - 1; i++) {
            args[i] = messageIds[i - 1];
        }
        args[args.length - 1] = appUid;

        getWritableDatabase().execSqlWithArgs(sql, args);
    }

    /**
     * Same marking as deleteByMsgIds, but the rows are picked by each message's msg_index.
     * Database errors are logged instead of thrown.
     */
    public void deleteByIndexes(String appUid, List<MessageInfo> list) {
        if (TextUtils.isEmpty(appUid)) {
            return;
        }
        int count = list.size();
        String where = buildInClause("msg_index", count) + " AND appUid=?";
        String sql = buildUpdate(table, new String[]{"data_flags"}, where);

        Object[] args = new Object[count + 2];
        args[0] = 2;
        for (int i = 1; i < args.length - 1; i++) {
            args[i] = list.get(i - 1).getIndex();
        }
        args[args.length - 1] = appUid;
        try {
            getWritableDatabase().execSqlWithArgs(sql, args);
        } catch (Exception e) {
            ImLog.warn(logTag, e);
        }
    }

    /**
     * Looks up stored rows of this account and chat type by trace_id and copies each row's
     * msg_index into the matching MessageInfo. Matched messages are removed from the caller's
     * list, so afterwards the list holds only those that were not found.
     */
    public void fillMessageIndexes(String appUid, int chatType, List<MessageInfo> info) {
        if (info == null || info.isEmpty() || TextUtils.isEmpty(appUid)) {
            return;
        }
        String where = buildWhereAnd("chat_type",
                "appUid")
                + " AND " + buildInClause("trace_id", info.size());
        String sql = buildSelect(table, new String[]{"msg_index", "trace_id",
                "flags", "state"}, where);
        // chat_type and appUid take the first two slots, and each trace id follows in list order
        // for the IN clause.
        String[] args = new String[info.size() + 2];
        args[0] = String.valueOf(chatType);
        args[1] = appUid;
        for (int i = 0; i < info.size(); i++) {
            args[i + 2] = info.get(i).getTraceId();
        }
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, args);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        String id = cursor.getString(cursor.getColumnIndex("trace_id"));
                        for (MessageInfo message : info) {
                            if (TextUtils.equals(message.getTraceId(), id)) {
                                // The message is removed from the list and the loop breaks at
                                // once, so the for-each iterator never advances over the changed
                                // list.
                                info.remove(message);
                                message.setIndex(cursor.getInt(cursor.getColumnIndex("msg_index")));
                                break;
                            }
                        }
                        cursor.moveToNext();
                    } catch (Exception e) {
                        ImLog.warn(logTag, "queryMessageInfoList: Exception on read data from cursor");
                        ImLog.warn(logTag, e);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Throwable e) {
            ImLog.error(logTag, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //
    // Helper methods
    //

    private Pair<List<MessageInfo>, Boolean> readMessages(Cursor cursor, int untilIndex) {
        // Turns every readable row into a MessageInfo and closes the cursor. The Boolean turns
        // true once any row's msg_index equals untilIndex and then stays true. A null cursor
        // yields an empty list and false.
        List<MessageInfo> messageList = new ArrayList();
        boolean isReached = false;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        try {
                            MessageInfo message = new MessageInfo();
                            message.setIndex(cursor.getInt(cursor.getColumnIndex("msg_index")));
                            message.setMessageId(cursor.getString(cursor.getColumnIndex("msg_id")));

                            int chatType = cursor.getInt(cursor.getColumnIndex("chat_type"));
                            // target_id is interpreted by chat type: group rows are parsed into a
                            // group id, system rows set a system target, and every other type is
                            // taken as the peer's uid.
                            if (chatType == ChatType.GROUP) {
                                message.setGroupId(ConversationKeys.parseId(cursor.getString(cursor.getColumnIndex("target_id"))));
                            } else if (chatType == ChatType.SYSTEM) {
                                message.setTargetId(ChatType.SYSTEM, cursor.getString(cursor.getColumnIndex("target_id")));
                            } else {
                                message.setToAppUid(cursor.getString(cursor.getColumnIndex("target_id")));
                            }
                            // sender_uid fills the message's appUid, the reverse of the mapping
                            // used when saving.
                            message.setAppUid(cursor.getString(cursor.getColumnIndex("sender_uid")));
                            String content = decrypt(cursor.getString(cursor.getColumnIndex("data")));
                            message.setData(content);
                            message.setDataType(cursor.getString(cursor.getColumnIndex("data_type")));
                            message.setSeqNo(cursor.getLong(cursor.getColumnIndex("seq_no")));
                            message.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
                            message.setState(cursor.getInt(cursor.getColumnIndex("state")));
                            message.setFlags(cursor.getInt(cursor.getColumnIndex("flags")));
                            message.setModifyTime(cursor.getLong(cursor.getColumnIndex("modifytime")));
                            message.setExtensionsStr(decrypt(cursor.getString(cursor.getColumnIndex("extensions"))));
                            message.setTraceId(decrypt(cursor.getString(cursor.getColumnIndex("trace_id"))));

                            if (!isReached) {
                                isReached = message.getIndex() == untilIndex;
                            }
                            // Each row goes to the front, which reverses the cursor order. A
                            // cursor sorted by send_time DESC as 30, 20, 10 gives the list [10,
                            // 20, 30].
                            messageList.add(0, message);
                            cursor.moveToNext();
                        } catch (Exception e) {
                            ImLog.warn(logTag, "queryMessageInfoList: Exception on read data from cursor");
                            ImLog.warn(logTag, e);
                            cursor.moveToNext();
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return new Pair(messageList, isReached);
    }

    /**
     * Maps each option bit to one column and its value. The two lists grow in step, so
     * columnsArray[i] always pairs with valuesArray[i]. Options with none of these bits give two
     * empty arrays.
     */
    public Pair<String[], Object[]> buildColumnValues(String appUid, MessageInfo info, @MessageFlags int options) {
        List<String> columns = new ArrayList();
        List<Object> values = new ArrayList();

        // 更新 INDEX
        if ((options & 0x20000) > 0) {
            columns.add("msg_index");
            values.add(info.getIndex());
        }
        // 更新 MessageId
        if ((options & 0x10000) > 0) {
            columns.add("msg_id");
            values.add(info.getMessageId());
        }
        // 更新 FLAGS
        if ((options & 0x8) > 0) {
            columns.add("flags");
            values.add(info.getFlags());
        }
        // DATA
        if ((options & 0x400) > 0) {
            columns.add("data");
            values.add(encrypt(info.getData()));
        }

        // DATA_TYPE
        if ((options & 0x800) > 0) {
            columns.add("data_type");
            values.add(info.getDataType());
        }

        // STATE
        if ((options & 0x200) > 0) {
            columns.add("state");
            // State is stored the same way as on insert, so 1 becomes 4.
            values.add(info.getState() == 1 ? 4 : info.getState());
        }
        //SenderUid
        if ((options & 0x100000) > 0) {
            columns.add("sender_uid");
            values.add(info.getAppUid());
        }

        // SeqNo
        if ((options & 0x40000) > 0) {
            columns.add("seq_no");
            values.add(info.getSeqNo());
        }

        // SendTime
        if ((options & 0x80000) > 0) {
            columns.add("send_time");
            values.add(info.getSendTime());
        }

        // DATA_FLAGS
        if ((options & 0x10) > 0) {
            columns.add("data_flags");
            // Setting this bit always writes 1, which makes the row visible again to the
            // data_flags queries.
            values.add(1);
        }

        // EXTENSIONS

        if ((options & 0x400000) > 0) {
            columns.add("extensions");
            // Extensions are serialised to JSON and then encrypted, which readMessages reverses
            // with decrypt.
            values.add(encrypt(info.getExtensions().toJSONString()));
        }

        // MODIFY_TIME
        if ((options & 0x4000000) > 0) {
            columns.add("modifytime");
            values.add(info.getModifyTime());
        }

        // TRACE_ID
        if ((options & 0x200000) > 0) {
            columns.add("trace_id");
            values.add(info.getTraceId());
        }

        String[] columnsArray = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            columnsArray[i] = columns.get(i);
        }

        Object[] valuesArray = new Object[values.size()];
        for (int i = 0; i < values.size(); i++) {
            valuesArray[i] = values.get(i);
        }
        return new Pair(columnsArray, valuesArray);
    }

    /**
     * Returns the inherited table name set by the constructor.
     */
    public String getTableName() {
        return table;
    }

    @Override
    public String toString() {
        return "MessageTable{" +
                "mTableName='" + table + '\'' +
                '}';
    }

}
