/*
 * Reads and writes int and string values in a private SharedPreferences file. The file name is a
 * fixed prefix followed by the numeric id, so each id gets its own store.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存key到SharedPreference
 */
public class KeyPreferenceStore {

    private static final String PREFS_NAME_PREFIX = "jaldedex.ackerman.link.adat.kk";

    private String prefsName;

    /**
     * An id of 3 gives the prefix followed by "3". Distinct ints give distinct decimal strings, so
     * two ids never share a file.
     */
    public KeyPreferenceStore(int id) {
        prefsName = PREFS_NAME_PREFIX + id;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void saveInt(Context context, String key, int value) {
        // commit writes to storage before it returns, so a value saved here is already persisted
        // when the call ends.
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public void saveString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }


    public int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public String getString(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }
}
