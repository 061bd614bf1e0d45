/*
 * Implements Database over an Android SQLiteDatabase, opened through SQLiteOpenHelper with the
 * application context from AppContextHolder. The constructor opens the database for writing at
 * once, and that single handle serves every query, execute and close call. Queries wrap the
 * returned Cursor in a CursorResult, which the caller must close. execute runs statements directly
 * and reports failure only by throwing.
 */
package com.taobao.alivfsadapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlaro.app.libraries.channel.AppContextHolder;

public class SQLiteDb extends Database {

    /**
     * onCreate and onUpgrade are empty, so opening never creates or migrates tables; it only
     * creates the file and records the version.
     */
    private class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
            super(context, name, factory, version, errorHandler);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    private final SQLiteDatabase database;

    public SQLiteDb(String path, int mode) {
        this(path, null, mode);
    }

    public SQLiteDb(String path, String password, int mode) {
        super(path, password, mode);

        // mode becomes the schema version. It must be at least 1, and a value below the version
        // stored in an existing file makes opening fail, because the helper's default downgrade
        // handling throws.
        OpenHelper openHelper = new OpenHelper(AppContextHolder.getInstance().getContext(), path, null, mode);
        database = openHelper.getWritableDatabase();
    }

    @Override
    public QueryResult query(String stmt) throws Exception {
        Cursor cursor = database.rawQuery(stmt, null);
        CursorResult cursorResult = new CursorResult();
        cursorResult.cursor = cursor;
        return cursorResult;
    }

    @Override
    public QueryResult query(String stmt, Object[] args) throws Exception {
        // Arguments are bound as strings here, whereas execute binds the original objects.
        Cursor cursor = database.rawQuery(stmt, toStringArray(args));
        CursorResult cursorResult = new CursorResult();
        cursorResult.cursor = cursor;
        return cursorResult;
    }

    @Override
    public boolean execute(String stmt) throws Exception {
        database.execSQL(stmt);
        return true;
    }

    @Override
    public boolean execute(String stmt, Object[] args) throws Exception {
        database.execSQL(stmt, args);
        return true;
    }

    @Override
    public void queryAsync(String stmt, Callback cb) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    @Override
    public void queryAsync(String stmt, Object[] args, Callback cb) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    /**
     * Converts each argument with toString, e.g. {42, "a"} becomes {"42", "a"}; a null array or
     * null element throws NullPointerException.
     */
    private String[] toStringArray(Object[] objects) {
        String[] result = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            result[i] = objects[i].toString();
        }
        return result;
    }

    @Override
    public int close() {
        database.close();
        return 0;
    }

}
