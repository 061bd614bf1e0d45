/*
 * Serves one persistent random identifier to other processes through the content-provider call
 * channel; the query, insert, update, delete and type methods do no work and return null or zero.
 * A caller invokes call with METHOD_GET_UUID and reads the string stored under KEY_UUID in the
 * returned Bundle. The value is generated on the first request and kept in private shared
 * preferences, so later requests answered by this provider return the same string.
 */
package com.renlaro.app.libraries.base.ipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

public class IPCProvider extends ContentProvider {

    public static final String AUTHORITY = "com.renlaro.app.provider.ipc";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String KEY_UUID = "key_uuid";

    public static final String METHOD_GET_UUID = "method_get_uuid";

    private static final String PREFS_NAME = "sp_provider_ipc";

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_GET_UUID.equals(method)) {
            String uuid = getOrCreateUuid();
            Bundle data = new Bundle();
            data.putString(KEY_UUID, uuid);
            return data;
        }
        // Any other method name yields null, so callers must check the returned Bundle before
        // reading KEY_UUID.
        return null;
    }

    /**
     * synchronized makes the read-check-write one step per provider instance, so two concurrent
     * first calls cannot each generate and store a different id; apply updates the in-memory
     * preferences at once and writes to disk later, so the next call already sees the value.
     */
    private synchronized String getOrCreateUuid() {
        SharedPreferences sp = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            if (uuid.length() > 36) {
                uuid = uuid.substring(0, 36);
            }
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
