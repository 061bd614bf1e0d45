/*
 * Abstract handle to an open database, offering synchronous query and execute calls plus
 * callback-based async queries. Both constructors ignore their arguments, so subclasses must keep
 * any path, password or mode themselves.
 */
package com.taobao.alivfsadapter;

public abstract class Database {

    public interface Callback {
        void onResult(boolean suc);
    }

    public Database(String path, int mode) {
    }

    public Database(String path, String password, int mode) {
    }

    public abstract int close();

    public abstract QueryResult query(String sql) throws Exception;

    public abstract QueryResult query(String sql, Object[] args) throws Exception;

    public abstract void queryAsync(String sql, Callback cb);

    public abstract void queryAsync(String sql, Object[] args, Callback cb);

    public abstract boolean execute(String sql) throws Exception;

    public abstract boolean execute(String sql, Object[] args) throws Exception;

}
