/*
 * Replaces NotificationManager's static service binder with a proxy. Before forwarding any call,
 * the proxy rewrites the resources of each Notification argument. install forces the binder to
 * exist, wraps it and stores the proxy in the static sService field. uninstall writes the saved
 * original back. The rewriting itself is done by NotificationResourceFixer, the same helper the
 * activity manager proxy uses for foreground service notifications.
 */
package com.renlaro.app.libraries.channel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 通知栏资源 ID
 */
public class NotificationServiceInjector implements Patch {

    private final Context context;
    private final Resources resources;
    private final ApplicationInfo appInfo;

    /**
     * Stays null until install succeeds; uninstall does nothing while it is null.
     */
    private Object originalService;

    public NotificationServiceInjector(Context context, Resources resources, ApplicationInfo appInfo) {
        this.context = context;
        this.resources = resources;
        this.appInfo = appInfo;
    }

    @Override
    public long install(UpgradeVersionInfo version) throws Throwable {
        long time = SystemClock.elapsedRealtime();

        // Init
        Method getService = NotificationManager.class.getDeclaredMethod("getService");
        getService.setAccessible(true);
        // getService is static, so the receiver argument is ignored. Calling it makes sure
        // sService holds the real binder before it is read below.
        getService.invoke(NotificationManager.class);
        Field sService = NotificationManager.class.getDeclaredField("sService");
        sService.setAccessible(true);

        Object originalService = sService.get(NotificationManager.class);
        Class<?> iNotificationManager = Class.forName("android.app.INotificationManager");
        Object proxyService = Proxy.newProxyInstance(
                getClass().getClassLoader(),
                new Class<?>[]{iNotificationManager},
                new NotificationServiceHandler(
                        context,
                        resources,
                        originalService,
                        appInfo
                ));

        // NotificationManager calls that use the static field from now on go through the proxy.
        sService.set(NotificationManager.class, proxyService);

        this.originalService = originalService;
        return SystemClock.elapsedRealtime() - time;
    }

    @Override
    public void uninstall(UpgradeVersionInfo version) {
        try {
            Object source = this.originalService;
            if (source != null) {
                Field sService = NotificationManager.class.getDeclaredField("sService");
                sService.setAccessible(true);
                sService.set(NotificationManager.class, source);
            }
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
    }

    @Override
    public String getName() {
        return "notification_service";
    }

    private static class NotificationServiceHandler implements InvocationHandler {

        private final Object originalService;
        private final NotificationResourceFixer fixer;

        NotificationServiceHandler(Context context, Resources resources, Object originalService,
                                   ApplicationInfo appInfo) {
            this.originalService = originalService;
            this.fixer = new NotificationResourceFixer(context, resources, appInfo);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // args is null for interface methods with no parameters. Each Notification found is
            // changed in place before the real call.
            if (args != null) {
                for (Object arg : args) {
                    if (arg instanceof Notification) {
                        fixer.rewriteNotification((Notification) arg);
                    }
                }
            }

            try {
                return method.invoke(originalService, args);
            } catch (InvocationTargetException e) {
                // This unwraps the reflection wrapper, so callers see the binder's own exception.
                throw e.getTargetException();
            }
        }
    }
}
