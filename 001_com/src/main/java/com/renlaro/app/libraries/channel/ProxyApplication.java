package com.renlaro.app.libraries.channel;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import alnevik.afu.core.preload.AfuPreloadCompleteReceiver;

/**
 * Stands in for the real application: loads an upgrade in attachBaseContext and forwards lifecycle
 * calls to its Application when one was loaded.
 */
public class ProxyApplication extends Application {
    /**
     * ProxyApplication的upgrade是否已经加载
     */
    private static boolean upgradeCompleted;

    /**
     * 真实应用
     */
    private Application originApp = null;
    /**
     * 真实应用的资源
     */
    private Resources resources = null;
    /**
     * 真实应用的包信息
     */
    private PackageInfo packageInfo = null;
    /**
     * 真实应用的ApplicationInfo
     */
    private ApplicationInfo appInfo;
    /**
     * 真实应用的ClassLoader
     */
    private ClassLoader classLoader = null;

    private List<Map<String, String>> pendingPreloads = null;

    private UpgradeRuntime upgradeLoader;

    @Override
    final protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // upgradeCompleted 避免重复加载 upgrade
        AfuLogger.logDebug("attachBaseContext " + this + " upgradeCompleted=" + upgradeCompleted
                + " origin=" + originApp);

        // The static flag stops a second instance in the same process from loading the upgrade
        // again; later instances only register the preload receiver.
        if (originApp == null && !upgradeCompleted) {
            UpgradeRuntime theLoader = new UpgradeRuntime(this);
            boolean loadUpgradeResult = theLoader.loadUpgrade();
            List<Map<String, String>> eventLogs = theLoader.getEventLogs();
            if (loadUpgradeResult) {
                AfuLogger.logDebug("AfuBaseApplication load upgrade success");

                upgradeLoader = theLoader;
                upgradeCompleted = true;

                Application realApp = theLoader.getUpgradeApplication();

                Resources resources = theLoader.getResources();
                PackageInfo packageInfo = theLoader.getPackageInfo();
                ClassLoader classLoader = theLoader.getOriginalClassLoader();
                ApplicationInfo applicationInfo = theLoader.getApplicationInfo();

                try {
                    Class afuBaseApplicationClass = realApp.getClass();
                    // Walks up to the direct Application subclass, whose declared fields are
                    // filled by type below.
                    while (afuBaseApplicationClass.getSuperclass() != null && afuBaseApplicationClass.getSuperclass() != Application.class) {
                        afuBaseApplicationClass = afuBaseApplicationClass.getSuperclass();
                    }
                    // inject upgrade resources
                    Field[] fields = afuBaseApplicationClass.getDeclaredFields();
                    AfuLogger.logDebug("AfuBaseApplication afuBaseApplicationClass=" + afuBaseApplicationClass + ", fieldCount=" + fields.length);
                    for (Field f : fields) {
                        // real application
                        if (f.getType() == Application.class) {
                            f.setAccessible(true);
                            // Fields typed Application receive this proxy, not the upgraded app
                            // itself.
                            f.set(realApp, this);
                        } else if (f.getType() == Resources.class) {
                            f.setAccessible(true);
                            f.set(realApp, resources);
                        } else if (f.getType() == PackageInfo.class) {
                            f.setAccessible(true);
                            f.set(realApp, packageInfo);
                        } else if (f.getType() == ClassLoader.class) {
                            f.setAccessible(true);
                            f.set(realApp, classLoader);
                        } else if (f.getType() == ApplicationInfo.class) {
                            f.setAccessible(true);
                            f.set(realApp, applicationInfo);
                        } else if (f.getType() == List.class) {
                            f.setAccessible(true);
                            f.set(realApp, eventLogs);
                        }else if(f.getType() == boolean.class){
                            f.setAccessible(true);
                            f.set(realApp, true);
                        }
                    }
                } catch (Throwable e) {
                    AfuLogger.logError(e);
                }


                try {
                    // Calls the framework's hidden Application.attach so the upgraded app gets its
                    // base context; failures are logged and startup continues.
                    Method attachBaseContext = Application.class.getDeclaredMethod("attach", Context.class);
                    attachBaseContext.setAccessible(true);
                    attachBaseContext.invoke(realApp, base);
                } catch (Throwable e) {
                    AfuLogger.logError(e);
                }

            } else {
                AfuLogger.logWarning("AfuBaseApplication load upgrade failed");

                // Event logs are kept to replay in onCreate, once the reporter has been
                // initialised.
                pendingPreloads = eventLogs;

                // 升级加载失败，也要处理预加载消息
                registerPreloadReceiver(base);
            }

        } else {
            registerPreloadReceiver(base);
        }
    }

    @Override
    final public void onCreate() {
        super.onCreate();
        AfuLogger.logDebug("onCreate " + this);
        // The fallback path reports preloads only after onPrepare and the reporter are set up;
        // with an upgrade, all creation work is delegated instead.
        if (upgradeLoader == null) {
            onPrepare();
            StatReporterHolder.initReporter(this);

            // 处理升级加载失败时读取到的 preload 消息
            if (pendingPreloads != null && pendingPreloads.size() > 0) {
                for (Map<String, String> stringStringMap : pendingPreloads) {
                    applyPreload(stringStringMap);
                }
            }
        } else {
            Application upgradeApplication = upgradeLoader.getUpgradeApplication();
            upgradeApplication.onCreate();
            ActionReporter.findReportMethod(upgradeApplication);
        }
    }

    private static void applyPreload(Map<String, String> preloadMsg) {
        ActionReporter.sendParams(preloadMsg);
    }

    /**
     * 如果没有升级，则返回 null
     *
     * @return 实际应该拦截处理系统回调的 Application
     */
    private Application attach() {
        if (upgradeLoader == null) {
            return null;
        }

        return upgradeLoader.getUpgradeApplication();
    }

    /**
     * 注册预加载的广播，处理预加载消息
     */
    protected void registerPreloadReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("afu_action_preload_complete");
        context.registerReceiver(new AfuPreloadCompleteReceiver(), filter);
    }

    /**
     * 检查真实应用是否存在
     *
     * @return 真实应用是否存在
     */
    public boolean hasOriginApp() {
        return originApp != null;
    }

    /**
     * 获取真实应用的包信息
     *
     * @return 真实应用的包信息
     */
    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public ClassLoader getAppClassLoader() {
        return classLoader;
    }

    /**
     * 获取真实应用的资源
     *
     * @return 真实应用的资源
     */
    public Resources getAppResources() {
        return resources;
    }

    /**
     * 获取ApplicationInfo
     *
     * @return ApplicationInfo
     */
    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public String getVersionName() {
        return packageInfo == null ? null : packageInfo.versionName;
    }

    public int getVersionCode() {
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Application application = attach();
        if (application != null) {
            application.onTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Application application = attach();
        if (application != null) {
            application.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Application application = attach();
        if (application != null) {
            application.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Application application = attach();
        if (application != null) {
            application.onTrimMemory(level);
        }
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        super.registerComponentCallbacks(callback);
        // originApp is never assigned in this class, so these forwards happen only if a subclass
        // sets it.
        if (originApp != null) {
            originApp.registerComponentCallbacks(callback);
        }
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        super.unregisterComponentCallbacks(callback);
        if (originApp != null) {
            originApp.unregisterComponentCallbacks(callback);
        }
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
        if (originApp != null) {
            originApp.registerActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
        if (originApp != null) {
            originApp.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void registerOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        super.registerOnProvideAssistDataListener(callback);
        if (originApp != null) {
            originApp.registerOnProvideAssistDataListener(callback);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void unregisterOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        super.unregisterOnProvideAssistDataListener(callback);
        if (originApp != null) {
            originApp.unregisterOnProvideAssistDataListener(callback);
        }
    }

    public void onPrepare() {
    }
}
