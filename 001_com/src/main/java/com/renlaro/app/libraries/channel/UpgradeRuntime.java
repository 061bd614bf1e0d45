/*
 * Captures the host app's environment and tries to switch the process to an upgrade version stored
 * on disk. The constructor takes a snapshot of the host Application's context, ApplicationInfo,
 * class loader, resources and package info. loadUpgrade then goes through the versions found under
 * the versions directory in list order. For each one it validates the file, loads package info,
 * runs the compatibility checker, loads the dex, and installs the patches from createInjectors.
 * The first version that passes every step becomes upgradePackage. A failure reverts that
 * version's patches and moves on to the next. Each step is added as an event map to a list that
 * getEventLogs returns.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.SystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 各种桩子环境
 */
class UpgradeRuntime {

    /**
     * Events are only ever added here; nothing in this class clears or sends them.
     */
    private final List<Map<String, String>> statsEvents = new ArrayList<>();
    /**
     * 宿主 Application
     */
    private final Application application;
    /**
     * 宿主 Context
     */
    private final Context baseContext;
    /**
     * 安装包 Info
     */
    private final PackageInfo packageInfo;
    /**
     * Application Info
     */
    private final ApplicationInfo appInfo;
    /**
     * ClassLoader
     */
    private final ClassLoader classLoader;
    /**
     * 原始的外部依赖 ClassLoader
     */
    private final ClassLoader parentClassLoader;
    /**
     * Resources 资源管理器
     */
    private final Resources resources;
    /**
     * 已加载的升级版本
     */
    private UpgradeVersionInfo upgradePackage;
    /**
     * load 过程是否发生异常
     */
    private Throwable loadError;

    UpgradeRuntime(Application app) {
        long start = SystemClock.elapsedRealtime();

        this.application = app;
        this.baseContext = app.getBaseContext();
        // This copy stays fixed while the live ApplicationInfo is patched. ApplicationInfoInjector
        // restores the changed fields from it.
        this.appInfo = new ApplicationInfo(app.getApplicationInfo());
        this.classLoader = app.getClassLoader();
        this.resources = app.getResources();
        this.parentClassLoader = classLoader.getParent();

        PackageInfo pkgInfo = null;
        try {
            pkgInfo = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA |
                            PackageManager.GET_PROVIDERS |
                            PackageManager.GET_SERVICES |
                            PackageManager.GET_RECEIVERS |
                            PackageManager.GET_ACTIVITIES);
            pkgInfo.signatures = null;
            AfuLogger.logDebug("AfuRuntime init, originVersion=" + pkgInfo.versionName);
        } catch (Throwable e) {
            AfuLogger.logError(e);
            // A failure here is kept, so any later tryLoadUpgrade call fails at once without
            // scanning versions.
            this.loadError = e;
        }
        this.packageInfo = pkgInfo;

        long time = SystemClock.elapsedRealtime() - start;
        AfuLogger.logDebug("AfuRuntime init, time=" + time);
    }

    /**
     * Returns the result of tryLoadUpgrade. On failure it also clears the stored current version
     * id.
     */
    boolean loadUpgrade() {
        boolean success = tryLoadUpgrade();
        if (!success) {
            // 没有加载到升级版本, 清除当前版本号
            VersionUtils.setCurrentVersionId(baseContext, null);
        }
        return success;
    }

    private boolean tryLoadUpgrade() {
        // A call after a successful load returns true without loading again.
        if (upgradePackage != null) {
            AfuLogger.logWarning("AfuRuntime tryLoadUpgrade already loaded");
            return true;
        }
        long start = SystemClock.elapsedRealtime();

        try {
            if (loadError != null) {
                AfuLogger.logWarning("AfuRuntime tryLoadUpgrade already error: " + loadError);
                // The error is rethrown into the outer catch, which records afu_load_fail and
                // returns false.
                throw loadError;
            }

            File baseDir = new File(UpgradePaths.getBaseDir(baseContext), "versions");
            List<UpgradeVersionInfo> localVersions = VersionInfoFinder.findVersions(baseDir);
            // An empty list returns without recording events and without setting loadError.
            if (localVersions.isEmpty()) {
                AfuLogger.logWarning("AfuRuntime tryLoadUpgrade local version list is empty");
                return false;
            }
            AfuLogger.logDebug("AfuRuntime tryLoadUpgrade start, local version count="
                    + localVersions.size());

            recordEvent("afu_load_start");

            // One injector list is built per call and reused for every candidate version. injected
            // tracks which of them were installed for the current candidate.
            List<Patch> injectors = createInjectors();
            List<Patch> injected = new ArrayList<>();
            AfuPackageChecker checker = (AfuPackageChecker) MetaDataReader.newInstanceFromMeta(
                    baseContext, "afu_package_checker");
            AfuLogger.logDebug("PreLoad check package, meta data package checker="
                    + checker);
            // The checker class comes from the manifest meta-data; when none is configured, the
            // default checker is used.
            if (checker == null) {
                AfuLogger.logDebug("PreLoad check package, meta data package checker is null, use default.");
                checker = new AfuPackageChecker.DefaultAfuPackageChecker();
            }
            for (UpgradeVersionInfo version : localVersions) {
                Patch currentInjector = null;
                String upgradeVersionName = null;
                try {
                    version.validateApkFile();

                    // 加载 PackageInfo
                    long loadPackageTime = version.loadPackageInfoWithFlags(baseContext,
                    PackageManager.GET_META_DATA |
                            PackageManager.GET_PROVIDERS |
                            PackageManager.GET_SERVICES |
                            PackageManager.GET_RECEIVERS |
                            PackageManager.GET_ACTIVITIES);
                    upgradeVersionName = version.getVersionName();
                    AfuLogger.logDebug("AfuRuntime loadPackage, time=" + loadPackageTime +
                            ", upgradeVersion=" + upgradeVersionName);
                    recordEvent("afu_load_package",
                            "time", String.valueOf(loadPackageTime),
                    		"upgrade_version", upgradeVersionName);
                    PackageInfo upgradePkgInfo = version.getPackageInfo();
                    upgradePkgInfo.signatures = null;

                    // 检查安装包兼容性
                    boolean okCheck = false;
                    try {
                        checker.checkUpgrade(baseContext, packageInfo, upgradePkgInfo);
                        okCheck = true;
                    } catch (Exception e) {
                        AfuLogger.logWarning("AfuRuntime tryLoadUpgrade invalid package, just continue, upgradeVersion="
                                + version.getVersionName() + ", " + e);
                    }
                    // A rejected version is skipped without setting loadError or reverting
                    // anything, since no patch has been installed yet.
                    if (!okCheck) {
                        continue;
                    }
                    AfuLogger.logDebug("AfuRuntime check package ok.");

                    // 加载 ClassLoader
                    long loadDexTime = version.loadDex(classLoader, packageInfo);
                    AfuLogger.logDebug("AfuRuntime load classLoader, upgradeVersion="
                            + upgradeVersionName + ", time=" + loadDexTime);
                    recordEvent("afu_load_class_loader",
                    		"time", String.valueOf(loadDexTime),
                    		"upgrade_version", upgradeVersionName);

                    // 注入桩子
                    for (Patch injector : injectors) {
                        currentInjector = injector;
                        // The injector is added before install runs, so a patch whose install
                        // throws partway is reverted as well.
                        injected.add(injector);

                        long time = injector.install(version);
                        AfuLogger.logDebug("AfuRuntime inject, upgradeVersion=" +
                                upgradeVersionName +
                                ", injector=" + injector.getName() +
                                ", time=" + time);
                        recordEvent("afu_load_inject",
                        		"time", String.valueOf(time),
                        		"upgrade_version", upgradeVersionName,
                        		"injector", injector.getName());
                    }

                    // This is set only once every injector has installed. The check below then
                    // ends the loop.
                    this.upgradePackage = version;
                } catch (Throwable e) {
                    AfuLogger.logError(e);
                    // The cause is unwrapped so the event carries the underlying exception's class
                    // and message.
                    if (e instanceof InvocationTargetException) {
                        Throwable cause = ((InvocationTargetException) e).getTargetException();
                        if (cause != null) {
                            e = cause;
                        }
                    }
                    // This is not cleared if a later candidate loads, so getLoadError can still
                    // return it after a success.
                    this.loadError = e;
                    if (e != null) {
                        recordEvent("afu_load_fail",
                        		"load_version", "true",
                        		"cls", e.getClass().getName(),
                        		"msg", e.getMessage(),
                        		"upgrade_version", upgradeVersionName,
                        		"injector", (currentInjector == null
                                        ? null
                                        : currentInjector.getName()));
                    }

                    // revert
                    for (Patch patch : injected) {
                        AfuLogger.logWarning("AfuRuntime revert " + patch);
                        patch.uninstall(version);
                    }
                    // The list is emptied so the next candidate's revert covers only its own
                    // patches.
                    injected.clear();
                }

                if (this.upgradePackage != null) {
                    long time = SystemClock.elapsedRealtime() - start;
                    AfuLogger.logDebug("AfuRuntime tryLoadUpgrade success, time=" + time + ", version=" + version);
                    recordEvent("afu_load_success",
                    		"time", String.valueOf(time),
                    		"upgrade_version", upgradeVersionName);
                    return true;
                }
            }
        } catch (Throwable e) {
            AfuLogger.logError(e);
            if (e instanceof InvocationTargetException) {
                Throwable cause = ((InvocationTargetException) e).getTargetException();
                if (cause != null) {
                    e = cause;
                }
            }
            this.loadError = e;
            if (e != null) {
                recordEvent("afu_load_fail",
                		"cls", e.getClass().getName(),
                		"msg", e.getMessage());
            }
        }

        // This point is reached only without success. The no-match event is recorded only when
        // nothing failed, for example when the checker rejected every version.
        if (loadError == null) {
            AfuLogger.logDebug("AfuRuntime tryLoadUpgrade, no match version");
            recordEvent("afu_load_no_match_version");
        }

        return false;
    }

    /**
     * Every event carries the process name and, when the host PackageInfo is known, the host
     * version name.
     */
    private void recordEvent(String event, String... params) {
        // Each event map also carries the process name. The host version name is added only when
        // the package info loaded.
        Map<String, String> eventParams = ActionReporter.buildParams(event, params);
        eventParams.put("process_name", ProcessUtils.getCurrentProcessName(baseContext));
        if (packageInfo != null) {
            eventParams.put("origin_version", packageInfo.versionName);
        }
        statsEvents.add(eventParams);
    }

    /**
     * Reads the package info object (mPackageInfo) and main thread (mMainThread) from the base
     * context by reflection and builds the patches in install order. If these fields are missing,
     * the call throws before any version is tried, and the failure is recorded by the outer catch.
     */
    private List<Patch> createInjectors() throws Throwable {
        Class<?> contextImplClass = baseContext.getClass();
        Field mPackageInfoField = contextImplClass.getDeclaredField("mPackageInfo");
        mPackageInfoField.setAccessible(true);
        Object mPackageInfo = mPackageInfoField.get(baseContext);

        Field fMainThread = contextImplClass.getDeclaredField("mMainThread");
        fMainThread.setAccessible(true);
        Object mMainThread = fMainThread.get(baseContext);

        List<Patch> injectors = new ArrayList<>();

        // The first argument is the snapshot, and the second is the live info that gets patched.
        injectors.add(new ApplicationInfoInjector(appInfo, baseContext.getApplicationInfo()));
        injectors.add(new LoadedApkClassLoaderPatch(mPackageInfo, classLoader));
        injectors.add(new LoadedApkDirsPatch(mPackageInfo, appInfo));
        // The class loader, directory and resource patches come before the service proxies, which
        // map ids through these resources.
        injectors.add(new ResourcesPatch(mPackageInfo, mMainThread, baseContext, resources));

        injectors.add(new PackageManagerPatch(baseContext, mMainThread));

        // 针对：Activity 转场动画、前台服务通知、Activity 状态保存
        injectors.add(new ActivityManagerInjector(baseContext, resources, appInfo));

        // 针对：通知栏资源
        injectors.add(new NotificationServiceInjector(baseContext, resources, appInfo));

        // 启动处理: activity
        injectors.add(new ActivityThreadHandlerInjector(mMainThread));

        // 创建 Application 子类实例
        injectors.add(new ApplicationInjector(mPackageInfo, application));
        return injectors;
    }

    /**
     * Returns null until a version has loaded.
     */
    public Application getUpgradeApplication() {
        if (upgradePackage == null) {
            return null;
        }
        return upgradePackage.getApplication();
    }

    public ClassLoader getUpgradeClassLoader() {
        if (upgradePackage == null) {
            return null;
        }
        return upgradePackage.getClassLoader();
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public ClassLoader getOriginalClassLoader() {
        return classLoader;
    }

    public Resources getResources() {
        return resources;
    }

    public ApplicationInfo getApplicationInfo() {
        return appInfo;
    }

    public Throwable getLoadError() {
        return loadError;
    }

    /**
     * Returns the live list, so events added later show up in it.
     */
    public List<Map<String, String>> getEventLogs() {
        return statsEvents;
    }
}
