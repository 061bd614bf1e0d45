package cn.gardero.oss.sdk.common;

import android.util.Log;

/**
 * Stand-in for the OSS SDK's log switch (not served).
 */
public final class d {
    private static volatile boolean enabled;

    private d() {
    }

    public static void a() {
        enabled = true;
    }

    public static void b() {
        enabled = false;
    }

    public static boolean c() {
        return enabled;
    }

    public static void e(String message) {
        if (enabled) {
            Log.e("OSS", message);
        }
    }
}
