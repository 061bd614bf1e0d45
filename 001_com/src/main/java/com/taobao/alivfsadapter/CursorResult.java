/*
 * Adapts an Android Cursor to the QueryResult contract by forwarding each call to the cursor held
 * in the public field. Callers step through rows with moveToNext and read columns of the current
 * row by index or by name. Each by-name reader first resolves the name with getColumnIndex, then
 * does the by-index read. close releases the cursor, and no reads should follow it.
 */
package com.taobao.alivfsadapter;

import android.database.Cursor;

public class CursorResult extends QueryResult {

    /**
     * Must be set before any method runs, since every method dereferences it; a null cursor gives
     * a NullPointerException.
     */
    public Cursor cursor;

    @Override
    public void close() {
        cursor.close();
    }

    /**
     * A fresh cursor sits before the first row, so call this once before the first read; false
     * means no row remains.
     */
    @Override
    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    @Override
    public int getInt(int columnIndex) {
        return cursor.getInt(columnIndex);
    }

    @Override
    public int getInt(String columnName) {
        // If the name is absent, getColumnIndex returns -1, and that -1 goes to the cursor
        // unchanged.
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    @Override
    public long getLong(int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    @Override
    public long getLong(String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    @Override
    public double getDouble(int columnIndex) {
        return cursor.getDouble(columnIndex);
    }

    @Override
    public double getDouble(String columnName) {
        return cursor.getDouble(cursor.getColumnIndex(columnName));
    }

    @Override
    public String getString(int columnIndex) {
        return cursor.getString(columnIndex);
    }

    @Override
    public String getString(String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return cursor.getBlob(columnIndex);
    }

    @Override
    public byte[] getBlob(String columnName) {
        return cursor.getBlob(cursor.getColumnIndex(columnName));
    }

    @Override
    public int getColumnIndex(String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    @Override
    public int getType(int columnIndex) {
        return cursor.getType(columnIndex);
    }

    @Override
    public int getType(String columnName) {
        return cursor.getType(cursor.getColumnIndex(columnName));
    }

    @Override
    public String getColumnName(int columnIndex) {
        return cursor.getColumnName(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return cursor.getColumnCount();
    }

}
