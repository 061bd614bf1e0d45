/*
 * Patch that intercepts package manager calls for this app. install wraps the activity thread's
 * IPackageManager in a dynamic proxy and puts the proxy into both its sPackageManager field and
 * the context PackageManager's mPM field, so queries through either path reach
 * PackageManagerHandler. The handler forwards every call unchanged, then patches returned info
 * objects belonging to this package through UpgradeVersionInfo's patchApplicationInfo and
 * patchComponentInfo, and overwrites version code and name. uninstall puts the saved original back
 * into both fields. When the device provides HwApiCacheMangerEx, its package caches are also
 * emptied during install so earlier cached answers are not served.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

/**
 * Patch PackageManager
 */
public class PackageManagerPatch implements Patch {

    private final Context context;

    private final Object activityThread;
    /**
     * Recorded only after both fields hold the proxy; uninstall does nothing while it is null.
     */
    private Object originalPackageManager;

    public PackageManagerPatch(Context context, Object activityThread) {
        this.context = context;
        this.activityThread = activityThread;
    }

    @Override
    public long install(UpgradeVersionInfo versionInfo) throws Throwable {
        long time = SystemClock.elapsedRealtime();

        final Field packageManagerField = activityThread.getClass().getDeclaredField("sPackageManager");
        packageManagerField.setAccessible(true);
        final Object packageManagerObj = packageManagerField.get(activityThread);

        final Class<?> packageManagerClass = Class.forName("android.content.pm.IPackageManager");
        final InvocationHandler handler = new PackageManagerHandler(packageManagerObj, context, versionInfo);
        // The proxy is created with this class's loader and implements only IPackageManager, so
        // every call on it goes through the handler's invoke.
        final Object packageManagerProxy = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{packageManagerClass}, handler);

        final PackageManager contextPackageManager = context.getPackageManager();
        final Field contextPackageManagerField = contextPackageManager.getClass().getDeclaredField("mPM");
        contextPackageManagerField.setAccessible(true);
        contextPackageManagerField.set(contextPackageManager, packageManagerProxy);

        packageManagerField.set(activityThread, packageManagerProxy);

        originalPackageManager = packageManagerObj;

        try {
            // clear the package info caches kept by HwApiCacheMangerEx on huawei devices
            final Class<?> hwApiCacheMangerExClass = Class.forName("huawei.android.app.HwApiCacheMangerEx");
            // Reads the static sInstance; both cache maps below are read from it.
            final Field hwApiCacheMangerExInstanceField = hwApiCacheMangerExClass.getDeclaredField("sInstance");
            hwApiCacheMangerExInstanceField.setAccessible(true);
            final Object hwApiCacheMangerExInstance = hwApiCacheMangerExInstanceField.get(hwApiCacheMangerExClass);

            try {
                // This map gets its own try so that, if it is missing, the package info cache
                // below is still cleared.
                final Field appInfoCacheField = hwApiCacheMangerExClass.getDeclaredField("sAppInfoCache");
                appInfoCacheField.setAccessible(true);
                final Map<?, ?> appInfoCache = (Map<?, ?>) appInfoCacheField.get(hwApiCacheMangerExInstance);
                appInfoCache.clear();
            } catch (Throwable ignored) {
                // sAppInfoCache may be missing
            }

            // A failure here, or anywhere above on devices without that class, is swallowed and
            // install still succeeds.
            final Field packageInfoCacheField = hwApiCacheMangerExClass.getDeclaredField("sPackageInfoCache");
            packageInfoCacheField.setAccessible(true);
            final Map<?, ?> packageInfoCache = (Map<?, ?>) packageInfoCacheField.get(hwApiCacheMangerExInstance);
            packageInfoCache.clear();
        } catch (Throwable ignored) {
            // ignore devices without HwApiCacheMangerEx
        }

        return SystemClock.elapsedRealtime() - time;
    }

    @Override
    public void uninstall(UpgradeVersionInfo versionInfo) {
        // Each field is restored in its own try so one failure still lets the other be reset.
        if (originalPackageManager != null) {
            try {
                final PackageManager contextPackageManager = context.getPackageManager();
                final Field contextPackageManagerField = contextPackageManager.getClass().getDeclaredField("mPM");
                contextPackageManagerField.setAccessible(true);
                contextPackageManagerField.set(contextPackageManager, originalPackageManager);
            } catch (Throwable e) {
                AfuLogger.logWarning(e);
            }

            try {
                final Field packageManagerField = activityThread.getClass().getDeclaredField("sPackageManager");
                packageManagerField.setAccessible(true);
                packageManagerField.set(activityThread, originalPackageManager);
            } catch (Throwable e) {
                AfuLogger.logWarning(e);
            }
        }
    }

    @Override
    public String getName() {
        return "pm";
    }

    /**
     * Forwards each IPackageManager call to the real object, patches the result in place when it
     * belongs to this app's package, and returns that same object.
     */
    private static class PackageManagerHandler implements InvocationHandler {

        private final Object target;
        private final Context context;
        private final UpgradeVersionInfo config;

        public PackageManagerHandler(Object target, Context context, UpgradeVersionInfo config) {
            this.target = target;
            this.context = context;
            this.config = config;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object res;
            try {
                // The real call runs first. The wrapped cause is rethrown instead of the
                // reflection wrapper, so callers see the same exception they would get without the
                // proxy.
                res = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            final String packageName = context.getPackageName();
            final String methodName = method.getName();

            // For getPackageInfo and getApplicationInfo the first argument is the package name, so
            // only lookups of this package are changed; a getPackageInfo for another app passes
            // through untouched.
            if ("getPackageInfo".equals(methodName) && packageName.equals(args[0])) {
                final PackageInfo info = (PackageInfo) res;
                if (info != null) {
                    config.patchApplicationInfo(info.applicationInfo);
                    // The version code and name are taken from the UpgradeVersionInfo package info, so
                    // callers asking about this package see that version.
                    final PackageInfo packageInfo = config.getPackageInfo();
                    // Only activities are patched here; the other component arrays in the
                    // PackageInfo keep their original values.
                    info.versionCode = packageInfo.versionCode;
                    info.versionName = packageInfo.versionName;

                    if (info.activities != null) {
                        for (ActivityInfo activityInfo : info.activities) {
                            config.patchComponentInfo(activityInfo);
                        }
                    }
                }
            } else if ("getApplicationInfo".equals(methodName) && packageName.equals(args[0])) {
                final ApplicationInfo info = (ApplicationInfo) res;
                config.patchApplicationInfo(info);
            } else if (("getActivityInfo".equals(methodName) || "getReceiverInfo".equals(methodName))) {
                final ActivityInfo info = (ActivityInfo) res;
                if (info != null && packageName.equals(info.packageName)) {
                    config.patchComponentInfo(info);
                }
            } else if ("getServiceInfo".equals(methodName)) {
                final ServiceInfo info = (ServiceInfo) res;
                if (info != null && packageName.equals(info.packageName)) {
                    config.patchComponentInfo(info);
                }
            } else if ("getProviderInfo".equals(methodName) || "resolveContentProvider".equals(methodName)) {
                final ProviderInfo info = (ProviderInfo) res;
                if (info != null && packageName.equals(info.packageName)) {
                    config.patchComponentInfo(info);
                }
            } else if ("resolveIntent".equals(methodName) || "resolveService".equals(methodName)) {
                final ResolveInfo info = (ResolveInfo) res;
                rewriteResolveInfo(info, packageName);
            } else if ("queryIntentActivities".equals(methodName)
                || "queryIntentActivityOptions".equals(methodName)
                || "queryIntentReceivers".equals(methodName)
                || "queryIntentServices".equals(methodName)
                || "queryIntentContentProviders".equals(methodName)) {
                List<ResolveInfo> resList = null;
                if (res != null) {
                    // From N these query methods return a list wrapper exposing getList rather
                    // than a List itself; if unwrapping fails, the result is returned unpatched.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            final Method getListMethod = res.getClass().getMethod("getList");
                            getListMethod.setAccessible(true);
                            // noinspection unchecked
                            resList = (List<ResolveInfo>) getListMethod.invoke(res);
                        } catch (Exception ex) {
                            AfuLogger.logWarning(ex);
                        }
                    } else {
                        // noinspection unchecked
                        resList = (List<ResolveInfo>) res;
                    }

                    if (resList != null) {
                        for (ResolveInfo resolveInfo : resList) {
                            rewriteResolveInfo(resolveInfo, packageName);
                        }
                    }
                }
            } else if ("queryContentProviders".equals(methodName)) {
                List<ProviderInfo> resList = null;
                if (res != null) {
                    // queryContentProviders switches to the wrapper from M, one release earlier
                    // than the intent queries.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            final Method getListMethod = res.getClass().getMethod("getList");
                            getListMethod.setAccessible(true);
                            // noinspection unchecked
                            resList = (List<ProviderInfo>) getListMethod.invoke(res);
                        } catch (Exception ex) {
                            AfuLogger.logWarning(ex);
                        }
                    } else {
                        // noinspection unchecked
                        resList = (List<ProviderInfo>) res;
                    }

                    if (resList != null) {
                        for (ProviderInfo providerInfo : resList) {
                            if (providerInfo != null && packageName.equals(providerInfo.packageName)) {
                                config.patchComponentInfo(providerInfo);
                            }
                        }
                    }
                }
            }

            return res;
        }

        /**
         * Patches whichever of the activity, service and provider infos in a ResolveInfo belong to
         * this package; a null ResolveInfo is ignored.
         */
        private void rewriteResolveInfo(ResolveInfo res, String packageName) {
            if (res != null) {
                if (res.activityInfo != null && packageName.equals(res.activityInfo.packageName)) {
                    config.patchComponentInfo(res.activityInfo);
                }
                if (res.serviceInfo != null && packageName.equals(res.serviceInfo.packageName)) {
                    config.patchComponentInfo(res.serviceInfo);
                }
                // The providerInfo field exists on ResolveInfo only from KITKAT on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (res.providerInfo != null && packageName.equals(res.providerInfo.packageName)) {
                        config.patchComponentInfo(res.providerInfo);
                    }
                }
            }
        }
    }
}
