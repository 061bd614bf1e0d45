/*
 * Picks the storage engine for a database. When encryption is not disabled in the SdkContext and
 * the SQLCipher classes load, it delegates to a SqlCipherHelper; otherwise it delegates to an
 * AndroidSqliteHelper. Both delegates forward their schema callbacks to this class's onCreate,
 * onUpgrade and onDowngrade, and report statement failures to this object as the SqlErrorListener.
 * A subclass therefore implements one set of callbacks whichever engine is used, and every
 * accessor passes through to the chosen delegate.
 */
package com.renlaro.app.libraries.channel;

public abstract class CipherAwareOpenHelper implements SqlDatabaseHelper, SqlErrorListener {

    private static final String logTag = "IMSQLiteOpenHelper";

    // SQLCipher databases are stored under a "_c.db" file name.
    public static String resolveDatabaseName(SdkContext config, String databaseName) {
        try {
            // Mirrors the constructor's choice so callers can find the file name; chat.db becomes
            // chat_c.db, and String.replace changes every .db occurrence in the name.
            if (!config.isEncryptionDisabled()) {
                // Throws when SQLCipher is not on the classpath, which the catch below turns into
                // the plain name.
                Class.forName("net.sqlcipher.database.SQLiteOpenHelper");
                return databaseName.replace(".db", "_c.db");
            }
        } catch (Throwable ignore) {
        }

        return databaseName;
    }

    private final SqlDatabaseHelper delegate;

    /**
     * Any Throwable while building the SQLCipher helper is logged and leaves sqlCipherHelper null,
     * so the plain helper is used instead. This includes a failure to open the file with the
     * configured password.
     */
    public CipherAwareOpenHelper(SdkContext config, String name, int version) {
        SqlCipherHelper sqlCipherHelper = null;

        try {
            if (!config.isEncryptionDisabled()) {
                Class.forName("net.sqlcipher.database.SQLiteOpenHelper");
                // The plain name is passed because SqlCipherHelper adds the _c.db suffix itself.
                sqlCipherHelper = new SqlCipherHelper(config, name, version) {
                    @Override
                    public void onCreate(SqlDatabase db) {
                        CipherAwareOpenHelper.this.onCreate(db);
                    }

                    @Override
                    public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
                        CipherAwareOpenHelper.this.onUpgrade(db, oldVersion, newVersion);
                    }

                    @Override
                    public void onDowngrade(SqlDatabase db, int oldVersion, int newVersion) {
                        CipherAwareOpenHelper.this.onDowngrade(db, oldVersion, newVersion);
                    }
                };

                sqlCipherHelper.setErrorListener(this);
            }
        } catch (Throwable ignore) {
            ImLog.error(logTag, "init sqlcipher Exception");
            ImLog.error(logTag, ignore);
        }

        if (sqlCipherHelper == null) {
            // The fallback opens the unsuffixed file name unencrypted and receives this object as
            // its error listener.
            this.delegate = new AndroidSqliteHelper(config.getContext(), name, version) {
                @Override
                public void onCreate(SqlDatabase db) {
                    CipherAwareOpenHelper.this.onCreate(db);
                }

                @Override
                public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
                    CipherAwareOpenHelper.this.onUpgrade(db, oldVersion, newVersion);
                }

                @Override
                public void onDowngrade(SqlDatabase db, int oldVersion, int newVersion) {
                    CipherAwareOpenHelper.this.onDowngrade(db, oldVersion, newVersion);
                }
            };

            ((AndroidSqliteHelper) delegate).setErrorListener(this);
        } else {
            this.delegate = sqlCipherHelper;
        }
    }

    @Override
    public SqlDatabase getWritableDatabase() {
        return delegate.getWritableDatabase();
    }

    @Override
    public SqlDatabase getReadableDatabase() {
        return delegate.getReadableDatabase();
    }

    @Override
    public boolean isUnencrypted() {
        return delegate.isUnencrypted();
    }

    @Override
    public int getOldVersion() {
        return delegate.getOldVersion();
    }

    @Override
    public int getNewVersion() {
        return delegate.getNewVersion();
    }

    @Override
    public void onDowngrade(SqlDatabase db, int oldVersion, int newVersion) {
    }

}
