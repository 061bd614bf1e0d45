/*
 * Implements SqlDatabaseHelper on SQLCipher. The constructor loads the native libraries and builds
 * an SQLCipher open helper on the name with .db replaced by _c.db. It then opens writable and
 * readable handles with the password from SdkContext, running onCreate or onUpgrade during
 * construction. Each handle is a SqlCipherDatabase wrapper that logs statements, warns on slow
 * writes, sends statements over one second to BizLogBuilder as tech events and passes failures to
 * an optional SqlErrorListener.
 */
package com.renlaro.app.libraries.channel;

import android.content.ContentValues;
import android.database.Cursor;

import cn.gardero.im.common.stat.BizLogBuilder;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class SqlCipherHelper implements SqlDatabaseHelper {

    private static final String logTag = "SqlCipherSQLiteOpenHelper";
    private final SQLiteOpenHelper openHelper;
    private final SqlCipherDatabase writableDatabase;
    private final SqlCipherDatabase readableDatabase;
    private int oldVersion;
    private int newVersion;

    public SqlCipherHelper(SdkContext config, String name, int version) {
        this.oldVersion = version;
        this.newVersion = version;

        // The native libraries must be loaded before the SQLCipher open helper can open any file.
        SQLiteDatabase.loadLibs(config.getContext());

        // No onDowngrade override, so the library's default downgrade handling applies rather than
        // onDowngrade.
        openHelper = new SQLiteOpenHelper(config.getContext(), name.replace(".db", "_c.db"), null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // These wrappers never get an error listener, so failures in schema callbacks are
                // only logged.
                SqlCipherHelper.this.onCreate(new SqlCipherDatabase(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Stored before forwarding so getOldVersion and getNewVersion report the migration
                // range inside onUpgrade; otherwise both keep the constructor's version.
                SqlCipherHelper.this.oldVersion = oldVersion;
                SqlCipherHelper.this.newVersion = newVersion;
                SqlCipherHelper.this.onUpgrade(new SqlCipherDatabase(db), oldVersion, newVersion);
            }
        };

        // Both opens use the same password. The writable open runs the schema callbacks first, and
        // an open failure propagates out of the constructor.
        writableDatabase = new SqlCipherDatabase(openHelper.getWritableDatabase(config.getDatabasePassword()));
        readableDatabase = new SqlCipherDatabase(openHelper.getReadableDatabase(config.getDatabasePassword()));
    }

    /**
     * Installs the listener on the two stored handles only.
     */
    public void setErrorListener(SqlErrorListener listener) {
        writableDatabase.setErrorListener(listener);
        readableDatabase.setErrorListener(listener);
    }

    @Override
    public boolean isUnencrypted() {
        // Fixed at false, so SqlTableModule.encrypt and decrypt return values unchanged on this
        // engine.
        return false;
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

    /**
     * Static nested class, so it uses the outer static logTag. A MAX_RETRIES of 1 gives one
     * attempt, and a failure at i = 0 continues to i = 1, which throws a RuntimeException.
     */
    private static class SqlCipherDatabase implements SqlDatabase {

        private static final int MAX_RETRIES = 1;
        private static final long SLOW_SQL_MS = 500L;
        private final SQLiteDatabase database;
        private SqlErrorListener errorListener;

        public SqlCipherDatabase(SQLiteDatabase database) {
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
            // Measured once before the loop; a write of 700 ms logs only the warning, while one of
            // 1200 ms also sends a slow_exe_sql event.
            long timeIn = System.currentTimeMillis();
            for (int i = 0; i <= MAX_RETRIES; i++) {
                if (i == MAX_RETRIES) {
                    ImLog.debug(logTag, "Retry SQL execution more than " + i + " times!");
                    throw new RuntimeException("Retry SQL execution more than " + i + " times!");
                }

                try {
                    ImLog.debug(logTag, "execSQL >> sql: %s", sql);
                    ImLog.debug(logTag, "execSQL >> args: %s", SqlTableModule.joinValues(",", args));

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
                    // Reads the clock again instead of reusing timeCost, so the reported k1 can be
                    // a few milliseconds above the figure tested; k2 holds the statement and k3
                    // the joined args.
                    if (System.currentTimeMillis() - timeIn > 1000) {
                        BizLogBuilder.forTech("slow_exe_sql").put("k1", "" + (System.currentTimeMillis() - timeIn))
                                .put("k2", sql).put("k3", SqlTableModule.joinValues(",", args)).commit();
                    }
                } catch (Exception e) {
                    ImLog.warn(logTag, "SQL execute exception: %s", sql);
                    ImLog.warn(logTag, e);
                    // The listener receives the original exception; the caller then gets only the
                    // RuntimeException from the next iteration.
                    reportError(sql, args, e);
                    continue;
                }

                break;
            }
        }

        @Override
        public Cursor rawQuery(String sql, String[] selectionArgs) {
            // The SQLCipher cursor is returned through the android.database.Cursor return type, so
            // callers work with the platform type.
            net.sqlcipher.Cursor cursor = null;
            long timeIn = System.currentTimeMillis();
            for (int i = 0; i <= MAX_RETRIES; i++) {
                if (i == MAX_RETRIES) {
                    ImLog.debug(logTag, "Retry SQL execution more than " + i + " times!");
                    throw new RuntimeException("Retry SQL execution more than " + i + " times!");
                }

                try {
                    ImLog.debug(logTag, "rawQuery >> sql: %s", sql);
                    ImLog.debug(logTag, "rawQuery >> args: %s", SqlTableModule.joinValues(",", selectionArgs));

                    cursor = database.rawQuery(sql, selectionArgs);
                    // No 500 ms warning is logged for queries; only calls over one second are
                    // reported, as slow_raw_query with the same k1 to k3 fields.
                    if (System.currentTimeMillis() - timeIn > 1000) {
                        BizLogBuilder.forTech("slow_raw_query").put("k1", "" + (System.currentTimeMillis() - timeIn))
                                .put("k2", sql).put("k3", SqlTableModule.joinValues(",", selectionArgs)).commit();
                    }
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
         * Silent when no listener has been set on this wrapper.
         */
        private void reportError(String sql, Object[] args, Throwable throwable) {
            if (this.errorListener != null) {
                errorListener.onSqlError(sql, args, throwable);
            }
        }
    }
}
