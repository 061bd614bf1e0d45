/*
 * Lifecycle for one table's schema: init supplies the config and helper, followed by the create,
 * upgrade and downgrade hooks.
 */
package com.renlaro.app.libraries.channel;

public interface SqlSchemaCallback {

    void init(SdkContext config, SqlDatabaseHelper dbHelper);

    void onCreate(SqlDatabase db);

    void onUpgrade(SqlDatabase db, int oldVersion, int newVersion);

    void onDowngrade(SqlDatabase db, int oldVersion, int newVersion);

}
