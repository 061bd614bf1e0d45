/*
 * Abstract row reader over a query's results. Call moveToNext to step to each row, read the
 * current row's columns, and close the reader when done. Each typed getter comes in two overloads,
 * one taking a column index and one taking a column name, with getColumnIndex mapping between the
 * two.
 */
package com.taobao.alivfsadapter;

public abstract class QueryResult {

    public abstract void close();

    public abstract boolean moveToNext();

    public abstract int getInt(int columnIndex);

    public abstract int getInt(String columnName);

    public abstract long getLong(int columnIndex);

    public abstract long getLong(String columnName);

    public abstract double getDouble(int columnIndex);

    public abstract double getDouble(String columnName);

    public abstract String getString(int columnIndex);

    public abstract String getString(String columnName);

    public abstract byte[] getBlob(int columnIndex);

    public abstract byte[] getBlob(String columnName);

    public abstract int getColumnIndex(String columnName);

    public abstract int getType(int columnIndex);

    public abstract int getType(String columnName);

    public abstract String getColumnName(int columnIndex);

    public abstract int getColumnCount();

}
