package cn.gardero.accountsdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlaro.app.libraries.channel.SdkAppContext;

/**
 * The account SDK's small key-value store in the app's preferences.
 */
public class LocalStore {

    private static final String PREFS_NAME = "cn.gardero.accountsdk.local";

    private static SharedPreferences prefs() {
        return SdkAppContext.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }
}
