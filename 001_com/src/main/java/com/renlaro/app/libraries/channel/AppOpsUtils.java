/*
 * Checks app-op permissions by reflection on AppOpsManager. isAppOpAllowed reads the op code from
 * a named static int constant with getStaticIntField. It then calls checkOpNoThrow through
 * invokeMethod with that code, the app's uid and its package name. isNotificationOpEnabled applies
 * this to the notification op on the Application from AppContext. The helpers log failures and
 * fall back to 0 or null instead of throwing.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * AppOpsUtils
 */
public class AppOpsUtils {

    /**
     * 判断app是否可以通知
     *
     * @return enabled
     */
    public static boolean isNotificationOpEnabled() {
        final Application context = AppContext.getInstance().getApplication();
        // Without an app-ops service the result is false and no reflection is attempted.
        return isAppOpsAvailable(context) && isAppOpAllowed(context, "OP_POST_NOTIFICATION");
    }

    public static boolean isAppOpsAvailable(Context context) {
        return context.getSystemService(Context.APP_OPS_SERVICE) != null;
    }

    public static boolean isAppOpAllowed(Context context, String opString) {
        try {
            Object service = context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();

            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class<?> appOpsManagerClass = Class.forName("android.app.AppOpsManager");
            // A missing constant makes getStaticIntField log and return 0, so the check then runs
            // against op code 0 instead of failing.
            int value = getStaticIntField(appOpsManagerClass, opString);

            Object result = invokeMethod(service, "checkOpNoThrow",
                    new Class[]{int.class, int.class, String.class},
                    new Object[]{value, uid, pkg});

            // Mode 0 is AppOpsManager.MODE_ALLOWED; any other mode, or null from a failed invoke,
            // counts as not allowed.
            return  result != null && (int) result == 0;
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return false;
    }

    public static Object invokeMethod(Object object, String methodName, Class[] argsClass, Object[] args) {

        Object result = null;
        try {
            // getMethod finds only public methods, inherited ones included.
            Method method = object.getClass().getMethod(methodName, argsClass);
            method.setAccessible(true);
            result = method.invoke(object, args);
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return result;
    }

    public static int getStaticIntField(Class<?> obj, String fieldName) {
        int value = 0;
        try {
            Field name = obj.getDeclaredField(fieldName);
            name.setAccessible(true);
            // obj is passed as the receiver, which getInt ignores for a static field.
            value = name.getInt(obj);
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return value;
    }
}
