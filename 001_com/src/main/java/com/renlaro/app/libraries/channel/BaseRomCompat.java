package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Opens the system settings page of a key with the platform's own settings actions; the ROM
 * specific implementations extend it.
 */
abstract class BaseRomCompat extends RomCompat {

    @Override
    public boolean startSetting(@NonNull Context context, @NonNull String key, @Nullable Bundle arguments,
        @Nullable ActivityStartCallback callback) {
        if (!isSupported(key)) {
            if (callback != null) {
                callback.onFailure();
            }
            return false;
        }
        startActivitySafely(context, buildIntent(context, key), callback);
        return true;
    }

    @Override
    protected String[] getSupportedKeys() {
        return new String[]{
            KEY_CLEAN_DEVICE_STORAGE,
            KEY_APP_USAGE_SETTING,
            KEY_OPEN_FLOATING,
        };
    }

    protected Intent buildIntent(Context context, String key) {
        switch (key) {
            case KEY_OPEN_FLOATING:
                return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            case KEY_APP_USAGE_SETTING:
                return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            case KEY_CLEAN_DEVICE_STORAGE:
                return new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
            default:
                return null;
        }
    }
}
