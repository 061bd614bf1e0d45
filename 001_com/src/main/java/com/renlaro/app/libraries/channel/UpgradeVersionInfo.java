/*
 * Represents one locally stored upgrade version in a directory whose layout the constructor fixes:
 * the package file upgrade.so, a dex_cache directory and a lib/arm native-library directory.
 * loadPackageInfo parses the package and points its source and native paths into that directory,
 * and loadDex builds a class loader over it; each does its work once and reports elapsed
 * milliseconds. The parsed PackageInfo then feeds the component patching methods, version
 * comparison and hasVersionChanged, which also needs setApplication first. Instances sort by
 * localVersion, highest first.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;


public class UpgradeVersionInfo implements Comparable {
    public static final String VERSION_ID_KEY = "afu:version.id";
    /**
     * 本地版本
     */
    public final int localVersion;
    public final File versionDir;
    public final File apkFile;
    public final File dexCacheDir;
    public final File soDir;
    /**
     * Used as the Context for the preference read and write in hasVersionChanged; it stays null
     * until setApplication is called.
     */
    private Application hostApplication;
    private PackageInfo packageInfo;
    private ClassLoader classLoader;
    /**
     * 版本更新标志
     */
    private Boolean versionChanged;

    public UpgradeVersionInfo(int localVersion, File versionDir) {
        this.localVersion = localVersion;
        this.versionDir = versionDir;
        apkFile = new File(versionDir, "upgrade.so");
        dexCacheDir = new File(versionDir, "dex_cache");
        soDir = new File(versionDir, "lib/arm");
    }

    public void validateApkFile() throws Exception {
        // Passes only when upgrade.so exists and is a regular file; a directory with that name
        // also fails.
        if (apkFile.exists() && apkFile.isFile()) {
            //ok
        } else {
            throw new FileNotFoundException("cannot find file " + apkFile);
        }
    }

    public long loadDex(ClassLoader parentClassLoader, PackageInfo packageInfo) throws Throwable {
        final long start = SystemClock.elapsedRealtime();
        // The loader is built only on the first call; later calls keep it, whatever parent is
        // passed, and report about 0 ms.
        if (classLoader == null) {
            classLoader = ClassLoaderBuilder.create(
                    parentClassLoader,
                    apkFile.getAbsolutePath(),
                    dexCacheDir.getAbsolutePath(),
                    soDir.getAbsolutePath()
            );
        }
        final long elapsedTime = SystemClock.elapsedRealtime() - start;
        return elapsedTime;
    }

    public long loadPackageInfo(Context context) throws Throwable {
        // Flags 0 leave applicationInfo.metaData unset, so getBaseline on this result needs
        // loadPackageInfoWithFlags with PackageManager.GET_META_DATA.
        return loadPackageInfoWithFlags(context, 0);
    }

    public long loadPackageInfoWithFlags(Context context, int flags) throws Throwable {
        final long start = SystemClock.elapsedRealtime();
        if (packageInfo == null) {
            // If parsing returns null the field stays null, so every later call parses again and
            // throws again.
            packageInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), flags);
            if (packageInfo != null) {
                // The archive is not installed, so its source and native-library paths are pointed
                // at the files inside versionDir.
                packageInfo.applicationInfo.sourceDir = apkFile.getAbsolutePath();
                packageInfo.applicationInfo.publicSourceDir = apkFile.getAbsolutePath();
                packageInfo.applicationInfo.nativeLibraryDir = soDir.getAbsolutePath();
                // The field is already set at this point, which these loops need, because
                // patchApplicationInfo does nothing while packageInfo is null.
                if (packageInfo.activities != null) {
                    for (ComponentInfo item : packageInfo.activities) {
                        patchApplicationInfo(item.applicationInfo);
                    }
                }
                if (packageInfo.services != null) {
                    for (ComponentInfo item : packageInfo.services) {
                        patchApplicationInfo(item.applicationInfo);
                    }
                }
                if (packageInfo.receivers != null) {
                    for (ComponentInfo item : packageInfo.receivers) {
                        patchApplicationInfo(item.applicationInfo);
                    }
                }
                if (packageInfo.providers != null) {
                    for (ComponentInfo item : packageInfo.providers) {
                        patchApplicationInfo(item.applicationInfo);
                    }
                }
            } else {
                throw new IllegalArgumentException("cannot get PackageInfo from " + apkFile);
            }
        }
        final long elapsedTime = SystemClock.elapsedRealtime() - start;
        return elapsedTime;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setApplication(Application app) {
        hostApplication = app;
    }

    public Application getApplication() {
        return hostApplication;
    }

    public String getVersionName() {
        return packageInfo == null ? null : packageInfo.versionName;
    }

    public String getBaseline() {
        // Throws IllegalStateException before loadPackageInfo has run, because getBaseline rejects
        // a null PackageInfo.
        return VersionUtils.getBaseline(packageInfo);
    }

    public int compareVersion(PackageInfo otherPackageInfo) {
        // Before loadPackageInfo this compares a null versionName, so any non-empty other name
        // gives -1.
        return VersionUtils.compareVersion(this.packageInfo, otherPackageInfo);
    }

    public boolean isVersionDirValid() {
        return FileUtils.deleteRecursive(versionDir);
    }

    public <T extends ComponentInfo> T findMatchingComponent(T componentInfo) {
        if (packageInfo != null && componentInfo != null) {
            final String name = componentInfo.name;
            ComponentInfo[] components = null;
            // Receivers are also ActivityInfo objects in Android, so an ActivityInfo is searched
            // in activities and receivers together; e.g. 2 activities and 1 receiver make a
            // 3-element array with the receiver at index 2.
            if (componentInfo instanceof ActivityInfo) {
                final ComponentInfo[] activities = packageInfo.activities;
                final ComponentInfo[] receivers = packageInfo.receivers;
                final int actSize = activities == null ? 0 : activities.length;
                final int recSize = receivers == null ? 0 : receivers.length;
                final int sumSize = actSize + recSize;
                if (sumSize > 0) {
                    components = new ComponentInfo[sumSize];
                    if (actSize > 0) {
                        System.arraycopy(activities, 0, components, 0, actSize);
                    }
                    if (recSize > 0) {
                        System.arraycopy(receivers, 0, components, actSize, recSize);
                    }
                } else {
                    components = null;
                }
            } else if (componentInfo instanceof ServiceInfo) {
                components = packageInfo.services;
            } else if (componentInfo instanceof ProviderInfo) {
                components = packageInfo.providers;
            }
            if (components != null) {
                for (ComponentInfo item : components) {
                    // Matching is by class name only and the first hit wins; the cast to T is
                    // unchecked.
                    if (TextUtils.equals(name, item.name)) {
                        return (T) item;
                    }
                }
            }
            return null;
        }
        return null;
    }

    public <T extends ComponentInfo> void patchComponentInfo(T componentInfo) {
        if (componentInfo != null) {
            // Copies the theme and display fields from the same-named component in the upgrade
            // package, then repoints its applicationInfo even when no match was found.
            ComponentInfo matchingComponent = findMatchingComponent(componentInfo);
            if (matchingComponent != null) {
                if (componentInfo instanceof ActivityInfo && matchingComponent instanceof ActivityInfo) {
                    ((ActivityInfo) componentInfo).theme = ((ActivityInfo) matchingComponent).theme;
                }
                copyPackageItemInfo(componentInfo, matchingComponent);
            }
            patchApplicationInfo(componentInfo.applicationInfo);
        }
    }

    public void patchApplicationInfo(ApplicationInfo appInfo) {
        // Does nothing until loadPackageInfo has succeeded; when appInfo is the package's own
        // applicationInfo, the assignments copy values onto themselves and copyPackageItemInfo
        // skips the same-object pair.
        if (packageInfo != null && appInfo != null) {
            appInfo.sourceDir = packageInfo.applicationInfo.sourceDir;
            appInfo.publicSourceDir = packageInfo.applicationInfo.publicSourceDir;
            appInfo.nativeLibraryDir = packageInfo.applicationInfo.nativeLibraryDir;
            appInfo.theme = packageInfo.applicationInfo.theme;
            copyPackageItemInfo(appInfo, packageInfo.applicationInfo);
        }
    }

    public boolean hasVersionChanged() {
        // Compares the id stored in the per-process preferences with getVersionId and writes the
        // new id back when they differ, so the first instance to see a new version reports true
        // and a later one with the same id reports false; the answer is then fixed for this
        // instance. E.g. versionName 2.0.2 in directory 5 gives id 2.0.2_5.
        if (versionChanged == null) {
            synchronized (this) {
                if (versionChanged == null) {
                    String old_version = VersionUtils.getCurrentVersionId(hostApplication);
                    String cur_version = getVersionId();
                    AfuLogger.logDebug("old_version=" + old_version + " current_version=" + cur_version);
                    versionChanged = !TextUtils.equals(old_version, cur_version);
                    if (versionChanged) {
                        VersionUtils.setCurrentVersionId(hostApplication, cur_version);
                    }
                }
            }
        }
        return versionChanged;
    }

    public String getVersionId() {
        return packageInfo != null ? packageInfo.versionName + "_" + localVersion : null;
    }

    private void copyPackageItemInfo(PackageItemInfo to, PackageItemInfo from) {
        // Copies icon, label, logo and description resource ids, and metaData only when the target
        // already has some; a same-object pair or a null on either side is left alone.
        if (to != from && to != null && from != null) {
            to.icon = from.icon;
            to.labelRes = from.labelRes;
            to.logo = from.logo;
            if (to.metaData != null) {
                to.metaData = from.metaData;
            }
            if (to instanceof ComponentInfo && from instanceof ComponentInfo) {
                ((ComponentInfo) to).descriptionRes = ((ComponentInfo) from).descriptionRes;
            }
        }
    }

    public int compareLocalVersion(UpgradeVersionInfo info) {
        // Returns the other's localVersion minus this one, the reverse of natural order, so
        // sorting puts the highest first; e.g. 3 compared with 7 gives 4, placing 7 before 3.
        return info.localVersion - localVersion;
    }

    @Override
    public int compareTo(Object o) {
        // Casts without checking, so comparing with anything but an UpgradeVersionInfo throws
        // ClassCastException.
        return compareLocalVersion((UpgradeVersionInfo) o);
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "localVersion=" + localVersion +
                ", versionDir=" + versionDir +
                ", apkFile=" + apkFile +
                ", dexCacheDir=" + dexCacheDir +
                ", soDir=" + soDir +
                ", mPackageInfo=" + packageInfo +
                '}';
    }
}
