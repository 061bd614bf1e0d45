/*
 * String settings store backed by one SharedPreferences file named after the SDK package, opened
 * once in the constructor.
 */
package cn.gardero.accountsdk.app.adapter.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlaro.app.libraries.channel.SettingsStore;

public class SpStorageImpl implements SettingsStore {

    public static final String PREFS_NAME = "cn.gardero.accountsdk.app";
    SharedPreferences prefs;

    public SpStorageImpl(Context context) {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getSetting(String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        return prefs.getString(key, defaultValue);
    }

    @Override
    public boolean putSetting(String key, String value) {
        // commit writes synchronously and returns whether the write succeeded, which becomes this
        // method's result.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    @Override
    public boolean hasSetting(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        return editor.commit();
    }
}
