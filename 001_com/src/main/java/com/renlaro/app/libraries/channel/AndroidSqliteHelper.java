/*
 * Adapts the platform SQLiteOpenHelper to the SqlDatabaseHelper interface for an unencrypted file.
 * The constructor builds an anonymous SQLiteOpenHelper whose create, upgrade and downgrade
 * callbacks wrap the raw database and forward to the abstract methods. It then opens the writable
 * and readable handles at once, so those callbacks run before the constructor returns. Each handle
 * is held in an AndroidSqlDatabase wrapper that logs statements, warns on slow writes and passes
 * failures to an optional SqlErrorListener.
 */
package com.renlaro.app.libraries.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AndroidSqliteHelper implements SqlDatabaseHelper {

    protected final String logTag = "AndroidSQLiteOpenHelper";

    private final SQLiteOpenHelper openHelper;
    private final AndroidSqlDatabase writableDatabase;
    private final AndroidSqlDatabase readableDatabase;
    /**
     * Both start at the requested version and change only when the upgrade callback fires. For
     * example, opening a file at version 3 with version 5 leaves getOldVersion at 3 and
     * getNewVersion at 5, while a plain open or a downgrade leaves both at 5.
     */
    private int oldVersion;
    private int newVersion;

    public AndroidSqliteHelper(Context context, String name, int version) {
        this.oldVersion = version;
        this.newVersion = version;

        openHelper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Wrappers made here are separate from the fields below and never receive an error
                // listener, so failures during schema creation or upgrade are only logged.
                AndroidSqliteHelper.this.onCreate(new AndroidSqlDatabase(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Recorded before forwarding so a subclass can read getOldVersion and
                // getNewVersion from inside onUpgrade.
                AndroidSqliteHelper.this.oldVersion = oldVersion;
                AndroidSqliteHelper.this.newVersion = newVersion;
                AndroidSqliteHelper.this.onUpgrade(new AndroidSqlDatabase(db), oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AndroidSqliteHelper.this.onDowngrade(new AndroidSqlDatabase(db), oldVersion, newVersion);
            }
        };

        // The writable handle is requested first, so any create or upgrade completes before the
        // readable one is fetched; a failed open propagates out of the constructor.
        writableDatabase = new AndroidSqlDatabase(openHelper.getWritableDatabase());
        readableDatabase = new AndroidSqlDatabase(openHelper.getReadableDatabase());
    }

    /**
     * Takes effect only for the two stored handles; it sets the same listener on both, replacing
     * any earlier one.
     */
    public void setErrorListener(SqlErrorListener listener) {
        writableDatabase.setErrorListener(listener);
        readableDatabase.setErrorListener(listener);
    }

    @Override
    public boolean isUnencrypted() {
        return true;
    }

    @Override
    public synchronized SqlDatabase getWritableDatabase() {
        return this.writableDatabase;
    }

    @Override
    public synchronized SqlDatabase getReadableDatabase() {
        return this.readableDatabase;
    }

    @Override
    public int getOldVersion() {
        return this.oldVersion;
    }

    @Override
    public int getNewVersion() {
        return this.newVersion;
    }

    @Override
    public void onDowngrade(SqlDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inner class, so it shares the outer logTag. A MAX_RETRIES of 1 means each statement is tried
     * once: the loop runs i = 0, and a failure continues to i = 1, which throws.
     */
    private class AndroidSqlDatabase implements SqlDatabase {

        private static final int MAX_RETRIES = 1;
        private static final long SLOW_SQL_MS = 500L;
        private final SQLiteDatabase database;
        private SqlErrorListener errorListener;

        public AndroidSqlDatabase(SQLiteDatabase database) {
            this.database = database;
        }

        public void setErrorListener(SqlErrorListener listener) {
            this.errorListener = listener;
        }

        @Override
        public void execSql(String sql) throws Exception {
            execSqlWithArgs(sql, null);
        }

        @Override
        public void execSqlWithArgs(String sql, Object[] args) throws Exception {
            // Taken once before the loop, so the warning measures the whole call; a write taking
            // 620 ms exceeds SLOW_SQL_MS and logs a warning.
            long timeIn = System.currentTimeMillis();
            for (int i = 0; i <= MAX_RETRIES; i++) {
                // With MAX_RETRIES at 1 this branch is reached only after the attempt at i = 0
                // failed, turning the already reported failure into a RuntimeException for the
                // caller.
                if (i == MAX_RETRIES) {
                    ImLog.debug(logTag, "Retry SQL execution more than " + i + " times!");
                    throw new RuntimeException("Retry SQL execution more than " + i + " times!");
                }

                try {
                    ImLog.debug(logTag, "execSQL >> sql: %s", sql);
                    ImLog.debug(logTag, "execSQL >> args: %s", SqlTableModule.joinValues(",", args));

                    // A null args array takes the plain execSQL overload, which is how execSql
                    // reaches the database.
                    if (args == null) {
                        database.execSQL(sql);
                    } else {
                        database.execSQL(sql, args);
                    }

                    long timeOut = System.currentTimeMillis();
                    long timeCost = (timeOut - timeIn);
                    if (timeCost > SLOW_SQL_MS) {
                        ImLog.warn(logTag, "SQL execute timeout, cost %d ms", timeCost);
                    }
                } catch (Exception e) {
                    ImLog.warn(logTag, "SQL execute exception: %s", sql);
                    ImLog.warn(logTag, e);
                    // The listener sees the original exception before the loop moves on to the
                    // throwing iteration.
                    reportError(sql, args, e);
                    continue;
                }

                // Reached only on success, ending the loop before the throwing iteration.
                break;
            }
        }

        @Override
        public Cursor rawQuery(String sql, String[] selectionArgs) {
            Cursor cursor = null;

            for (int i = 0; i <= MAX_RETRIES; i++) {
                if (i == MAX_RETRIES) {
                    ImLog.debug(logTag, "Retry SQL execution more than " + i + " times!");
                    // The message includes the statement text, unlike the one thrown by
                    // execSqlWithArgs.
                    throw new RuntimeException("Retry SQL execution more than " + i + " times! sql = " + sql);
                }

                try {
                    ImLog.debug(logTag, "rawQuery >> sql: %s", sql);
                    ImLog.debug(logTag, "rawQuery >> args: %s", SqlTableModule.joinValues(",", selectionArgs));

                    cursor = database.rawQuery(sql, selectionArgs);
                } catch (Exception e) {
                    ImLog.warn(logTag, "rawQuery exception: %s", sql);
                    ImLog.warn(logTag, e);
                    reportError(sql, selectionArgs, e);
                    continue;
                }

                break;
            }

            return cursor;
        }

        @Override
        public long replace(String table, String nullColumnHack, ContentValues initialValues) {
            return database.replace(table, nullColumnHack, initialValues);
        }

        @Override
        public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
            return database.update(table, values, whereClause, whereArgs);
        }

        @Override
        public int delete(String table, String whereClause, String[] whereArgs) {
            return database.delete(table, whereClause, whereArgs);
        }

        @Override
        public void beginTransaction() {
            database.beginTransaction();
        }

        @Override
        public void setTransactionSuccessful() {
            database.setTransactionSuccessful();
        }

        @Override
        public void endTransaction() {
            database.endTransaction();
        }

        /**
         * Does nothing until setErrorListener has been called on this wrapper.
         */
        private void reportError(String sql, Object[] args, Throwable throwable) {
            if (this.errorListener != null) {
                errorListener.onSqlError(sql, args, throwable);
            }
        }
    }
}
