/*
 * Base for one table: it holds the table's name, column list, column-type map and primary keys,
 * implements the schema callbacks, and offers static builders that assemble SQL strings with ?
 * placeholders for SqlDatabase. init must run before any database access or encryption call,
 * because it supplies the SdkContext and helper those methods read. onCreate creates the table
 * from the stored columns, while upgrade and downgrade do nothing unless overridden. encrypt and
 * decrypt apply the config's cipher to single values only when the file is unencrypted.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Map;

public abstract class SqlTableModule implements SqlSchemaCallback {

    /**
     * getClass() is the runtime subclass, so each table module logs under its own name.
     */
    protected final String logTag = "ChatModule#" + getClass().getSimpleName();

    private SdkContext config;
    private SqlDatabaseHelper dbHelper;

    /**
     * columnTypes must hold a type for every name in columns; a missing entry is appended as the
     * text null in the CREATE statement.
     */
    protected final String table;
    protected final String[] columns;
    protected final String[] primaryKeys;
    protected final Map<String, String> columnTypes;

    public SqlTableModule(String table, String[] cols, Map<String, String> columnTypes, String[] primaryKeys) {
        this.table = table;
        this.columns = cols;
        this.primaryKeys = primaryKeys;
        this.columnTypes = columnTypes;
    }

    /**
     * Stores the references only; nothing is opened here.
     */
    @Override
    public void init(SdkContext config, SqlDatabaseHelper dbHelper) {
        this.config = config;
        this.dbHelper = dbHelper;
    }

    public SdkContext getConfig() {
        return config;
    }

    public SqlDatabaseHelper getDbHelper() {
        return dbHelper;
    }

    // Field-level encryption applies only when the database file itself is not encrypted.
    private boolean isEncryptionEnabled() {
        // dbHelper is read first without a null check, so this requires init; config and its
        // cipher must both be present for encryption to apply.
        return dbHelper.isUnencrypted() && config != null && !config.isEncryptionDisabled() && config.getCipher() != null;
    }

    /**
     * When encryption is off, or the cipher throws, the input is logged and returned unchanged, so
     * callers get their plaintext back.
     */
    public String encrypt(String plainText) {
        if (isEncryptionEnabled()) {
            try {
                return config.getCipher().encrypt(plainText);
            } catch (Exception e) {
                ImLog.warn(logTag, "Exception on encrypt: ", plainText);
                ImLog.warn(logTag, e);
            }
        }
        return plainText;
    }

    /**
     * Uses the same fallback as encrypt: on a cipher error the stored text is returned as-is, so
     * callers cannot tell a failed decryption from plain data.
     */
    public String decrypt(String cipherText) {
        if (isEncryptionEnabled()) {
            try {
                return config.getCipher().decrypt(cipherText);
            } catch (Exception e) {
                ImLog.warn(logTag, "Exception on decrypt: ", cipherText);
                ImLog.warn(logTag, e);
            }
        }
        return cipherText;
    }

    /**
     * Errors, including the RuntimeException the wrappers throw after a failed statement, are
     * logged and swallowed, so opening the database continues even if this table was not created.
     */
    @Override
    public void onCreate(SqlDatabase db) {
        try {
            String createSql = buildCreateTable(table, columns, primaryKeys);
            db.execSqlWithArgs(createSql, (Object [])null);
        } catch (Exception e) {
            ImLog.error(logTag, "create conversations table error:");
            ImLog.error(logTag, e);
        }
    }

    @Override
    public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SqlDatabase db, int oldVersion, int newVersion) {

    }

    public SqlDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public SqlDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    protected String buildCreateTable(String table, String[] cols, String[] primaryKeys) {
        return buildCreateTableSql(table, cols, columnTypes, primaryKeys);
    }

    /**
     * build create table sql with auto increasing key
     */
    protected String buildCreateTableWithKey(String table, String[] cols, String keyColumn, boolean sendSuccess) {
        // Example: table t, key _id, and cols a and b typed TEXT and INTEGER yield CREATE TABLE IF
        // NOT EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT, b INTEGER ). The
        // deleteCharAt(length - 2) removes the comma of the last ", " and keeps its space.
        Map<String, String> map = columnTypes;

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(table);
        sql.append(" (");
        sql.append(keyColumn).append(" ");
        sql.append("INTEGER PRIMARY KEY AUTOINCREMENT, ");

        if (cols != null && cols.length > 0) {
            for (String s : cols) {
                sql.append(s).append(" ");
                sql.append(map.get(s));
                sql.append(", ");
            }
            sql.deleteCharAt(sql.length() - 2);
        }

        sql.append(")");
        return sql.toString();
    }

    /**
     * Static and given the type map explicitly, so it can be called without an instance;
     * buildCreateTable passes this module's own map.
     */
    protected static String buildCreateTableSql(String table, String[] cols, Map<String, String> columnTypes, String[] primaryKeys) {
        Map<String, String> map = columnTypes;

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(table);
        sql.append(" (");

        if (cols != null && cols.length > 0) {
            for (String s : cols) {
                sql.append(s).append(" ");
                sql.append(map.get(s));
                sql.append(", ");
            }

            // With primary keys a and b, the result is CREATE TABLE IF NOT EXISTS t (a TEXT, b
            // INTEGER, primary key (a,b)); the last column's ", " stays as the separator before
            // the key clause.
            if (primaryKeys != null && primaryKeys.length > 0) {
                sql.append("primary key (");

                for (String key : primaryKeys) {
                    sql.append(key).append(",");
                }

                // Drops the comma after the last key, so a,b, becomes a,b.
                sql.deleteCharAt(sql.length() - 1);

                sql.append(")");
            } else {
                // Without keys, the trailing comma of the column list is removed, giving ... b
                // INTEGER ).
                sql.deleteCharAt(sql.length() - 2);
            }
        }

        sql.append(")");
        return sql.toString();
    }

    /**
     * build create index sql
     *
     * @param table table name
     * @param cols       indexed columns
     */
    protected static String buildCreateIndex(String table, String[] cols) {
        // The index is always named table_index, so with IF NOT EXISTS a second call on the same
        // table with other columns does nothing. For example, cols a and b on t give CREATE INDEX
        // IF NOT EXISTS t_index ON t ( a,  b).
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE INDEX IF NOT EXISTS ").append(table).append("_index").append(" ON ")
                .append(table).append(" (");

        if (cols != null && cols.length > 0) {
            for (int i = 0; i < cols.length; i++) {
                String col = cols[i];
                sql.append(" ").append(col);

                if (i < cols.length - 1)
                    sql.append(", ");
            }
        }

        sql.append(")");

        return sql.toString();
    }

    protected static String buildDropIndex(String indexName) {
        StringBuilder sql = new StringBuilder();
        // Without IF EXISTS, SQLite raises an error when the index is absent, which the wrappers
        // turn into a RuntimeException.
        sql.append("DROP INDEX ").append(indexName);

        return sql.toString();
    }

    /**
     * Example: cols a and b give INSERT INTO t (a , b  ) VALUES (?, ? ). One ? is emitted per
     * column, so bind args must match cols in count and order.
     */
    protected static String buildInsert(String table, String[] cols) {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(table).append(" (");

        if (cols != null && cols.length > 0) {
            for (String c : cols) {
                sql.append(c).append(" ");
                sql.append(", ");
            }
            sql.deleteCharAt(sql.length() - 2);
        }

        sql.append(") ").append("VALUES (");

        if (cols != null && cols.length > 0) {
            for (int i = 0; i < cols.length; i++) {
                sql.append("?, ");
            }
            sql.deleteCharAt(sql.length() - 2);
        }

        sql.append(")");

        return sql.toString();
    }

    protected static String buildInsertOrReplace(String table, String[] cols) {
        StringBuilder sql = new StringBuilder();
        // OR REPLACE makes SQLite delete a row that conflicts on a primary or unique key before
        // inserting; the output otherwise matches buildInsert.
        sql.append("INSERT OR REPLACE INTO ").append(table).append(" (");

        if (cols != null && cols.length > 0) {
            for (String c : cols) {
                sql.append(c).append(" ");
                sql.append(", ");
            }
            sql.deleteCharAt(sql.length() - 2);
        }

        sql.append(") ").append("VALUES (");

        if (cols != null && cols.length > 0) {
            for (int i = 0; i < cols.length; i++) {
                sql.append("?, ");
            }
            sql.deleteCharAt(sql.length() - 2);
        }

        sql.append(")");

        return sql.toString();
    }


    /**
     * Example: cols a and b with whereStr x=? give SELECT a, b FROM t  WHERE x=?. A null or empty
     * whereStr omits the WHERE clause and selects every row.
     */
    protected static String buildSelect(String table, String[] cols, String whereStr) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT ");
        if (cols != null && cols.length > 0) {
            for (String c : cols) {
                sql.append(c).append(", ");
            }

            sql.deleteCharAt(sql.length() - 2);
        }

        sql.append("FROM ").append(table).append(" ");

        if (!TextUtils.isEmpty(whereStr)) {
            sql.append(" WHERE ").append(whereStr);
        }

        return sql.toString();
    }

    /**
     * Example: cols a and b with whereStr id=? give UPDATE t SET a=? , b=?  WHERE id=?; bind the
     * SET values first, then the WHERE values.
     */
    protected static String buildUpdate(String table, String[] cols, String whereStr) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(table).append(" SET ");

        if (cols != null && cols.length > 0) {
            for (int i = 0; i < cols.length; i++) {
                sql.append(cols[i]).append("=").append("? ");

                if (i < cols.length - 1) {
                    sql.append(", ");
                }
            }
        }

        if (!TextUtils.isEmpty(whereStr)) {
            sql.append(" WHERE ").append(whereStr);
        }

        return sql.toString();
    }

    protected String buildDelete(String table, String whereStr) {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(table).append(" ");

        // WHERE is appended unconditionally, so callers must pass a non-empty condition.
        sql.append(" WHERE ").append(whereStr);

        return sql.toString();
    }

    /**
     * Example: a and b give a=? AND b=? with a trailing space, which fits as whereStr for
     * buildSelect, buildUpdate or buildDelete.
     */
    protected static String buildWhereAnd(String... cols) {
        StringBuilder s = new StringBuilder();
        if (cols != null && cols.length > 0) {
            for (int i = 0; i < cols.length; i++) {
                s.append(cols[i]).append("=").append("? ");

                if (i < cols.length - 1) {
                    s.append("AND ");
                }
            }
        }

        return s.toString();
    }

    /**
     * Example: id with count 3 gives  id IN(?, ?, ?) with spaces around it; a count of 0 gives an
     * empty IN() list.
     */
    protected static String buildInClause(String columnName, int count) {
        StringBuilder str = new StringBuilder();
        str.append(" ").append(columnName).append(" IN(");
        for (int index = 0; index < count; index++) {
            str.append("?");
            if (index < count - 1) {
                str.append(", ");
            }
        }
        str.append(") ");
        return str.toString();
    }

    /**
     * Starts with AND, so it must follow an existing condition; any % wildcards belong in the
     * bound value.
     */
    protected static String buildLikeClause(String columnName) {
        return " AND " + columnName + " LIKE ?";
    }

    /**
     * A space follows each delimiter, so buildJoin(",", "a", "b") gives a, b.
     */
    protected static String buildJoin(String delimiter, String... cols) {
        StringBuilder s = new StringBuilder();
        if (cols != null && cols.length > 0) {
            for (int i = 0; i < cols.length; i++) {
                s.append(cols[i]);

                if (i < cols.length - 1) {
                    s.append(delimiter).append(" ");
                }
            }
        }

        return s.toString();
    }

    /**
     * Used to log and report bound arguments. Null or empty args give an empty string, and null
     * elements print as null; for example, {1, "x", null} with "," gives 1, x, null.
     */
    public static String joinValues(String delimiter, @Nullable Object[] args) {
        StringBuilder s = new StringBuilder();
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                s.append(String.valueOf(args[i]));

                if (i < args.length - 1) {
                    s.append(delimiter).append(" ");
                }
            }
        }

        return s.toString();
    }

    /**
     * 批量添加字段
     *
     * @param table 表名
     * @param cols  (key:字段名,value:字段类型)
     */
    protected static String buildAlterAddColumns(String table, Map<String, String> cols) {
        // A single entry mapping c to TEXT gives ALTER TABLE t ADD c TEXT; entries follow the
        // supplied map's iteration order.
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE ").append(table + " ");
        for (Map.Entry<String, String> entry : cols.entrySet()) {
            sql.append("ADD ").append(entry.getKey()).append(" ").append(entry.getValue());
        }
        return sql.toString();
    }

    /**
     * The value is placed into the SQL text rather than bound, and with no WHERE clause the
     * statement updates every row; (t, status, 0) gives UPDATE t SET status=0.
     */
    protected static String buildSimpleUpdate(String table, String field, String state) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(table).append(" SET ");
        sql.append(field).append("=").append(state);

        return sql.toString();
    }
}
