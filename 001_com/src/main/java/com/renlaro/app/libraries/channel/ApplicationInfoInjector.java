/*
 * Points the process's live ApplicationInfo at the upgrade version through patchApplicationInfo.
 * On uninstall it copies sourceDir, publicSourceDir, nativeLibraryDir and theme back from a
 * snapshot.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

/**
 * 替换 ApplicationInfo
 */
public class ApplicationInfoInjector implements Patch {

    /**
     * The snapshot is used only as the restore source. appInfo is the live object that install
     * changes.
     */
    private final ApplicationInfo sourceAppInfo;
    private final ApplicationInfo appInfo;

    public ApplicationInfoInjector(ApplicationInfo sourceAppInfo, ApplicationInfo appInfo) {
        this.sourceAppInfo = sourceAppInfo;
        this.appInfo = appInfo;
    }

    @Override
    public long install(UpgradeVersionInfo version) throws Throwable {
        long time = SystemClock.elapsedRealtime();
        version.patchApplicationInfo(appInfo);
        return SystemClock.elapsedRealtime() - time;
    }

    @Override
    public void uninstall(UpgradeVersionInfo version) {
        appInfo.sourceDir = sourceAppInfo.sourceDir;
        appInfo.publicSourceDir = sourceAppInfo.publicSourceDir;
        appInfo.nativeLibraryDir = sourceAppInfo.nativeLibraryDir;
        appInfo.theme = sourceAppInfo.theme;
    }

    @Override
    public String getName() {
        return "application_info";
    }

}
