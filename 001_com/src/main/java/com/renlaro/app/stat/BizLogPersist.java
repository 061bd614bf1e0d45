/*
 * Stores business log records in a SQLite database per alias and per process, and AES-encrypts the
 * stored bytes. It also counts storage failures. The constructor restores earlier failure counters
 * from preferences and, five seconds later, uploads them as a tech record if any are non-zero.
 * Each delete event reported by the base DAO increments a counter, and the counters are saved back
 * at once.
 */
package com.renlaro.app.stat;

import android.content.Context;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.libraries.base.ipc.ProcessRole;
import com.renlaro.app.libraries.channel.AcLogSqliteDao;
import com.renlaro.app.libraries.channel.AesCipher;
import com.renlaro.app.libraries.channel.KeyUtils;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.AppEnvironment;

import java.util.Collection;

/**
 * 埋点日志的数据库存储
 */
class BizLogPersist extends AcLogSqliteDao {

    private final String alias;
    private final AcLogError errorLog;

    public static final String DB_NAME_FORMAT = "%s_log_dao.db";

    /**
     * Builds the database file name. For example, "stat" becomes
     * "stat_log_dao.db" in the main process, and that name prefixed with the process name in other
     * processes, so processes never share a file.
     */
    private static String buildDbName(String logAlias) {
        String dbName = String.format(DB_NAME_FORMAT, logAlias);

        if (!ProcessRole.getInstance().isMainProcess()) {
            dbName = ProcessRole.getInstance().getProcessName() + dbName;
        }
        return dbName;
    }

    BizLogPersist(Context context) {
        this(context, "stat");
    }

    BizLogPersist(Context context, String logAlias) {
        super(context, buildDbName(logAlias), logAlias);
        this.alias = logAlias;

        final AppEnvironment.Preferences setting = AppContext.getInstance().getPreferences();
        // For alias stat the key is stat_biz_log_error.
        final String key = String.format(AcLogError.KEY_FORMAT, alias);
        final String errorObject = setting.getString(key, null);

        AcLogError error = null;
        // Any parse failure leaves error null, which falls through to fresh zero counters below.
        try {
            if (errorObject != null) {
                error = JSON.parseObject(errorObject, AcLogError.class);

                try {
                    // The alias given here replaces whatever was stored under k1, so the counters
                    // are saved and uploaded under this store's alias.
                    error.mAlias = logAlias;
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
        }

        this.errorLog = error != null ? error : new AcLogError(this.alias);
        // Runs only after errorLog is assigned, because the delayed task reads it.
        this.scheduleUpload();
    }

    private void scheduleUpload() {
        AppTaskExecutor.postDelayed(5000L, new Runnable() {
            @Override
            public void run() {
                errorLog.upload();
            }
        });
    }

    @Override
    public synchronized void insert(long time, int type, String record) {
        try {
            super.insert(time, type, record);
        } catch (Throwable e) {
            LogFacade.errorObject(e);
        }
    }

    @Override
    public synchronized void insert(long time, int type, Collection<String> records) {
        try {
            super.insert(time, type, records);
        } catch (Throwable e) {
            LogFacade.errorObject(e);
        }
    }

    @Override
    protected void onDeleted(int deleteEvent) {
        // Each delete event is counted, persisted and echoed to the info log.
        super.onDeleted(deleteEvent);
        this.errorLog.stat(deleteEvent);
        BizLogger.logInfo(String.format("BizLogPersist %s fail event:%s", alias, deleteEvent));
    }

    @Override
    public byte[] encode(byte[] data) {
        // encode and decode must derive the same key through KeyUtils.decode, or stored rows
        // cannot be read back.
        return AesCipher.encrypt(data, KeyUtils.decode("ENCRYPTION_KEY_PLACEHOLDER"));
    }

    @Override
    public byte[] decode(byte[] encodeData) {
        return AesCipher.decrypt(encodeData, KeyUtils.decode("ENCRYPTION_KEY_PLACEHOLDER"));
    }

    /**
     * Failure counters for one alias. fastjson serialises them under the short names k1 to k6,
     * both in preferences and in the uploaded tech record.
     */
    @Keep
    public static class AcLogError {

        @JSONField(name = "k1")
        public String mAlias;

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

        public static final String KEY_FORMAT = "%s_biz_log_error";

        public AcLogError() {
        }

        public AcLogError(String logAlias) {
            this.mAlias = logAlias;
        }

        public void stat(int deleteEvent) {
            // Event codes 1 to 5 map to the read, insert, size-limit, delete and expired-removal
            // counters. Any other code changes nothing but still rewrites the saved JSON.
            switch (deleteEvent) {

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

            final AppEnvironment.Preferences setting = AppContext.getInstance().getPreferences();
            try {
                final String value = JSON.toJSONString(this);
                setting.putString(String.format(KEY_FORMAT, mAlias), value);
            } catch (Throwable e) {
                BizLogger.logError(e);
            }
        }

        public boolean isEmpty() {
            return readFailedTime + insertFailedTime + sizeLimitedTime + deleteFailedTime + removeExpiredTime <= 0;
        }

        void upload() {
            // Nothing is uploaded while the counters sum to zero or less.
            if (isEmpty()) return;

            // toJSON keeps the k1 to k6 field names in the record. The record is created with the
            // same key string used in preferences, for example stat_biz_log_error.
            final Object json = JSONObject.toJSON(this);
            if (json instanceof JSONObject) {
                BizLogBuilder.createTech(String.format(KEY_FORMAT, mAlias))
                        .addJson((JSONObject) json)
                        .commitAsync();
            }
        }
    }
}
