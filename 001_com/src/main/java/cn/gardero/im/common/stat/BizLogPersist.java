/*
 * Stores pending log entries for one alias in an encrypted SQLite database through AcLogSqliteDao
 * and counts why entries were deleted. The constructor picks a database file for each process,
 * restores the AcLogError counters from PreferenceStore or starts empty ones, and schedules their
 * upload as a "tech" log after 5000 ms. Each onDeleted callback increments a counter and writes
 * all counters back to PreferenceStore. Inserts are synchronized and swallow exceptions.
 */
package cn.gardero.im.common.stat;

import android.content.Context;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.libraries.channel.AcLogSqliteDao;
import com.renlaro.app.libraries.channel.AesCipher;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.PreferenceStore;
import com.renlaro.app.libraries.channel.ProcessManager;
import com.renlaro.app.libraries.channel.ThreadUtils;

import java.util.Collection;

class BizLogPersist extends AcLogSqliteDao {

    public static final String DB_NAME_FORMAT = "im_%s_log_dao.db";

    /**
     * Returns the database file name. Non-main processes get a process-name
     * prefix, so each process has its own file.
     */
    private static String buildDbName(String alias) {
        String dbName = String.format(DB_NAME_FORMAT, alias);
        if (!ProcessManager.getInstance().isMainProcess()) {
            dbName = ProcessManager.getInstance().getProcessName() + dbName;
        }
        return dbName;
    }

    /**
     * Returns the alias unchanged as the identity passed to the DAO.
     */
    private static String identityName(String alias) {
        return alias;
    }

    private final String alias;

    /**
     * The single-argument form always uses the "stat" alias.
     */
    BizLogPersist(Context context) {
        this(context, "stat");
    }

    BizLogPersist(Context context, String alias) {
        super(context, buildDbName(alias), identityName(alias));
        this.alias = alias;
        // For example, "stat_biz_log_error".
        final String key = String.format(AcLogError.KEY_FORMAT, this.alias);
        String content = PreferenceStore.getString(key, null);
        AcLogError obtained = null;
        if (content != null) {
            try {
                // A parse failure leaves obtained null, and the empty counters below are then
                // used.
                obtained = JSON.parseObject(content, AcLogError.class);
            } catch (Throwable ignore) {
            }
            try {
                // The stored record is re-tagged with this alias; the catch covers the case where
                // parsing failed and obtained is null.
                obtained.mAlias = alias;
            } catch (Throwable ignore) {
            }
        }
        this.errorRecord = obtained == null ? new AcLogError(this.alias) : obtained;
        scheduleUpload();
    }

    private void scheduleUpload() {
        // The counters are uploaded once, 5000 ms after construction, on the ThreadUtils
        // scheduler.
        ThreadUtils.schedule(5000L, new Runnable() {
            @Override
            public void run() {
                errorRecord.upload();
            }
        });
    }

    @Override
    public synchronized void insert(long id, int level, String content) {
        // Database exceptions are logged and not rethrown, so callers never see a failed insert.
        try {
            super.insert(id, level, content);
        } catch (Throwable ignore) {
            ImLog.error(BizLogManager.TAG, ignore);
        }
    }

    @Override
    public synchronized void insert(long id, int level, Collection<String> content) {
        try {
            super.insert(id, level, content);
        } catch (Throwable ignore) {
            ImLog.error(BizLogManager.TAG, ignore);
        }
    }

    @Override
    public byte[] encode(byte[] input) {
        return AesCipher.encrypt(input, "smkldospdosldaaa");
    }

    @Override
    public byte[] decode(byte[] input) {
        return AesCipher.decrypt(input, "smkldospdosldaaa");
    }

    /**
     * Assigned once in the constructor, before scheduleUpload runs.
     */
    private final AcLogError errorRecord;

    @Override
    protected void onDeleted(int reason) {
        super.onDeleted(reason);
        // The reason code is counted and persisted before the info log line.
        errorRecord.stat(reason);
        BizLogLogger.info(String.format("BizLogPersist %s fail event:%s", alias, reason));
    }

    @Keep
    public static class AcLogError {

        public static final String KEY_FORMAT = "%s_biz_log_error";

        @JSONField(name = "k2")
        public int readFailedTime = 0;

        @JSONField(name = "k3")
        public int insertFailedTime = 0;

        @JSONField(name = "k4")
        public int sizeLimitedTime = 0;

        @JSONField(name = "k5")
        public int deleteFailedTime = 0;

        @JSONField(name = "k6")
        public int removeExpiredTime = 0;

        @JSONField(name = "k1")
        public String mAlias;

        public AcLogError() {
        }

        public AcLogError(String alias) {
            this.mAlias = alias;
        }

        public void stat(int deleteFlag) {
            // Codes 1 to 5 each map to one counter; any other code changes nothing but still
            // rewrites the stored record.
            switch (deleteFlag) {
                case 1:
                    readFailedTime++;
                    break;
                case 2:
                    insertFailedTime++;
                    break;
                case 3:
                    sizeLimitedTime++;
                    break;
                case 4:
                    deleteFailedTime++;
                    break;
                case 5:
                    removeExpiredTime++;
                    break;
                default:
                    break;
            }
            try {
                PreferenceStore.put(String.format(KEY_FORMAT, mAlias), JSON.toJSONString(this));
            } catch (Throwable ignore) {
                BizLogLogger.error(ignore);
            }
        }

        /**
         * True when the sum of all five counters is zero or less.
         */
        public boolean isEmpty() {
            int total = readFailedTime + insertFailedTime +
                    sizeLimitedTime + deleteFailedTime + removeExpiredTime;
            return total <= 0;
        }

        void upload() {
            // All-zero counters are not uploaded.
            if (isEmpty()) {
                return;
            }
            Object o = JSONObject.toJSON(this);
            if (o instanceof JSONObject) {
                // The counters are sent as a "tech" event whose key is, for example,
                // "stat_biz_log_error".
                BizLogBuilder.forTech(String.format(KEY_FORMAT, mAlias))
                        .putJson((JSONObject) o)
                        .commit();
            }
        }
    }
}
