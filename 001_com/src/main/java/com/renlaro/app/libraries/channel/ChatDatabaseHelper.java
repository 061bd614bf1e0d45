/*
 * Opens a chat database for one user, naming the file from the user id, so user "u1" gets
 * "im-chat-u1.db" at version 6. Schema work goes to the processors that the module registry
 * returns.
 */
package com.renlaro.app.libraries.channel;

/**
 * 创建聊天数据库Helper
 */
public class ChatDatabaseHelper extends CipherAwareOpenHelper {

    private static final String DB_NAME_FORMAT = "im-chat-%s.db";
    private static final int DB_VERSION = 6;

    public ChatDatabaseHelper(SdkContext appContext) {
        super(appContext, String.format(DB_NAME_FORMAT, appContext.getUserId()), DB_VERSION);
    }

    @Override
    public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
        for (SqlSchemaCallback callback : ModuleRegistry.getInstance().getProcessors()) {
            callback.onDowngrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onDowngrade(SqlDatabase db, int oldVersion, int newVersion) {
        for (SqlSchemaCallback callback : ModuleRegistry.getInstance().getProcessors()) {
            callback.onUpgrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onCreate(SqlDatabase db) {
        // Each registered processor creates its own tables on the same database, in the order the
        // registry returns them.
        for (SqlSchemaCallback callback : ModuleRegistry.getInstance().getProcessors()) {
            callback.onCreate(db);
        }
    }

    @Override
    public void onSqlError(String sql, @android.support.annotation.Nullable Object[] args, Throwable throwable) {
        // SQL failures are reported under the "chat" label, together with the statement, its bind
        // arguments and the throwable.
        SqlErrorReporter.reportSqlException("chat", sql, args, throwable);
    }

}
