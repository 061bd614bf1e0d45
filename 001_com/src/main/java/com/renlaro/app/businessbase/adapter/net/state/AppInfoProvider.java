/*
 * Gathers details about this app, the OS and user-installed apps as strings. Each value is
 * computed on first use from the Context's PackageManager or from system properties, then cached
 * in a field. Each getter returns the cached value when it is non-empty and otherwise computes it.
 * Failures are swallowed and yield an empty string or null, depending on the getter. getAppName,
 * getFirstInstallTime and the version getters rely on getPackageName, and the two version getters
 * share loadVersionInfo, which fills both fields in one pass.
 */
package com.renlaro.app.businessbase.adapter.net.state;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.renlaro.app.libraries.channel.LogFacade;

import java.util.ArrayList;
import java.util.List;

public class AppInfoProvider {
    private String channel;
    private String packageName;
    private String appName;
    private String osName;
    private String osVersion;
    private String firstInstallTime;
    private String versionCode;
    private String versionName;
    private String installedApps;
    /**
     * Used for every PackageManager lookup and held for the life of this object.
     */
    private Context context;

    /**
     * Only channel and context are set here; every other field starts null and is filled on first
     * use.
     */
    public AppInfoProvider(String channel, Context context) {
        this.channel = channel;
        this.context = context;
    }

    public String getChannel() {
        return channel;
    }

    public String getPackageName() {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            return "";
        }
        return packageName;
    }

    public String getAppName() {
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(getPackageName(), 0);
            if (applicationInfo != null) {
                // The label is cast to String; a label of another CharSequence type throws, is
                // caught, and falls through to the empty-string return.
                appName = (String) pm.getApplicationLabel(applicationInfo);
                return appName;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public String getOsName() {
        if (!TextUtils.isEmpty(osName)) {
            return osName;
        }
        try {
            String userAgent = System.getProperty("http.agent");
            // A null http.agent property throws here and lands in the catch, which still reports
            // Android. The YunOS result is returned without being cached, so the property is
            // checked again on each call.
            if (userAgent.contains("YunOS")) {
                return "YunOS";
            }
            osName = "Android";
            return "Android";
        } catch (Exception e) {
            LogFacade.errorObject(e);
        }
        osName = "Android";
        return "Android";
    }

    public String getOsVersion() {
        if (!TextUtils.isEmpty(osVersion)) {
            return osVersion;
        }
        try {
            String userAgent = System.getProperty("http.agent");
            if (userAgent.contains("YunOS")) {
                // Skips "YunOS" plus one separator character and takes the next three characters;
                // for example "YunOS 5.2.1" gives "5.2". A string too short for that throws, and
                // the method returns an empty string.
                userAgent = userAgent.substring(userAgent.indexOf("YunOS") + 6, (userAgent.indexOf("YunOS") + 9));
                osVersion = userAgent;
                return userAgent;
            }
            osVersion = android.os.Build.VERSION.RELEASE;
            return android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            return "";
        }
    }

    public String getFirstInstallTime() {
        if (!TextUtils.isEmpty(firstInstallTime)) {
            return firstInstallTime;
        }
        String packageName = getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName,
                    0);
                firstInstallTime = String.valueOf(pkgInfo.firstInstallTime);
                return firstInstallTime;
            } catch (Exception e) {
            }
        }
        // Returns null rather than an empty string when the package name is empty or the lookup
        // fails; on success the value is milliseconds since the epoch, as text.
        return null;
    }

    /**
     * Fills versionCode and versionName together, so calling either getter also caches the other.
     * Any failure, even an Error, leaves both fields unchanged, and the getters then return null.
     */
    private void loadVersionInfo() {
        try {
            String packageName = getPackageName();
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = String.valueOf(pkgInfo.versionCode);
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Throwable e) {
        }
    }

    public String getVersionCode() {
        if (!TextUtils.isEmpty(versionCode)) {
            return versionCode;
        }
        loadVersionInfo();
        return versionCode;
    }

    public String getVersionName() {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        loadVersionInfo();
        return versionName;
    }

    /**
     * Builds one string of non-system apps: each is
     * label_package_versionCode_versionName_firstInstallTime, and entries are joined by "|", e.g.
     * "Notes_com.example.notes_12_1.2_1000|Maps_...". Only a non-empty result is cached; with no
     * user apps it returns null and scans again on the next call.
     */
    public String getInstalledApps() {
        if (!TextUtils.isEmpty(installedApps)) {
            return installedApps;
        }
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        List<PackageInfo> mAppList = context.getPackageManager().getInstalledPackages(
            android.content.pm.PackageManager.GET_META_DATA);
        for (PackageInfo appInfo : mAppList) {
            String packageName = appInfo.packageName;
            String appName = appInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            String versionCode = String.valueOf(appInfo.versionCode);
            String versionName = appInfo.versionName;
            AppEntry entry = new AppEntry();
            entry.appName = appName;
            entry.packageName = packageName;
            entry.versionCode = versionCode;
            entry.versionName = versionName;
            entry.firstInstallTime = String.valueOf(appInfo.firstInstallTime);
            // 过滤掉所有的系统应用，只要用户安装的应用
            if ((appInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                list.add(entry);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (AppEntry appEntry : list) {
            sb.append(appEntry.appName).append("_").append(appEntry.packageName).append("_").append(appEntry.versionCode)
                .append("_")
                .append(appEntry.versionName).append("_").append(appEntry.firstInstallTime)
                .append("|");
        }
        if (sb.length() > 0) {
            // Drops the trailing "|" left by the loop.
            installedApps = sb.toString().substring(0, sb.length() - 1);
            return installedApps;
        }
        return null;
    }

    /**
     * Holds one app's fields, and toString gives the same underscore-joined form used in
     * getInstalledApps. Fields default to empty, though versionName can be set to null from
     * PackageInfo.
     */
    public class AppEntry {
        String appName = "";
        String packageName = "";
        String versionCode = "";
        String versionName = "";
        String firstInstallTime = "";

        @Override
        public String toString() {
            return appName + "_" + packageName + "_" + versionCode + "_" + versionName + "_" + firstInstallTime;
        }
    }
}
