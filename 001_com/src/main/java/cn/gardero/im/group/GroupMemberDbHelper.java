/*
 * Keeps a per-user SQLite cache of group members in one database file per user id, with a single
 * table whose rows are keyed by the string "groupId_memberId". Each writer (bulk add-or-replace,
 * per-event field updates, generic update, removal) runs inside its own transaction and prints
 * failures instead of throwing them. The readers map result columns by position into GroupMember
 * objects and return empty results on error. Every method rebuilds the same composite key, so
 * group id 42 and member "u7" always address the row "42_u7".
 */
package cn.gardero.im.group;

import android.content.ContentValues;
import android.database.Cursor;

import cn.gardero.im.group.GroupPushHandler.MemberEvent;
import cn.gardero.im.model.GroupMember;

import com.renlaro.app.libraries.channel.AndroidSqliteHelper;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.SqlDatabase;

import java.util.LinkedList;
import java.util.List;

public class GroupMemberDbHelper extends AndroidSqliteHelper {

    private static final String TAG = "GroupMemberOpenHelper";

    /**
     * Formatted with the user id from SdkContext, so each user gets a separate database file; user
     * "abc" opens "im-group-abc.db".
     */
    private static final String DB_NAME_FORMAT = "im-group-%s.db";

    private static final String TABLE_NAME = "im_group_member";

    private static final int DB_VERSION = 2;

    public GroupMemberDbHelper(SdkContext sdkContext) {
        super(sdkContext.getContext(), String.format(DB_NAME_FORMAT, sdkContext.getUserId()), DB_VERSION);
    }

    @Override
    public void onUpgrade(SqlDatabase db, int arg1, int arg2) {
        // Only arg1 equal to 1 alters the table, because the schema in createTable already
        // contains createTime. A failing alter, such as one on a column that already exists, is
        // printed and the upgrade carries on.
        if (arg1 == 1) {
            try {
                // 表里新增一个字段，原生的 sql alter 语法
                db.execSql("alter table " + TABLE_NAME + " add createTime text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(SqlDatabase db) {
        ImLog.error(TAG, "onCreate im_group_member table:");
        createTable(db);
    }

    private void createTable(SqlDatabase db) {
        ImLog.error(TAG, "create im_group_member table:");
        try {
            // This column order fixes the positions read in getMembers, getMutedMembers and
            // getMember (1 = groupId through 9 = createTime), so a new column must go at the end
            // or those reads shift. IF NOT EXISTS lets a repeated call pass without error.
            db.execSql("CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + " (id text, groupId text, memberId text, alias text, type int DEFAULT 0, updateDt DATETIME, freeTime DATETIME, extensions text, userExtensions text, createTime DATETIME,primary key (id))");
        } catch (Exception e) {
            ImLog.error(TAG, "create im_group_member table error:");
            ImLog.error(TAG, e);
        }
    }

    /**
     * 新增或更新成员信息
     *
     * @param groupId          所属群id
     * @param members          成员列表
     * @param replaceAllOfList 是否替换群所有成员信息
     */
    public int addOrUpdateMembers(long groupId, List<GroupMember> members, boolean replaceAllOfList) {
        // Returns 1 only when every row was written and the transaction was marked successful. It
        // returns 0 for a null or empty list, or when any statement throws. With replaceAllOfList,
        // the group's old rows are deleted in the same transaction, so the stored list becomes
        // exactly the given list. Without it, members missing from the list are kept.
        if (members == null || members.isEmpty()) {
            return 0;
        }

        SqlDatabase db = getWritableDatabase();
        int i = 0;
        try {
            db.beginTransaction();
            // 先删除群对应的所有成员信息
            if (replaceAllOfList) {
                db.delete(TABLE_NAME, "groupId=?", new String[] {String.valueOf(groupId)});
            }
            // 替换或者更新成员信息
            for (GroupMember member : members) {
                // INSERT OR REPLACE keys on this id as the primary key, so a member already stored
                // for the group has its whole row overwritten with the given object's values, not
                // merged.
                String id = String.format("%s_%s", groupId, member.memberId);
                ImLog.debug(TAG, "add or update: %s", id);
                db.execSqlWithArgs("INSERT OR REPLACE INTO " + TABLE_NAME
                        + " (id, groupId, memberId, alias, type, updateDt, freeTime, extensions, userExtensions, createTime )" +
                        " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?)",
                    new Object[] {
                        id,
                        groupId,
                        member.memberId,
                        member.alias,
                        member.type,
                        member.updateDt,
                        member.freeTime,
                        member.extensions,
                        member.userExtensions,
                        member.createTime
                    });
            }
            // An exception in the delete or any insert skips this line, so i stays 0 and
            // endTransaction closes the transaction without the success mark.
            db.setTransactionSuccessful();
            i = 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return i;
    }

    /**
     * 更新成员某个属性
     *
     * @param members 待更新的成员列表
     */
    public void updateMemberFields(String event, long groupId, List<GroupMember> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        SqlDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < members.size(); i++) {
                GroupMember member = members.get(i);
                ContentValues contentValues = new ContentValues();
                // Each event writes only the columns it changes and leaves the rest of the row as
                // it was. A nick change writes alias and userExtensions, a ban or lifted ban
                // writes freeTime, a role change writes type, and an extension change writes both
                // extension columns.
                switch (event) {

                    case MemberEvent.MEMBER_SET_NICK:
                        contentValues.put("alias", member.alias);
                        contentValues.put("userExtensions", member.userExtensions);
                        break;
                    case MemberEvent.MEMBER_BAN:
                    case MemberEvent.MEMBER_DROP_BANNING:
                        contentValues.put("freeTime", member.freeTime);
                        break;
                    case MemberEvent.MEMBER_SET_ROLE:
                        contentValues.put("type", member.type);
                        break;
                    case MemberEvent.MEMBER_SET_EXTENSIONS:
                        contentValues.put("extensions", member.extensions);
                        contentValues.put("userExtensions", member.userExtensions);
                        break;
                    default:
                        break;
                }
                // Rows are matched by the composite id, so a member with no stored row matches
                // nothing and is not inserted.
                db.update(TABLE_NAME, contentValues, "id=?", new String[] {String.format("%s_%s", groupId, member.memberId)});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Applies any given column values to one member's row and returns the number of rows changed.
     * That is 1 when the row exists, and 0 when it does not or the update throws. The finally
     * block still ends the transaction on the early return.
     */
    public int updateMember(long groupId, String uid, ContentValues in) {
        SqlDatabase db = getWritableDatabase();
        int rValue = 0;
        try {
            db.beginTransaction();
            rValue = db.update(TABLE_NAME, in, "id=?", new String[] {String.format("%s_%s", groupId, uid)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return rValue;
    }

    /**
     * 移除群成员
     *
     * @param groupId   所属群id
     * @param memberIds 待移除的成员id列表
     */
    public void removeMembers(long groupId, List<String> memberIds) {
        if (memberIds == null || memberIds.isEmpty()) {
            return;
        }
        SqlDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < memberIds.size(); i++) {
                // Deleting by composite id removes only this group's row for the member, so the
                // same member keeps their rows in other groups.
                db.delete(TABLE_NAME, "id=?", new String[] {String.format("%s_%s", groupId, memberIds.get(i))});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * 返回群的所有成员信息
     *
     * @param groupId 所属群id
     */
    public List<GroupMember> getMembers(long groupId) {
        ImLog.debug(TAG, "query member list");
        List<GroupMember> members = new LinkedList<>();
        Cursor cursor = null;
        try {
            SqlDatabase db = getReadableDatabase();
            // The query has no ORDER BY, so rows come back in no guaranteed order.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE groupId=?", new String[] {String.valueOf(groupId)});
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    GroupMember member = new GroupMember();
                    // Column 0, the composite id, is not read. If an exception occurs partway, the
                    // returned list holds the rows read before it.
                    member.groupId = cursor.getLong(1);
                    member.memberId = cursor.getString(2);
                    member.alias = cursor.getString(3);
                    member.type = cursor.getInt(4);
                    member.updateDt = cursor.getLong(5);
                    member.freeTime = cursor.getLong(6);
                    member.extensions = cursor.getString(7);
                    member.userExtensions = cursor.getString(8);
                    member.createTime = cursor.getLong(9);
                    members.add(member);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            ImLog.warn(TAG, "query member info list error", e);
            ImLog.warn(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return members;
    }

    /**
     * 查询禁言成员
     *
     * @param groupId 所属群id
     * @return 禁言中的成员列表
     */
    public List<GroupMember> getMutedMembers(long groupId) {
        ImLog.debug(TAG, "query mute member list");
        List<GroupMember> members = new LinkedList<>();
        Cursor cursor = null;
        try {
            SqlDatabase db = getReadableDatabase();
            // A member counts as muted while freeTime lies after the current time in milliseconds.
            // A freeTime of now plus 60000 is listed for one more minute, while 0 or a past time
            // is not.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE groupId=? and freeTime > ?",
                new String[] {String.valueOf(groupId), String.valueOf(System.currentTimeMillis())});
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    GroupMember member = new GroupMember();
                    member.groupId = cursor.getLong(1);
                    member.memberId = cursor.getString(2);
                    member.alias = cursor.getString(3);
                    member.type = cursor.getInt(4);
                    member.updateDt = cursor.getLong(5);
                    member.freeTime = cursor.getLong(6);
                    member.extensions = cursor.getString(7);
                    member.userExtensions = cursor.getString(8);
                    member.createTime = cursor.getLong(9);
                    members.add(member);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            ImLog.warn(TAG, "query member info list error", e);
            ImLog.warn(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return members;
    }

    public GroupMember getMember(long groupId, String uid) {
        ImLog.debug(TAG, "query member");
        // When no row matches or the query fails, a fresh empty GroupMember is returned rather
        // than null, so callers detect absence from its fields, such as a null memberId.
        GroupMember member = new GroupMember();
        Cursor cursor = null;
        String id = String.format("%s_%s", groupId, uid);
        try {
            SqlDatabase db = getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE id=?", new String[] {id});
            if (cursor.moveToFirst()) {
                // Since id is the primary key, at most one row matches, and the loop leaves member
                // set to that row.
                while (cursor.isAfterLast() == false) {
                    member = new GroupMember();
                    member.groupId = cursor.getLong(1);
                    member.memberId = cursor.getString(2);
                    member.alias = cursor.getString(3);
                    member.type = cursor.getInt(4);
                    member.updateDt = cursor.getLong(5);
                    member.freeTime = cursor.getLong(6);
                    member.extensions = cursor.getString(7);
                    member.userExtensions = cursor.getString(8);
                    member.createTime = cursor.getLong(9);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            ImLog.warn(TAG, "query member info error", e);
            ImLog.warn(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return member;
    }
}
