/*
 * Keeps one static Context for the SDK; ChannelInitializer2.init stores the application context
 * here. Package details, system services and a phone-state permission check are all reached
 * through it. Every method except setAppContext and getAppContext dereferences the stored context,
 * so calling them before it is set throws NullPointerException.
 */
package com.renlaro.app.libraries.channel;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * app通用的上下文.
 */
public class SdkAppContext {
    private static Context appContext;

    public static void setAppContext(Context appContext) {
        SdkAppContext.appContext = appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 获取app的版本号
     *
     * @return 版本号
     */
    public static String getVersionCode() {
        String versionCode;
        PackageManager manager = appContext.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(appContext.getPackageName(), 0);
            // versionCode is turned into a decimal string. If the package cannot be found, the
            // result is "0" rather than an exception.
            versionCode = "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = "0";
        }
        return versionCode;
    }

    /**
     * 获取app的版本名称
     *
     * @return 版本名称
     */
    public static String getVersionName() {
        String versionName;
        PackageManager manager = appContext.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(appContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // "unknow" is returned when the package cannot be found.
            versionName = "unknow";
        }
        return versionName;
    }

    public static ActivityManager getActivityManager() {
        return (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static WifiManager getWifiManager() {
        return (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    public static ContentResolver getContentResolver() {
        return appContext.getContentResolver();
    }

    public static String getPackageName() {
        return appContext.getPackageName();
    }

    public static PackageManager getPackageManager() {
        return appContext.getPackageManager();
    }

    public static boolean hasPhoneStatePermission() {
        // Runtime permissions do not exist below API 23, so install-time permissions count as
        // granted and the check returns true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
