/*
 * Swaps the process-wide activity manager binder for a dynamic proxy that changes a few calls
 * before forwarding them to the original object. install reads the singleton that caches the
 * manager, wraps the cached instance and writes the proxy into the singleton's mInstance field. On
 * Android 7.1 and earlier the singleton is ActivityManagerNative.gDefault; on later releases it is
 * ActivityManager.IActivityManagerSingleton. Both objects are remembered so uninstall can write
 * the original back. The proxy maps transition animation ids, rewrites notifications passed to
 * setServiceForeground, and stamps the active version id into the state bundle of a stopped
 * activity, which ActivityThreadHandlerInjector reads at the next launch.
 */
package com.renlaro.app.libraries.channel;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 代理 IActivityManager: 转场动画资源、前台服务通知、Activity 状态保存
 */
public class ActivityManagerInjector implements Patch {

    private final Context context;
    private final Resources resources;
    private final ApplicationInfo appInfo;

    /**
     * Both stay null until install has finished, and uninstall treats null as nothing to restore.
     */
    private Object singletonHolder;
    private Object originalManager;

    public ActivityManagerInjector(Context context, Resources resources,
                                   ApplicationInfo appInfo) {
        this.context = context;
        this.resources = resources;
        this.appInfo = appInfo;
    }

    @Override
    public long install(UpgradeVersionInfo version) throws Throwable {
        long time = SystemClock.elapsedRealtime();

        Object singleton;
        // API 25 and below take the first branch, except a 7.1 preview build (PREVIEW_SDK_INT
        // above zero), which is handled like a newer release.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && (
                Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1 || Build.VERSION.PREVIEW_SDK_INT <= 0
        )) {
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Field fGDefault = activityManagerNativeClass.getDeclaredField("gDefault");
            fGDefault.setAccessible(true);
            singleton = fGDefault.get(activityManagerNativeClass);
        } else {
            Field fSingleton = ActivityManager.class.getDeclaredField("IActivityManagerSingleton");
            fSingleton.setAccessible(true);
            singleton = fSingleton.get(ActivityManager.class);
        }
        // Calling get() makes the singleton create its instance if it has none yet, so the object
        // wrapped below is the live manager.
        Method miGet = singleton.getClass().getMethod("get");
        miGet.setAccessible(true);
        Object mIActivityManager = miGet.invoke(singleton);

        Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
        Object proxyIActivityManager = Proxy.newProxyInstance(
                getClass().getClassLoader(),
                new Class<?>[]{iActivityManagerClass},
                new ActivityManagerHandler(
                        context,
                        resources,
                        mIActivityManager,
                        appInfo,
                        version
                )
        );

        // mInstance is declared on the singleton's superclass and not on its concrete runtime
        // class. Writing the proxy there makes later get() calls return it.
        Field mInstance = singleton.getClass().getSuperclass().getDeclaredField("mInstance");
        mInstance.setAccessible(true);
        mInstance.set(singleton, proxyIActivityManager);

        // These are recorded only after the swap succeeds. If install throws earlier, both stay
        // null and uninstall leaves the singleton untouched.
        originalManager = mIActivityManager;
        singletonHolder = singleton;
        return SystemClock.elapsedRealtime() - time;
    }

    @Override
    public void uninstall(UpgradeVersionInfo version) {
        try {
            Object singleton = this.singletonHolder;
            Object target = this.originalManager;
            if (target != null && singleton != null) {
                Field mInstance = singleton.getClass().getSuperclass().getDeclaredField("mInstance");
                mInstance.setAccessible(true);
                mInstance.set(singleton, target);
            }
        } catch (Throwable e) {
            // A failed restore is only logged, so the caller can go on reverting its other
            // patches.
            AfuLogger.logWarning(e);
        }
    }

    @Override
    public String getName() {
        return "activity_manager";
    }

    /**
     * Forwards every call to the original manager. It changes arguments only for the three methods
     * matched by name below; all other calls pass through unchanged.
     */
    private static class ActivityManagerHandler implements InvocationHandler {

        private final Context context;
        private final Resources resources;
        private final Object originalManager;
        private final NotificationResourceFixer fixer;
        private final UpgradeVersionInfo version;

        ActivityManagerHandler(Context context, Resources resources, Object originalManager,
                               ApplicationInfo appInfo, UpgradeVersionInfo version) {
            this.context = context;
            this.resources = resources;
            this.originalManager = originalManager;
            this.version = version;

            this.fixer = new NotificationResourceFixer(context, resources, appInfo);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if ("overridePendingTransition".equals(name)) {
                // overridePendingTransition (IBinder token, String packageName, int enterAnim, int exitAnim)
                args[2] = translateResourceId((int) args[2]);
                args[3] = translateResourceId((int) args[3]);
            } else if ("setServiceForeground".equals(name)) {
                // Every argument is scanned because the position of the Notification is not fixed
                // here. Each one found is rewritten in place before the real call sees it.
                for (Object arg : args) {
                    if (arg instanceof Notification) {
                        fixer.rewriteNotification((Notification) arg);
                    }
                }
            } else if ("activityStopped".equals(name)) {
                // ActivityThreadHandlerInjector reads this id back from the bundle when the
                // activity is launched again. It drops the saved state if the id differs from the
                // version active at that time.
                String currentVersionId = version.getVersionId();
                AfuLogger.logDebug("activityStopped, currentVersionId=" + currentVersionId);
                // The stamp is skipped when the state argument is null or not a Bundle.
                if (args[1] instanceof Bundle) {
                    ((Bundle) args[1]).putString("afu:version.id", currentVersionId);
                }
            }

            try {
                return method.invoke(originalManager, args);
            } catch (InvocationTargetException e) {
                // This unwraps the reflection wrapper, so callers get the binder's own exception
                // instead of InvocationTargetException.
                throw e.getTargetException();
            }
        }

        /**
         * Looks up the id in the host context's resources and maps it by the host package name
         * onto the installed Resources, with 0 as the fallback.
         */
        private int translateResourceId(int fromId) {
            return ResourceIdUtils.transformResIdOrDefault(
                    fromId,
                    context.getResources(),
                    resources,
                    context.getPackageName(),
                    0);
        }
    }
}
