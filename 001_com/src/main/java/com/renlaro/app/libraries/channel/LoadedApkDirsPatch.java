/*
 * Patch that points a LoadedApk at an upgrade package by rewriting its private mAppDir, mResDir
 * and mLibDir fields through reflection. install takes the paths from UpgradeVersionInfo, and
 * uninstall restores them from the ApplicationInfo passed to the constructor.
 */
package com.renlaro.app.libraries.channel;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import java.lang.reflect.Field;

/**
 * Change mResDir mAppDir etc of LoadedApk
 */
public class LoadedApkDirsPatch implements Patch {

    private final Object loadedApk;
    private final ApplicationInfo appInfo;

    public LoadedApkDirsPatch(Object loadedApk, ApplicationInfo appInfo) {
        this.loadedApk = loadedApk;
        this.appInfo = appInfo;
    }

    @Override
    public long install(UpgradeVersionInfo versionInfo) throws Throwable {
        long time = SystemClock.elapsedRealtime();

        Class<?> loadedApkClass = loadedApk.getClass();

        // Both the code and resource directories are set to the same APK file path; native
        // libraries come from the version's so directory.
        String dir = versionInfo.apkFile.getAbsolutePath();
        String libDir = versionInfo.soDir.getAbsolutePath();

        // If a later field lookup throws, the fields already set stay changed and the exception
        // goes to the caller.
        Field mAppDir = loadedApkClass.getDeclaredField("mAppDir");
        mAppDir.setAccessible(true);
        mAppDir.set(loadedApk, dir);

        Field mResDir = loadedApkClass.getDeclaredField("mResDir");
        mResDir.setAccessible(true);
        mResDir.set(loadedApk, dir);

        Field mLibDir = loadedApkClass.getDeclaredField("mLibDir");
        mLibDir.setAccessible(true);
        mLibDir.set(loadedApk, libDir);

        return SystemClock.elapsedRealtime() - time;
    }

    @Override
    public void uninstall(UpgradeVersionInfo versionInfo) {
        final Class<?> loadedApkClass = loadedApk.getClass();
        final String dir = appInfo.sourceDir;
        final String libDir = appInfo.nativeLibraryDir;

        // Each field is restored in its own try so a failure on one still lets the others be
        // reset.
        try {
            final Field mAppDir = loadedApkClass.getDeclaredField("mAppDir");
            mAppDir.setAccessible(true);
            mAppDir.set(loadedApk, dir);
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }

        try {
            final Field mResDir = loadedApkClass.getDeclaredField("mResDir");
            mResDir.setAccessible(true);
            mResDir.set(loadedApk, dir);
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }

        try {
            final Field mLibDir = loadedApkClass.getDeclaredField("mLibDir");
            mLibDir.setAccessible(true);
            mLibDir.set(loadedApk, libDir);
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
    }

    @Override
    public String getName() {
        return "loaded_apk_dirs";
    }
}
