package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renlaro.app.libraries.permission.PermType;
import com.renlaro.app.libraries.permission.Permissions;

/**
 * Permission checks, and the storage request made before saving a file.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * Below API 23 every permission counts as granted at install.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermissions(Context context, String[] permissions) {
        return hasPermissions(context, permissions);
    }

    /**
     * Asks for storage access and answers granted only when every storage permission was given.
     */
    public static void requestPermission(Context context, final PermissionCallback callback) {
        Permissions.request(context, PermType.STORAGE).setCallback(new Permissions.ResultCallback() {
            @Override
            public void onResult(PermType[] actions, PermType[] denieds) {
                if (denieds == null || denieds.length == 0) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            }
        }).start();
    }
}
