/*
 * Loads an instance of a configured target class from versioned plugin packages kept under the
 * app's files directory, doing all work on AsyncTask's thread pool. loadExistingVersion first
 * tries the best stored version, then a package shipped in the native library directory, and
 * finally the app's own class loader. loadNewVersion checks and installs a supplied package, then
 * prunes other versions. Both build a VersionInfo, make sure its native libraries are extracted,
 * create its class loader and hand it to newTargetInstance, reporting through LoadCallback.
 * LoadParams supplies the config, class name, constructor signature and minimum version.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

import static com.renlaro.app.libraries.channel.DynamicLog.logDebug;
import static com.renlaro.app.libraries.channel.DynamicLog.logWarn;
import static com.renlaro.app.libraries.channel.VersionFileUtils.copyFile;
import static com.renlaro.app.libraries.channel.VersionFileUtils.deleteRecursively;
import static com.renlaro.app.libraries.channel.VersionFileUtils.extractSoFiles;
import static com.renlaro.app.libraries.channel.VersionFileUtils.getVersionDir;
import static com.renlaro.app.libraries.channel.VersionFileUtils.getVersionName;
import static com.renlaro.app.libraries.channel.VersionFileUtils.listVersions;

/**
 * Holds no state of its own; everything lives in the files on disk and in the VersionInfo objects
 * passed to callbacks.
 */
public class DynamicLoader {

    /**
     * Only gates debug and info output in DynamicLog; warnings and errors are logged whatever this
     * is set to.
     */
    public static void setLogEnabled(boolean enabled) {
        DynamicLog.enabled = enabled;
    }

    /**
     * 尝试加载目标版本
     */
    public static final <T> void loadExistingVersion(final Context context, final LoadParams params,
                                                     final LoadCallback<T> callback) {
        // Runs on THREAD_POOL_EXECUTOR rather than AsyncTask's serial default, so it can run
        // alongside other tasks. Every callback, onStart included, is therefore invoked on a pool
        // thread, not the main thread.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params1) {
                // All file and package lookups below use the application context.
                final Context ctx = context.getApplicationContext();
                String tag = params.getTag();

                logDebug(tag + " tryLoad");

                callback.onStart();

                // Keeps the last failure seen, so onFailure reports the most recent real cause.
                Throwable exception = null;

                LoaderConfig versionConfig = params.getVersionConfig();

                // The factory version is a package file shipped in the app's native library
                // directory under getLibraryName(). It stays null when no name is configured or no
                // version name can be read from that file.
                VersionInfo compiledVersion = null;

                String libraryName = versionConfig.getLibraryName();

                if (!TextUtils.isEmpty(libraryName)) {
                    // The packaged file is used in place, while its extracted libraries and
                    // optimized output go under rootDir/<versionName>, the same layout that stored
                    // versions use.
                    File natveAPkFile = new File(ctx.getApplicationInfo().nativeLibraryDir, libraryName);
                    String libraryVersionName = getVersionName(ctx, natveAPkFile);
                    if (!TextUtils.isEmpty(libraryVersionName)) {
                        File outputRootDir = getVersionDir(ctx, versionConfig);
                        File versionDir = new File(outputRootDir, libraryVersionName);
                        compiledVersion = new VersionInfo(libraryVersionName, versionDir, natveAPkFile, versionConfig);
                    }
                }

                VersionInfo retVersion = null;
                T retObj = null;
                // The floor for stored versions is the higher of the requested minimum and the
                // factory version, so a stored copy older than the shipped one is never loaded.
                // Example: a minimum of "1.0" and a factory version of "1.2" give a floor of
                // "1.2"; stored "1.1" is skipped and stored "1.3" is tried.
                String miniVersion = params.getMiniVersion();
                if (compiledVersion != null && VersionInfo.compareVersions(compiledVersion.versionName, miniVersion) > 0) {
                    miniVersion = compiledVersion.versionName;
                }

                // Only directories that contain the apk file are listed, ordered highest version
                // first, so the first instance that builds comes from the newest usable version.
                List<VersionInfo> vList = listVersions(ctx, versionConfig, true);
                logDebug(tag + " exist versions count " + vList.size());
                if (!vList.isEmpty()) {
                    for (VersionInfo versionInfo : vList) {
                        retVersion = versionInfo;
                        try {
                            // An empty floor accepts every stored version.
                            if (!TextUtils.isEmpty(miniVersion) && VersionInfo.compareVersions(retVersion.versionName, miniVersion) < 0) {
                                continue;
                            }
                            // Re-extracts the native libraries if the so directory has been
                            // removed, before the class loader is pointed at it.
                            retVersion.checkSoFiles();
                            retVersion.loadClassLoader();
                            Context targetContext = ctx;
                            if (params.shouldUseProxyContext()) {
                                targetContext = new ProxyContext(ctx, retVersion.getClassLoader(), retVersion.apkFile.getAbsolutePath());
                            }
                            retObj = newTargetInstance(targetContext, retVersion.getClassLoader(), params, retVersion);

                            if (retObj != null) {
                                break;
                            }
                        } catch (Throwable e) { // 加载用户现存版本失败
                            // A broken version is logged and dropped, and the loop moves on to the
                            // next lower one.
                            exception = e;
                            logWarn(exception);
                            retVersion = null;
                            retObj = null;
                        }
                    }
                } else {
                    retVersion = null;
                    retObj = null;
                }

                // Reached when no stored version produced an instance, whether all were below the
                // floor or all failed.
                if (retObj == null && compiledVersion != null) {
                    logDebug(tag + ", no exist version found, try to load factory version. " + compiledVersion);
                    retVersion = compiledVersion;
                    try {
                        // An existing version directory is taken to mean extraction already ran.
                        // On first use the directory is created and libraries are pulled from the
                        // packaged file, unlike stored versions, which check soDir.
                        if (!retVersion.versionDir.exists()) {
                            retVersion.versionDir.mkdirs();
                            extractSoFiles(compiledVersion.apkFile, retVersion.soDir);
                        }
                        retVersion.loadClassLoader();
                        Context targetContext = ctx;
                        if (params.shouldUseProxyContext()) {
                            targetContext = new ProxyContext(ctx, compiledVersion.getClassLoader(), compiledVersion.apkFile.getAbsolutePath());
                        }
                        retObj = newTargetInstance(targetContext, compiledVersion.getClassLoader(), params, compiledVersion);
                    } catch (Throwable e) {
                        exception = e;
                        logWarn(exception);
                        retVersion = null;
                        retObj = null;
                    }
                }

                // Runs only when there is no factory package at all. If a factory package exists
                // but fails, this step is skipped and the failure is reported. The VersionInfo
                // here is named after the floor, points at the root directory and never gets a
                // class loader.
                if (retObj == null && compiledVersion == null) {
                    // 没有插件文件时，目标类随应用一起构建，从应用自己的类加载器创建
                    try {
                        retVersion = new VersionInfo(miniVersion, getVersionDir(ctx, versionConfig), versionConfig);
                        retObj = newTargetInstance(ctx, DynamicLoader.class.getClassLoader(), params, retVersion);
                    } catch (Throwable e) {
                        exception = e;
                        logWarn(exception);
                        retVersion = null;
                        retObj = null;
                    }
                }

                if (retObj != null) {
                    logDebug(tag + " load exist success " + retObj);
                    // Reference comparison, true only when the factory version supplied the
                    // instance. Every other stored directory, valid or not, is then deleted,
                    // because each was either below the floor or failed to load.
                    if (retVersion == compiledVersion) {
                        List<VersionInfo> versionInfos = listVersions(ctx, versionConfig, false);
                        for (VersionInfo v : versionInfos) {
                            if (!TextUtils.equals(v.versionName, retVersion.versionName)) {
                                deleteRecursively(v.versionDir);
                            }
                        }
                    }

                    callback.onSuccess(retVersion, retObj);
                } else { // 加载用户现存版本以及打包附带的版本均失败
                    // Guarantees onFailure always receives a non-null Throwable.
                    if (exception == null) {
                        exception = new Exception("version not found");
                    }
                    logWarn(exception);
                    callback.onFailure(exception);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 尝试加载新版本
     */
    public static final <T> void loadNewVersion(final boolean justBePrepared, final Context context, final String currentVersion,
                                                final String newVersion, final File newVersionFile,
                                                final LoadParams params, final LoadCallback<T> callback) {

        // Same executor and threading as loadExistingVersion. Any exception below, the explicit
        // validation ones included, ends in the single catch that removes the half-installed
        // directory and reports onFailure.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params1) {

                VersionInfo versionInfo = null;
                Context targetContext = null;
                // Stays null until the target directory is chosen, so a failure during validation
                // deletes nothing; deleteRecursively ignores null.
                File outputDir = null;
                try {
                    String tag = params.getTag();

                    logDebug(tag + " load new version " + newVersion + ", current version " + currentVersion + ", new version file " + newVersionFile);

                    callback.onStart();

                    // Only a strictly newer version is accepted; reinstalling or downgrading is
                    // refused. Example: current "2.0" and new "2.0.0" compare equal, because
                    // missing parts count as 0, so the call fails.
                    if (VersionInfo.compareVersions(newVersion, currentVersion) <= 0) {
                        throw new Exception("Try to load a lower version, current version: " + currentVersion + ", new version: " + newVersion);
                    }
                    if (newVersionFile == null || !newVersionFile.exists()) {
                        throw new Exception("new version file does not exist " + newVersionFile);
                    }
                    if (TextUtils.isEmpty(newVersion)) {
                        throw new Exception("new version name is empty");
                    }
                    Context ctx = context.getApplicationContext();
                    LoaderConfig versionConfig = params.getVersionConfig();

                    // The name given must equal the versionName stored inside the package, so the
                    // directory name matches the package content. An unreadable package yields
                    // null and fails this check.
                    String versionNameInApkFile = getVersionName(ctx, newVersionFile);
                    if (!TextUtils.equals(versionNameInApkFile, newVersion)) {
                        throw new Exception("version name in apk file [" + versionNameInApkFile + "] is not match with the given version name [" + newVersion + "]");
                    }

                    String miniVersion = params.getMiniVersion();
                    if (!TextUtils.isEmpty(miniVersion) && VersionInfo.compareVersions(newVersion, miniVersion) < 0) {
                        throw new Exception("version name in apk file is less than the given mini version!");
                    }

                    File outputRootDir = getVersionDir(ctx, versionConfig);
                    outputDir = new File(outputRootDir, newVersion);

                    // Clears leftovers of an earlier partial install of the same version before
                    // anything is written.
                    deleteRecursively(outputDir);

                    outputDir.mkdirs();

                    versionInfo = new VersionInfo(versionNameInApkFile, outputDir, versionConfig);

                    // A rename is tried first. If it fails, apkFile does not exist afterwards and
                    // the copy path below runs instead.
                    versionInfo.apkFile.delete();
                    newVersionFile.renameTo(versionInfo.apkFile);

                    if (versionInfo.apkFile.exists()) {
                        logDebug(tag + " move file success");
                    } else {
                        logWarn(tag + " move file failed, try copy...");
                        copyFile(newVersionFile, versionInfo.apkFile);
                    }

                    versionInfo.checkSoFiles();

                    logDebug(tag + " new version extractSoFiles success");

                    versionInfo.loadClassLoader();

                    targetContext = ctx;
                    if (params.shouldUseProxyContext()) {
                        targetContext = new ProxyContext(ctx, versionInfo.getClassLoader(), versionInfo.apkFile.getAbsolutePath());
                    }

                    T retObj = null;

                    // In prepare-only mode the class is loaded just to prove the package is
                    // usable, and onSuccess receives a null object.
                    if (justBePrepared) { // 仅做预处理
                        Class<T> clazz = (Class<T>) versionInfo.getClassLoader().loadClass(params.getTargetClassName());
                        logDebug(tag + " preload only, target class: " + clazz);
                    } else { // 需要生成目标实例对象
                        retObj = newTargetInstance(targetContext, versionInfo.getClassLoader(), params, versionInfo);
                        logDebug(tag + " generate target impl: " + retObj);
                    }

                    logDebug(tag + " new version prepare success, " + versionInfo);

                    // Keeps only the current and the new version directories and deletes every
                    // other one, valid or not. This runs only after the new version is fully
                    // prepared, so an earlier failure leaves existing versions untouched.
                    List<VersionInfo> versionInfos = listVersions(ctx, versionConfig, false);
                    for (VersionInfo v : versionInfos) {
                        if (!TextUtils.equals(v.versionName, currentVersion)
                                && !TextUtils.equals(v.versionName, versionNameInApkFile)
                                ) {
                            deleteRecursively(v.versionDir);
                        }
                    }
                    callback.onSuccess(versionInfo, retObj);
                } catch (Throwable e) {
                    logWarn(e);
                    // Removes only the partly installed new version; the current version's
                    // directory is not touched here.
                    deleteRecursively(outputDir);
                    callback.onFailure(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Finds the class by name through the given loader and looks up the public constructor whose
     * parameter types exactly match getConstructorTypes(). It then invokes that constructor with
     * arguments built for this context and version. A missing class or constructor, or an
     * exception inside the constructor, propagates to the caller, which treats that version as
     * failed.
     */
    private static <T> T newTargetInstance(Context context, ClassLoader classLoader, LoadParams params,
                                           VersionInfo versionInfo) throws Exception {
        Class<T> clazz = (Class<T>) classLoader.loadClass(params.getTargetClassName());
        Constructor<T> constructor = clazz.getConstructor(params.getConstructorTypes());
        Object[] args = params.getConstructorArgs(context, versionInfo);
        return constructor.newInstance(args);
    }

    /**
     * Caller-supplied description of what to load. getConstructorArgs must return values matching
     * getConstructorTypes in count, order and type.
     */
    public interface LoadParams {

        LoaderConfig getVersionConfig();

        String getTargetClassName();

        Class[] getConstructorTypes();

        Object[] getConstructorArgs(Context context, VersionInfo versionInfo);

        boolean shouldUseProxyContext();

        String getTag();

        /**
         * Lowest acceptable version name; empty means no lower bound.
         */
        String getMiniVersion();
    }

    /**
     * Invoked on the background pool thread: onStart first, then onSuccess or onFailure.
     */
    public interface LoadCallback<T> {

        void onStart();

        /**
         * retObj is null when loadNewVersion ran in prepare-only mode.
         */
        void onSuccess(VersionInfo versionInfo, T retObj);

        void onFailure(Throwable e);
    }
}
