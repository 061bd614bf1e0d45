package cn.gardero.accountsdk.app.uikit.systembar;

import android.os.Build;

/**
 * Whether the system itself can switch the status bar text to dark (API 23+), the standard path of
 * DefaultStatusBar.
 */
public class SystemVersion {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
