/*
 * Static facade over SharedPreferences that picks the preferences file for the current process on
 * every call: ProcessManager supplies the process name, and the provider set through setProvider
 * returns its default preferences when that name is empty and the named ones otherwise.
 * setProvider must run before any other method, because every call goes through the provider
 * field. Readers swallow any error and return the caller's default; writers commit with apply.
 */
package com.renlaro.app.libraries.channel;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public class PreferenceStore {

    private static SdkContext provider;

    public static void setProvider(SdkContext sdkContext) {
        provider = sdkContext;
    }

    /**
     * checks if key is exist.
     */
    public static final boolean contains(String key) {
        // Unlike the getters, this does not catch errors from the preferences.
        SharedPreferences pref = getPreferences(ProcessManager.getInstance().getProcessName());
        return pref.contains(key);
    }

    public static long getLong(String key, long defaultVal) {
        SharedPreferences pref = getPreferences(ProcessManager.getInstance().getProcessName());
        try {
            // A value stored under the key with another type makes SharedPreferences throw
            // ClassCastException, which is caught here and turned into defaultVal.
            return pref.getLong(key, defaultVal);
        } catch (Throwable ignored) {
        }
        return defaultVal;
    }

    public static int getInt(String key, int defaultVal) {
        SharedPreferences pref = getPreferences(ProcessManager.getInstance().getProcessName());
        try {
            return pref.getInt(key, defaultVal);
        } catch (Throwable ignored) {
        }
        return defaultVal;
    }

    public static String getString(String key, String defaultVal) {
        SharedPreferences pref = getPreferences(ProcessManager.getInstance().getProcessName());
        try {
            return pref.getString(key, defaultVal);
        } catch (Throwable ignored) {
        }
        return defaultVal;
    }

    public static float getFloat(String key, float defaultVal) {
        SharedPreferences pref = getPreferences(ProcessManager.getInstance().getProcessName());
        try {
            return pref.getFloat(key, defaultVal);
        } catch (Throwable ignored) {
        }
        return defaultVal;
    }

    public static boolean getBoolean(String key, boolean defaultVal) {
        SharedPreferences pref = getPreferences(ProcessManager.getInstance().getProcessName());
        try {
            return pref.getBoolean(key, defaultVal);
        } catch (Throwable ignored) {
        }
        return defaultVal;
    }

    public static <T> void put(String key, T value) {
        SharedPreferences pref = getPreferences(ProcessManager.getInstance().getProcessName());
        SharedPreferences.Editor editor = pref.edit();
        // Chosen by runtime type; anything not listed, including null, is stored as
        // String.valueOf(value), so a null value is saved as the string "null" and a Double 1.5 as
        // "1.5".
        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Set) {
            try {
                editor.putStringSet(key, (Set<String>) value);
            } catch (Throwable e) {
                // putStringSet 失败时改存字符串
                editor.putString(key, String.valueOf(value));
            }
        } else {
            // 其它类型一律以string方式保存
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following get in this process already sees the value.
        editor.apply();
    }

    public static void remove(String key) {
        SharedPreferences pref = getPreferences(ProcessManager.getInstance().getProcessName());
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    private static SharedPreferences getPreferences(String processName) {
        // Both branches need provider to be set; otherwise this throws NullPointerException.
        if (TextUtils.isEmpty(processName)) {
            return provider.getPrefs();
        }
        return provider.getPrefs(processName);
    }
}
