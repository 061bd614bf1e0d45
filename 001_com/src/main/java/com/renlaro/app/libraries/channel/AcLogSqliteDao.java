/*
 * Stores log strings in a SQLite table, encoding each with AesCipher before insert and decoding it
 * when read back. Rows hold data, priority and insert time. Callers read rows by priority and age,
 * and prune them by age, by id list, or down to a row limit. Public methods are synchronized on
 * the dao, so steps such as count-then-delete run without interleaving. Failures are logged,
 * turned into 0, -1 or empty results, and reported to the onDeleted hook with a REASON_ code.
 */
package com.renlaro.app.libraries.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志存取。存至Sqlite、加解密。
 * <p>输出、输入、归档、读写删操作
 */
public class AcLogSqliteDao implements AcLogDao {

    private static final String TAG = "DefaultAcLogDao";

    /**
     * 查询错误
     */
    public static final int REASON_QUERY_ERROR = 1;
    /**
     * 插入错误
     */
    public static final int REASON_INSERT_ERROR = 2;
    /**
     * 数量超过上限，被移除
     */
    public static final int REASON_DELETE_OVERFLOW = 3;
    /**
     * 删除错误
     */
    public static final int REASON_DELETE_ERROR = 4;
    /**
     * 超过时限，被移除
     */
    public static final int REASON_DELETE_EXPIRED = 5;
    /**
     * 事务结束错误
     */
    public static final int REASON_TRANSACTION_ERROR = 6;

    /**
     * Used by the Context-only constructor, whose table is named "stat".
     */
    protected static final String DEFAULT_DB_NAME = "aclog_stat_default.db";
    protected static final String DEFAULT_TABLE = "stat";
    protected static final String EMPTY_SUFFIX = "";
    /**
     * Version handed to SQLiteOpenHelper; onUpgrade does nothing, so raising it would not alter an
     * existing table.
     */
    protected static final int DB_VERSION = 1;
    /**
     * Column names used for inserts. queryRecords instead reads columns by position, in the
     * CREATE_TABLE_SQL order _id, data, priority, insert_time, extend1, extend2.
     */
    protected static final String COLUMN_DATA = "data";
    protected static final String COLUMN_PRIORITY = "priority";
    protected static final String COLUMN_INSERT_TIME = "insert_time";
    protected static final String COLUMN_EXTEND1 = "extend1";
    protected static final String COLUMN_EXTEND2 = "extend2";
    /**
     * create sql for normal table.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS %s (_id integer primary key AUTOINCREMENT,data blob,priority int,insert_time long,extend1 int,extend2 text)";

    protected static final NgLogger logger = NgLogger.getLogger(AcLogSqliteDao.class.getName());
    /**
     * Stays "stat" unless a constructor gets a non-empty name; it is inserted into the SQL of
     * every statement.
     */
    protected String tableName = DEFAULT_TABLE;
    /**
     * Null after close(), after which count() returns 0.
     */
    protected SQLiteDatabase database;

    /**
     * Opens or creates the default database file with the default table.
     */
    public AcLogSqliteDao(Context context) {
        open(context, DEFAULT_DB_NAME, EMPTY_SUFFIX);
    }

    /**
     * @param dbName    数据库名字，不能为空
     * @param tableName 数据库表，可以为空，为空时取默认值
     */
    public AcLogSqliteDao(Context context, String dbName, String tableName) {
        // A null or empty tableName falls back to "stat"; dbName must be non-empty.
        open(context, dbName, tableName);
    }

    /**
     * Uses an already open database as given; this constructor does not create the table.
     */
    public AcLogSqliteDao(SQLiteDatabase database, String tableName) {
        this.database = database;
        if (tableName != null && !tableName.isEmpty()) {
            this.tableName = tableName;
        }
    }

    /**
     * An empty name, so the default table is used.
     */
    public AcLogSqliteDao(SQLiteDatabase database) {
        this(database, EMPTY_SUFFIX);
    }

    @Override
    public synchronized void insert(long createTime, int priority, String data) {
        insertRecord(createTime, priority, data);
    }

    @Override
    public synchronized void insert(long createTime, int priority, Collection<String> datas) {
        insertRecords(createTime, priority, datas);
    }

    @Override
    public synchronized Map<Integer, String> queryByPriority(long before, int priority) {
        // Integer.MAX_VALUE means no practical limit.
        return queryByPriority(before, priority, Integer.MAX_VALUE);
    }

    @Override
    public synchronized Map<Integer, String> queryByPriority(long before, int priority,
                                                             int desiredCount) {
        // Any negative count also means unlimited: -1 becomes 2147483647 and is passed as the SQL
        // limit.
        if (desiredCount < 0) {
            desiredCount = Integer.MAX_VALUE;
        }
        // Rows older than before with this priority, newest id first.
        List<AcLogRecord> records = queryRecordsBefore(before, priority, desiredCount);
        Map<Integer, String> result = new HashMap<Integer, String>();
        // An empty map, never null, when nothing matches or the query failed.
        if (records == null || records.isEmpty()) {
            return result;
        }
        int size = records.size();
        result = new HashMap<Integer, String>(size);
        for (int i = 0; i < size && i < desiredCount; i++) {
            byte[] raw = decode(records.get(i).data);
            // Records whose data decodes to null are skipped. Keys are row ids, the form
            // deleteByIds takes.
            if (raw != null) {
                // new String uses the platform default charset, matching getBytes on insert.
                result.put(records.get(i).recordId, new String(raw));
            }
        }
        return result;
    }

    @Override
    public synchronized int deleteBefore(long before) {
        int affected = deleteExpired(before);
        // deleteExpired returns -1 on failure, so only real removals fire the hook.
        if (affected > 0) {
            onDeleted(REASON_DELETE_EXPIRED);
        }
        return affected;
    }

    @Override
    public synchronized int deleteByIds(Collection<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        StringBuilder builder = new StringBuilder();
        builder.append('(');
        // Null ids are skipped, and the last comma becomes the closing parenthesis: [3, null, 7]
        // gives "(3,7)".
        for (Integer id : ids) {
            if (id == null) {
                continue;
            }
            builder.append(id).append(',');
        }
        builder.deleteCharAt(builder.length() - 1).append(')');
        return deleteIds(builder.toString());
    }

    @Override
    public synchronized int count() {
        // Returns 0 when the database is closed or the query fails.
        if (database == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select count(*) from " + tableName, null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (Exception error) {
            logger.errorThrowable(error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * A priority below 0 drops the priority filter. At most desiredCount ids come back, or null
     * when the query finds no row or fails.
     */
    private List<Integer> queryIds(int priority, int desiredCount) {
        List<Integer> ids = null;
        String sql = null;
        Cursor cursor = null;
        try {
            if (priority >= 0) {
                sql = String.format("select %s from %s where %s = %d order by %s asc limit %d",
                        EMPTY_SUFFIX, tableName, COLUMN_PRIORITY, priority, EMPTY_SUFFIX, desiredCount);
            } else {
                sql = String.format("select %s from %s order by %s asc limit %d",
                        EMPTY_SUFFIX, tableName, EMPTY_SUFFIX, desiredCount);
            }

            if (logger.isDebugEnabled()) {
                logger.debug(TAG, "Collect sql : " + sql);
            }
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                ids = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    ids.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
            }
        } catch (Exception error) {
            logger.errorThrowable(error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Frees room down to threshold by taking ids from the lowest priority number first. Example:
     * 50 rows and a threshold of 40 leave 10 to remove; if priority 1 yields 6, priority 2 is
     * asked for the remaining 4.
     */
    protected int deleteByPriority(int threshold) {
        int overflowPx = count() - threshold;
        if (overflowPx > 0) {
            int[] priorities = PriorityLevels.getPriorities();
            // Sorted so that priority 1 is drained before priority 2.
            Arrays.sort(priorities);
            List<Integer> ids = new ArrayList<Integer>();
            for (int priority : priorities) {
                List<Integer> _ids = queryIds(priority, overflowPx);
                if (_ids != null && !_ids.isEmpty()) {
                    overflowPx -= _ids.size();
                    ids.addAll(_ids);
                }
                if (overflowPx <= 0) {
                    break;
                }
            }
            return deleteByIds(ids);
        }
        return 0;
    }

    /**
     * Removes the overflow above threshold with no priority filter: 120 rows and a limit of 100
     * request 20 ids.
     */
    protected int deleteOldest(int threshold) {
        int overflowPx = count() - threshold;
        if (overflowPx > 0) {
            // A null id list from queryIds makes deleteByIds return 0.
            List<Integer> ids = queryIds(-1, overflowPx);
            return deleteByIds(ids);
        }
        return 0;
    }

    @Override
    public synchronized int trim(int upLimit) {
        int affected = deleteOldest(upLimit);
        // Reported only when rows were removed.
        if (affected > 0) {
            onDeleted(REASON_DELETE_OVERFLOW);
        }
        return affected;
    }

    private void open(Context context, String dbName, String tableName) {
        // Both the context and a non-empty database name are required.
        if (context == null || TextUtils.isEmpty(dbName)) {
            throw new IllegalArgumentException("parameter error.");
        }
        String realTableName = DEFAULT_TABLE;
        if (tableName != null && !tableName.isEmpty()) {
            realTableName = tableName;
        }
        // Set before the helper exists because onCreate reads this field to name the table.
        this.tableName = realTableName;
        // getWritableDatabase opens the file, running onCreate only when the file is new.
        database = new SQLiteOpenHelper(context, dbName, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(String.format(CREATE_TABLE_SQL, AcLogSqliteDao.this.tableName));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        try {
            // Afterwards the field is null, so count() returns 0.
            database.close();
            database = null;
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    private long insertRecord(long createTime, int priority, String data) {
        // The record only carries the column values. SQLite autoincrements _id, so the 0 id is not
        // written, and extend1 and extend2 stay 0 and null.
        AcLogRecord record =
                new AcLogRecord(0, encode(data.getBytes()), priority, createTime);
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_DATA, record.data);
            values.put(COLUMN_PRIORITY, record.priority);
            values.put(COLUMN_INSERT_TIME, record.insertTime);
            values.put(COLUMN_EXTEND1, record.extend1);
            values.put(COLUMN_EXTEND2, record.extend2);
            // Returns the new row id. On an exception, REASON_INSERT_ERROR is reported and -1 is
            // returned.
            long result = database.insert(tableName, null, values);
            logger.debug("Stat# result: " + result);
            return result;
        } catch (Exception error) {
            logger.errorThrowable(error);
            onDeleted(REASON_INSERT_ERROR);
        }
        return -1;
    }

    @SuppressWarnings ("UnusedReturnValue")
    private long insertRecords(long createTime, int priority, Collection<String> datas) {
        long id = -1;
        try {
            // One transaction covers the whole batch. setTransactionSuccessful runs only after
            // every insert, so an exception leaves the transaction unmarked and endTransaction
            // rolls all rows back.
            database.beginTransaction();
            for (String data : datas) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_DATA, encode(data.getBytes()));
                values.put(COLUMN_PRIORITY, priority);
                values.put(COLUMN_INSERT_TIME, createTime);
                values.put(COLUMN_EXTEND1, EMPTY_SUFFIX);
                values.put(COLUMN_EXTEND2, EMPTY_SUFFIX);
                database.insert(tableName, null, values);
            }
            database.setTransactionSuccessful();
            // The number of strings written, or -1 if the batch failed.
            id = datas.size();
            logger.debug("Stat# result: " + id);
        } catch (Exception error) {
            logger.errorThrowable(error);
            onDeleted(REASON_INSERT_ERROR);
        } finally {
            try {
                // Must run on both paths to release the transaction; a failure here reports
                // REASON_TRANSACTION_ERROR.
                database.endTransaction();
            } catch (Throwable ta) {
                logger.errorThrowable(ta);
                onDeleted(REASON_TRANSACTION_ERROR);
            }
        }
        return id;
    }

    /**
     * Builds records from a query on the table. Column indexes 0 to 5 follow the CREATE_TABLE_SQL
     * order because a null projection returns every column.
     */
    protected List<AcLogRecord> queryRecords(String selection, String[]
            selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<AcLogRecord> list = new ArrayList<AcLogRecord>();
        Cursor cursor = null;
        try {
            cursor = database
                    .query(tableName, null, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        int recordId = cursor.getInt(0);
                        byte[] data = cursor.getBlob(1);
                        int priority = cursor.getInt(2);
                        long createTime = cursor.getLong(3);
                        int extend1 = cursor.getInt(4);
                        String extend2 = cursor.getString(5);
                        AcLogRecord record = new AcLogRecord(recordId, data, priority, createTime, extend1, extend2);
                        list.add(record);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception error) {
            logger.errorThrowable(error);
            onDeleted(REASON_QUERY_ERROR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty list, never null, after no rows or after an error reported as
        // REASON_QUERY_ERROR.
        return list;
    }

    private List<AcLogRecord> queryRecordsByPriority(int priority) {
        // Rows of one priority, newest id first, with no limit.
        List<AcLogRecord> list = queryRecords(COLUMN_PRIORITY + "=?", new String[]{String.valueOf
                        (priority)}, null,
                null, BaseColumns._ID + " " +
                        "DESC", null);
        return list;
    }

    private List<AcLogRecord> queryRecordsBefore(long createTime) {
        // Rows inserted before createTime, newest id first, of any priority.
        List<AcLogRecord> list = queryRecords(COLUMN_INSERT_TIME + "<?", new String[]{String.valueOf
                        (createTime)}, null,
                null, BaseColumns._ID + " " +
                        "DESC", null);
        return list;
    }

    protected List<AcLogRecord> queryRecordsBefore(long createTime, int priority, int resultDesired) {
        // Both filters are passed as bound arguments; resultDesired becomes the limit clause.
        List<AcLogRecord> list =
                queryRecords(COLUMN_INSERT_TIME + "<? AND " + COLUMN_PRIORITY + "=?", new String[]{String
                                .valueOf
                                (createTime), String.valueOf(priority)}, null, null, BaseColumns._ID + " " +
                        "DESC", String.valueOf(resultDesired));
        return list;
    }

    private int deleteIds(String ids) {
        try {
            // The id text built by deleteByIds forms the where clause. Returns the count, or -1
            // after a failure reported as REASON_DELETE_ERROR.
            int result = database.delete(tableName, EMPTY_SUFFIX + ids, null);
            logger.debug("Stat# result:%d, ids:%s ", result, ids);
            return result;
        } catch (Exception error) {
            logger.errorThrowable(error);
            onDeleted(REASON_DELETE_ERROR);
        }
        return -1;
    }

    private int deleteExpired(long before) {
        try {
            // Removes rows whose insert_time is below before. Returns the count, or -1 after
            // REASON_DELETE_ERROR.
            int result = database.delete(tableName, COLUMN_INSERT_TIME + "<" + before, null);
            logger.debug("Stat# result:%d, expired:%d ", result, before);
            return result;
        } catch (Exception error) {
            logger.errorThrowable(error);
            onDeleted(REASON_DELETE_ERROR);
        }
        return -1;
    }

    /**
     * 用于存储上的加密
     */
    @Override
    public byte[] encode(byte[] raw) {
        // Null or empty input gives an empty array without calling AesCipher; decode mirrors this.
        if (raw == null || raw.length == 0) {
            return new byte[0];
        }
        return AesCipher.encrypt(raw, EMPTY_SUFFIX);
    }

    @Override
    public byte[] decode(byte[] raw) {
        if (raw == null || raw.length == 0) {
            return new byte[0];
        }
        return AesCipher.decrypt(raw, EMPTY_SUFFIX);
    }

    /**
     * Called with a REASON_ code after pruning and on query, insert, delete and transaction
     * errors. It is empty here, and subclasses can override it.
     */
    protected void onDeleted(int reason) {

    }
}
