/*
 * Patch that swaps the class loader held in a LoadedApk's private mClassLoader field for the one
 * supplied by UpgradeVersionInfo, and puts back the loader given at construction on uninstall.
 * install returns the elapsed milliseconds and lets reflection errors reach the caller, while
 * uninstall only logs them.
 */
package com.renlaro.app.libraries.channel;

import android.os.SystemClock;

import java.lang.reflect.Field;

/**
 * change the classloader of LoadedApk
 */
public class LoadedApkClassLoaderPatch implements Patch {

    private final Object loadedApk;
    private final ClassLoader originalClassLoader;

    public LoadedApkClassLoaderPatch(Object loadedApk, ClassLoader originalClassLoader) {
        this.loadedApk = loadedApk;
        this.originalClassLoader = originalClassLoader;
    }

    @Override
    public long install(UpgradeVersionInfo versionInfo) throws Throwable {
        // elapsedRealtime is monotonic, so the returned cost is not affected by wall-clock
        // changes.
        long time = SystemClock.elapsedRealtime();

        Field mClassLoaderField = loadedApk.getClass().getDeclaredField("mClassLoader");
        mClassLoaderField.setAccessible(true);
        mClassLoaderField.set(loadedApk, versionInfo.getClassLoader());

        return SystemClock.elapsedRealtime() - time;
    }

    @Override
    public void uninstall(UpgradeVersionInfo versionInfo) {
        try {
            Field mClassLoaderField = loadedApk.getClass().getDeclaredField("mClassLoader");
            mClassLoaderField.setAccessible(true);
            mClassLoaderField.set(loadedApk, originalClassLoader);
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
    }

    @Override
    public String getName() {
        return "loaded_apk_class_loader";
    }
}
