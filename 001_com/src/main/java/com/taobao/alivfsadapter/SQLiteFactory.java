/*
 * Creates a new, separately opened SQLiteDb on each call, so callers own and must close every
 * returned handle. Overloads without a mode use 1, which SQLiteDb passes on as the schema version.
 */
package com.taobao.alivfsadapter;

public class SQLiteFactory extends DatabaseFactory {

    @Override
    public Database open(String path) throws Exception {
        return new SQLiteDb(path, 1);
    }

    @Override
    public Database open(String path, int mode) throws Exception {
        return new SQLiteDb(path, mode);
    }

    @Override
    public Database open(String path, String password) throws Exception {
        return new SQLiteDb(path, password, 1);
    }

    @Override
    public Database open(String path, String password, int mode) throws Exception {
        return new SQLiteDb(path, password, mode);
    }
}
