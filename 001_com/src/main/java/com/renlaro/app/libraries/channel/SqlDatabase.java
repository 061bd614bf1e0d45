/*
 * Defines the operations table code performs on an open database, so SQL is written once against
 * this interface whichever wrapper sits behind it; execSql is execSqlWithArgs with null args.
 */
package com.renlaro.app.libraries.channel;

import android.content.ContentValues;
import android.database.Cursor;

public interface SqlDatabase {

    void execSql(String sql) throws Exception;

    void execSqlWithArgs(String sql, Object[] args) throws Exception;

    Cursor rawQuery(String sql, String[] selectionArgs);

    long replace(String table, String nullColumnHack, ContentValues initialValues);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    int delete(String table, String whereClause, String[] whereArgs);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

}
