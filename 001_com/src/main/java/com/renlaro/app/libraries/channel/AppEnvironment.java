package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's run-time environment: its application context and its preferences file.
 */
public class AppEnvironment {
    private static AppEnvironment instance;

    private final Context context;
    private final Preferences preferences;

    public AppEnvironment(Context context) {
        this.context = context;
        this.preferences = new Preferences(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE));
        instance = this;
    }

    /**
     * The environment created last; null before the application made one.
     */
    public static AppEnvironment getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    /**
     * Typed reads and writes on the app's preferences; writes are applied at once.
     */
    public static class Preferences {
        private final SharedPreferences prefs;

        Preferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public boolean contains(String key) {
            return prefs.contains(key);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        public int getInt(String key, int defValue) {
            return prefs.getInt(key, defValue);
        }

        public long getLong(String key, long defValue) {
            return prefs.getLong(key, defValue);
        }

        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        public void putBoolean(String key, boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }

        public void putInt(String key, int value) {
            prefs.edit().putInt(key, value).apply();
        }

        public void putLong(String key, long value) {
            prefs.edit().putLong(key, value).apply();
        }

        public void putString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public void remove(String key) {
            prefs.edit().remove(key).apply();
        }
    }
}
