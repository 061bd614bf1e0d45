/*
 * Maps drafts to rows of a database table keyed by app user id, chat type and target id. Rows are
 * written through buildInsertOrReplace, deleted by the full key, and read back as a list for one
 * user. Errors thrown while a statement runs are logged inside each method and not passed on.
 */
package com.renlaro.app.libraries.channel;

import android.database.Cursor;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationKeys;
import cn.gardero.im.core.entity.DraftInfo;

import java.util.ArrayList;
import java.util.List;

public class DraftTable extends BaseChatTable {

    public static final String TAG = "ChatModule#DraftModule#DraftTable";

    private static final String TABLE_NAME = "message_draft";//表名     --草稿

    /**
     * Order matters here, because upsertDraft binds its arguments in exactly this column order.
     */
    private static final String[] COLUMNS = {
            "appUid", "chat_type", "target_id", "data", "data_type", "timestamp",
    };

    /**
     * deleteDraft binds appUid, chat_type and target_id in this order for the AND clause built
     * from the keys.
     */
    private static final String[] KEY_COLUMNS = {
            "appUid", "chat_type", "target_id",
    };

    public DraftTable() {
        super(TABLE_NAME, COLUMNS, KEY_COLUMNS);
    }

    /**
     * 增加或是更新草稿
     */
    public void upsertDraft(DraftInfo info, String appUid) {
        ImLog.debug(TAG, "addOrUpdateDraft >> %s", info);
        String sql = buildInsertOrReplace(table, columns);
        try {
            getWritableDatabase().execSqlWithArgs(sql, new Object[]{
                    appUid,
                    info.getChatType(),
                    info.getTargetId(),
                    info.getData(),
                    info.getDataType(),
                    info.getTimestamp(),
            });
        } catch (Exception e) {
            // A failed write is only logged, so the caller cannot tell it happened.
            ImLog.warn(TAG, "Exception on add draft: %s", info);
            ImLog.warn(TAG, e);
        }
    }

    /**
     * 删除草稿
     */
    public boolean deleteDraft(String appUid, @ChatType int chatType, String targetId) {
        ImLog.debug(TAG, "deleteDraft >> chatType: %s, targetId: %s", chatType, targetId);
        String sql = buildDelete(table, buildWhereAnd(primaryKeys));
        try {
            getWritableDatabase().execSqlWithArgs(sql, new Object[]{
                    appUid,
                    chatType,
                    targetId,
            });
            // true means the statement ran without an exception, even when no row matched.
            return true;
        } catch (Exception e) {
            ImLog.warn(TAG, "delete draft error");
            ImLog.warn(TAG, e);
            return false;
        }
    }

    /**
     * 获取草稿列表
     */
    public List<DraftInfo> loadDrafts(String appUid) {
        List<DraftInfo> drafts = new ArrayList<>();
        // Selects every column for the rows whose appUid equals the argument, bound as a string.
        String sql = buildSelect(table, columns, buildWhereAnd(new String[]{"appUid"}));

        Cursor cursor = null;
        try {
            ImLog.debug(TAG, "loadDrafts >> load draft list of %s", appUid);
            String[] selectionArgs = new String[]{appUid};
            cursor = getReadableDatabase().rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    DraftInfo draft = new DraftInfo();

                    int chatType = cursor.getInt(cursor.getColumnIndex("chat_type"));
                    // Group rows keep the id parsed from target_id by ConversationKeys.parseId;
                    // every other chat type passes target_id unchanged to setToAppUid.
                    if (chatType == ChatType.GROUP) {
                        String targetId = cursor.getString(cursor.getColumnIndex("target_id"));
                        draft.setGroupId(ConversationKeys.parseId(targetId));
                    } else {
                        String fromAppUid = cursor.getString(cursor.getColumnIndex("target_id"));
                        draft.setToAppUid(fromAppUid);
                    }

                    String dataType = cursor.getString(cursor.getColumnIndex("data_type"));
                    draft.setDataType(dataType);

                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    draft.setData(data);

                    long time = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    draft.setTimestamp(time);

                    drafts.add(draft);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            // On any failure the rows read so far are still returned, so the list may be partial
            // or empty but is never null.
            ImLog.warn(TAG, "loadDrafts >> load draft list error");
            ImLog.warn(TAG, e);

        } finally {
            // The cursor is closed on both paths; it is null only when the query itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        return drafts;
    }

}
