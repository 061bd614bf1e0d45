/*
 * Keeps a per-user database of message copies with an extra search text column, and answers
 * keyword searches over it. The constructor opens a file named from the current user id and routes
 * the helper's create callback to build the table plus an index over appUid, msg_id and
 * search_data. saveMessages writes batches in one transaction, and an indexer, or else the raw
 * data, produces the search text. The delete methods remove rows by chat or by id. Each search
 * filters by the owner appUid and extra columns, matches search_data against the keyword wrapped
 * in %, sorts newest first and maps rows back through cursorToMessages.
 */
package com.renlaro.app.libraries.channel;

import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationKeys;
import cn.gardero.im.core.entity.MessageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 消息搜索表
 */
public class MessageSearchTable extends BaseChatTable {

    private static final String TAG = "SearchModule#SearchMessageTable";

    /**
     * The name is formatted with the user id, so user "u1" gets "im-fts-u1.db". Each user
     * therefore has a separate file.
     */
    private static final String DB_NAME_FORMAT = "im-fts-%s.db";
    private static final int DB_VERSION = 2;

    private static final String META_TABLE = "fts_meta_message";
    /**
     * saveMessages binds one value per column in exactly this order, 13 in all.
     */
    private static final String[] COLUMNS = new String[]{
            "msg_id",
            "appUid",
            "chat_type",
            "target_id",
            "msg_index",
            "data",
            "data_type",
            "sender_uid",
            "seq_no",
            "send_time",
            "state",
            "flags",
            "search_data",
    };
    /**
     * A row is keyed by message id together with the owning user, so saving the same id for the
     * same owner replaces the earlier row.
     */
    private static final String[] PRIMARY_KEYS = new String[]{
            "msg_id",
            "appUid",
    };

    static {
        // Runs once at class load and registers search_data as text in the inherited COLUMN_TYPES
        // map, before any instance creates the table.
        COLUMN_TYPES.put("search_data", "text");
    }

    /**
     * Builds the search_data text for each saved message. When it is null, the raw message data is
     * stored as the search text instead.
     */
    private MessageIndexer indexer = new DefaultMessageIndexer();

    public MessageSearchTable(SdkContext sdkContext) {
        super(META_TABLE, COLUMNS, PRIMARY_KEYS);
        // The helper's version callback is routed to this class's onDowngrade, and SQL errors are
        // reported under the "search" tag.
        init(sdkContext, new CipherAwareOpenHelper(sdkContext, String.format(DB_NAME_FORMAT, sdkContext.getUserId()), DB_VERSION) {
            @Override
            public void onCreate(SqlDatabase db) {
                MessageSearchTable.this.onCreate(db);
            }

            @Override
            public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
                MessageSearchTable.this.onDowngrade(db, oldVersion, newVersion);
            }

            @Override
            public void onSqlError(String sql, @Nullable Object[] args, Throwable err) {
                SqlErrorReporter.reportSqlException("search", sql, args, err);
            }
        });
    }

    @Override
    public void onCreate(SqlDatabase db) {
        super.onCreate(db);
        // The index is built right after the base table. A failure is logged and swallowed, so the
        // table still exists without the index.
        createFtsIndex(db);
    }

    private void createFtsIndex(SqlDatabase db) {
        try {
            String ftsIndexSql = buildCreateIndex(table, new String[]{"appUid", "msg_id", "search_data"});
            db.execSql(ftsIndexSql);
        } catch (Exception e) {
            ImLog.error(TAG, "create fts_index table Exception");
            ImLog.error(TAG, e);
        }
    }


    /**
     * Only later saves use the new indexer; rows already written keep their old search text.
     */
    public void setIndexer(MessageIndexer indexer) {
        this.indexer = indexer;
    }

    public void saveMessages(String appUid, List<MessageInfo> messages) {
        // The start time in milliseconds is used only for the cost figure in the closing debug
        // log.
        long costTime = System.currentTimeMillis();
        SqlDatabase db = getWritableDatabase();
        try {
            // All rows share one transaction. If any statement throws, setTransactionSuccessful is
            // skipped and the batch ends without being marked successful.
            db.beginTransaction();

            for (MessageInfo info : messages) {
                // Null entries are skipped rather than aborting the batch.
                if (info == null) {
                    continue;
                }

                String sql = buildInsertOrReplace(table, columns);
                // Values follow the COLUMNS order. The appUid argument fills the owner column,
                // while the message's own appUid is stored as sender_uid.
                Object[] args = new Object[]{
                        info.getMessageId(),
                        appUid,
                        info.getChatType(),
                        info.getTargetId(),
                        info.getIndex(),
                        info.getData(),
                        info.getDataType(),
                        info.getAppUid(),
                        info.getSeqNo(),
                        info.getSendTime(),
                        // 状态为1的消息以状态4存入
                        info.getState() != 1 ? info.getState() : 4,
                        info.getFlags(),
                        indexer == null ? info.getData() : indexer.buildSearchData(info)
                };
                db.execSqlWithArgs(sql, args);

                // For state 2, the row whose msg_id equals the message's trace id, under the same
                // owner, is then deleted inside the same transaction.
                if (info.getState() == 2) {
                    String deleteSql = buildDelete(table, buildWhereAnd(new String[]{"appUid", "msg_id"}));
                    Object[] deleteArgs = new Object[]{
                            appUid,
                            info.getTraceId()
                    };
                    db.execSqlWithArgs(deleteSql, deleteArgs);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ImLog.warn(TAG, "addOrUpdateMessageList >> Exception");
            ImLog.warn(TAG, e);
        } finally {
            // Runs whether or not the batch succeeded, closing the transaction opened above.
            db.endTransaction();
        }
        ImLog.debug(TAG, "addOrUpdateMessageList  >> total: %s costTime: %s", messages.size(), (System.currentTimeMillis() - costTime));
    }

    public void saveMessage(String appUid, MessageInfo info) {
        // Wraps the message in a one-element list so it goes through the same transaction and null
        // check as a batch.
        List<MessageInfo> messages = Collections.singletonList(info);
        saveMessages(appUid, messages);
    }

    public boolean deleteByChat(String appUid, @ChatType int chatType, String targetAppUid) {
        // Stays false unless the delete ran and the transaction was marked successful. A thrown
        // exception returns false after logging.
        boolean result = false;
        long costTime = System.currentTimeMillis();
        SqlDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            // Removes every row of one conversation for this owner, matched on appUid, chat type
            // and target id.
            String sql = buildDelete(table, buildWhereAnd(new String[]{"appUid", "chat_type", "target_id"}));
            Object[] args = new Object[]{
                    appUid,
                    chatType,
                    targetAppUid,
            };
            db.execSqlWithArgs(sql, args);
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            ImLog.warn(TAG, "deleteMessage >> Exception");
            ImLog.warn(TAG, e);
        } finally {
            db.endTransaction();
        }
        ImLog.debug(TAG, "deleteMessage  >> chatType: %s targetId: %s costTime: %s",
                chatType, targetAppUid, (System.currentTimeMillis() - costTime));
        return result;
    }

    public boolean deleteMessage(String appUid, String messageId) {
        // A null or empty id counts as success without opening the database.
        if (TextUtils.isEmpty(messageId)) {
            return true;
        }

        boolean result = false;
        long costTime = System.currentTimeMillis();
        SqlDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            String sql = buildDelete(table, buildWhereAnd(new String[]{"appUid", "msg_id"}));
            Object[] args = new Object[]{appUid, messageId};
            db.execSqlWithArgs(sql, args);
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            ImLog.warn(TAG, "deleteMessage >> Exception");
            ImLog.warn(TAG, e);
        } finally {
            db.endTransaction();
        }
        ImLog.debug(TAG, "deleteMessage  >> messageId: %s costTime: %s", messageId, (System.currentTimeMillis() - costTime));
        return result;
    }

    public List<MessageInfo> searchMessages(String appUid, String keyword) {
        long costTime = System.currentTimeMillis();
        List<MessageInfo> result = new ArrayList<MessageInfo>();
        Cursor cursor = null;
        try {
            // A null keyword becomes empty, so the bound pattern is "%%". For comparison, keyword
            // "hi" binds as "%hi%".
            if (keyword == null) {
                keyword = "";
            }

            // The clause parts are joined in the same order as the args below: appUid, then the
            // search pattern. Results come newest send_time first.
            String sql = buildSelect(table, columns,
                    buildWhereAnd(new String[]{"appUid"}) + buildLikeClause("search_data") + " ORDER BY send_time DESC");

            String[] args = new String[]{
                    appUid,
                    "%" + keyword + "%"
            };
            cursor = getReadableDatabase().rawQuery(sql, args);
            // The list is empty when no row matches or when the query throws, since the exception
            // is only logged.
            result.addAll(cursorToMessages(cursor));
        } catch (Exception e) {
            ImLog.warn(TAG, "searchMessages Exception");
            ImLog.warn(TAG, e);
        } finally {
            // The cursor is closed on every path, including when reading it fails.
            if (cursor != null) {
                cursor.close();
            }
        }
        ImLog.debug(TAG, "searchMessages  >> keyword: %s costTime: %s resultSize:%s", keyword, (System.currentTimeMillis() - costTime), result.size());
        return result;
    }

    public List<MessageInfo> searchByChat(String appUid, String keyword, @ChatType int chatType, String targetId) {
        long costTime = System.currentTimeMillis();
        List<MessageInfo> result = new ArrayList<MessageInfo>();
        if (keyword == null) {
            keyword = "";
        }

        Cursor cursor = null;
        try {
            // Chat type and target id sit between appUid and the pattern. chatType is bound as its
            // decimal string, so 2 becomes "2".
            String sql = buildSelect(table, columns,
                    buildWhereAnd(new String[]{"appUid", "chat_type", "target_id"}) + buildLikeClause("search_data") + " ORDER BY send_time DESC");

            String[] args = new String[]{
                    appUid,
                    String.valueOf(chatType),
                    targetId,
                    "%" + keyword + "%"
            };
            cursor = getReadableDatabase().rawQuery(sql, args);
            result.addAll(cursorToMessages(cursor));
        } catch (Exception e) {
            ImLog.warn(TAG, "searchMessages >> Exception");
            ImLog.warn(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ImLog.debug(TAG, "searchMessages >> keyword: %s chatType: %s targetId: %s costTime:%s resultSize:%s",
                keyword, chatType, targetId, (System.currentTimeMillis() - costTime), result.size());
        return result;
    }

    public List<MessageInfo> searchByChatAndDataTypes(String appUid, String keyword, @ChatType int chatType, String targetId, String[] dataType) {
        long costTime = System.currentTimeMillis();
        List<MessageInfo> result = new ArrayList<MessageInfo>();
        if (keyword == null) {
            keyword = "";
        }

        Cursor cursor = null;
        try {
            // The IN clause is sized from dataType.length, and each type is added to the args in
            // order, so placeholders and arguments line up. For two types the args are appUid,
            // chatType, targetId, type1, type2, pattern. A null array throws inside the try, and
            // the caught exception leaves an empty result.
            String sql = buildSelect(table,
                    columns,
                    buildWhereAnd(new String[]{"appUid", "chat_type", "target_id"})
                            + " AND " + buildInClause("data_type", dataType.length)
                            + buildLikeClause("search_data")
                            + " ORDER BY send_time DESC");
            List<String> args = new ArrayList<>();
            args.add(appUid);
            args.add(String.valueOf(chatType));
            args.add(targetId);
            for (String type : dataType) {
                args.add(type);
            }
            args.add("%" + keyword + "%");

            // Copies the list into the String[] that rawQuery takes.
            String[] realArgs = new String[args.size()];
            for (int i = 0; i < args.size(); i++) {
                realArgs[i] = args.get(i);
            }

            cursor = getReadableDatabase().rawQuery(sql, realArgs);
            result.addAll(cursorToMessages(cursor));
        } catch (Exception e) {
            ImLog.warn(TAG, "searchMessages >> Exception");
            ImLog.warn(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ImLog.debug(TAG, "searchMessages >> keyword: %s chatType: %s targetId: %s dataType: %s costTime: %s resultSize:%s",
                keyword, chatType, targetId, dataType, (System.currentTimeMillis() - costTime), result.size());
        return result;
    }

    public List<MessageInfo> searchByChatAndSender(String appUid, String keyword, @ChatType int chatType, String targetId, String senderAppUid) {
        long costTime = System.currentTimeMillis();
        List<MessageInfo> result = new ArrayList<MessageInfo>();
        if (keyword == null) {
            keyword = "";
        }

        Cursor cursor = null;
        try {
            // Narrows the search to one sender through sender_uid, the column saveMessages fills
            // from each message's own appUid.
            String sql = buildSelect(table, columns,
                    buildWhereAnd(new String[]{"appUid", "chat_type", "target_id", "sender_uid"})
                            + buildLikeClause("search_data") + " ORDER BY send_time DESC");
            String[] args = new String[]{
                    appUid,
                    String.valueOf(chatType),
                    targetId,
                    senderAppUid,
                    "%" + keyword + "%"
            };
            cursor = getReadableDatabase().rawQuery(sql, args);
            result.addAll(cursorToMessages(cursor));
        } catch (Exception e) {
            ImLog.warn(TAG, "searchMessagesBySender >> Exception");
            ImLog.warn(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ImLog.debug(TAG, "searchMessages >> keyword: %s chatType: %s targetId: %s senderAppUid: %s costTime: %s resultSize:%s",
                keyword, chatType, targetId, senderAppUid, (System.currentTimeMillis() - costTime), result.size());
        return result;
    }

    private List<MessageInfo> cursorToMessages(Cursor cursor) {
        // An empty cursor yields a new empty list. Otherwise rows are appended in cursor order,
        // which keeps the newest-first sort.
        if (cursor.moveToFirst()) {
            List<MessageInfo> result = new LinkedList<MessageInfo>();
            while (!cursor.isAfterLast()) {
                MessageInfo info = new MessageInfo();
                info.setMessageId(cursor.getString(cursor.getColumnIndex("msg_id")));
                info.setIndex(cursor.getInt(cursor.getColumnIndex("msg_index")));
                info.setData(cursor.getString(cursor.getColumnIndex("data")));
                info.setDataType(cursor.getString(cursor.getColumnIndex("data_type")));
                // For chat type 2, target_id is converted through ConversationKeys.toGroupId and
                // set as the group id. Every other type puts target_id in toAppUid.
                if (cursor.getInt(cursor.getColumnIndex("chat_type")) == 2) {
                    info.setGroupId(ConversationKeys.toGroupId(cursor.getString(cursor.getColumnIndex("target_id"))));
                } else {
                    info.setToAppUid(cursor.getString(cursor.getColumnIndex("target_id")));
                }
                // sender_uid maps back to the message's appUid, reversing how saveMessages stored
                // it. The owner appUid column is not read back.
                info.setAppUid(cursor.getString(cursor.getColumnIndex("sender_uid")));
                info.setSeqNo(cursor.getLong(cursor.getColumnIndex("seq_no")));
                info.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
                info.setState(cursor.getInt(cursor.getColumnIndex("state")));
                info.setFlags(cursor.getInt(cursor.getColumnIndex("flags")));
                info.setModifyTime(cursor.getLong(cursor.getColumnIndex("modifytime")));

                result.add(info);
                cursor.moveToNext();
            }
            return result;
        }
        return new LinkedList<>();
    }

}
