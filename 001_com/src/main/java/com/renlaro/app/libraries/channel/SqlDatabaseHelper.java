/*
 * Describes an opened database source: its two handles, whether the file is unencrypted, the last
 * upgrade's version range and the schema callbacks.
 */
package com.renlaro.app.libraries.channel;

public interface SqlDatabaseHelper {

    boolean isUnencrypted();

    SqlDatabase getWritableDatabase();

    SqlDatabase getReadableDatabase();

    int getOldVersion();

    int getNewVersion();

    void onCreate(SqlDatabase db);

    void onUpgrade(SqlDatabase db, int oldVersion, int newVersion);

    void onDowngrade(SqlDatabase db, int oldVersion, int newVersion);

}
