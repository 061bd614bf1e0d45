/*
 * Foreground and overlay-permission helpers that work on the Application from AppContext.
 * getTopComponent repeats the two-step foreground check of ActivityTracker. canDrawOverlays uses
 * Settings.canDrawOverlays from API 23 and an app-op check below it. For one brand it also
 * requires a vendor permission provider to report the app as enabled. restartApp starts the
 * package's launcher intent in a new task.
 */
package com.renlaro.app.libraries.channel;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class OverlayPermission {

    /**
     * 应用是否在前台
     */
    public static boolean isAppForeground() {
        // True only when getTopComponent returns one of this package's activities.
        ComponentName topComponent = getTopComponent();
        return topComponent != null;
    }

    public static ComponentName getTopComponent() {
        Context context = AppContext.getInstance().getApplication();
        String pkg = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Same steps as ActivityTracker.getTopComponent: the process with the package's name must
        // have foreground importance, then the most recent task's top activity must be in this
        // package.
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        boolean onTop = false;
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (pkg.equals(info.processName)) {
                    onTop = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    break;
                }
            }
        }
        if (onTop) {
            List<ActivityManager.RunningTaskInfo> amTasks = am.getRunningTasks(1);
            if (amTasks != null && amTasks.size() > 0) {
                ActivityManager.RunningTaskInfo taskInfo = amTasks.get(0);
                if (taskInfo != null && taskInfo.topActivity != null) {
                    if (TextUtils.equals(pkg, taskInfo.topActivity.getPackageName())) {
                        return taskInfo.topActivity;
                    }
                }
            }
        }
        // Null when the process isn't foreground, no task is returned, or another package is on
        // top.
        return null;
    }

    /**
     * 重启App
     */
    public static void restartApp() {
        try {
            Context context = AppContext.getInstance().getApplication();
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null for a package without a launcher activity;
            // addFlags then throws, and the exception is logged.
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK is needed because the activity is started from an Application context
            // rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This only starts the launch activity; the running process is not ended here.
            context.startActivity(intent);
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
    }

    public static boolean canDrawOverlays(Context context) {
        boolean result;
        // From API 23 the public settings call answers; below it, op number 24 is checked through
        // isOpAllowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.canDrawOverlays(context);
        } else {
            result = isOpAllowed(context, 24);
        }

        // The brand check is AND-ed in, so it can only turn true into false; a missing provider
        // row leaves the result unchanged because isVivoFloatWindowAllowed then returns true.
        if ("vivo".equalsIgnoreCase(Build.BRAND)) {
            result &= isVivoFloatWindowAllowed(context);
        }

        return result;
    }

    /**
     * AppOp is appliable since API 19.
     * 如果低于API 19，且有悬浮窗权限，则悬浮窗默认是安全的，故直接返回true
     */
    public static boolean isOpAllowed(Context context, int op) {
        // App ops do not exist below KitKat, so the op is treated as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return true;
        boolean allow = true;
        try {
            AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOp is reached by reflection with the caller's uid from Process.myUid; unlike
            // checkOpNoThrow it can throw SecurityException, which counts as denied.
            Method methodCheckOp = AppOpsManager.class.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
            Integer result = (Integer) methodCheckOp.invoke(aom, op, Process.myUid(), context.getPackageName());
            allow = result == AppOpsManager.MODE_ALLOWED;
        } catch (SecurityException e) {
            LogFacade.warnObject(e);
            allow = false;
        } catch (Exception e) {
            // Any other failure is logged and keeps allow at true.
            LogFacade.warnObject(e);
        }
        return allow;
    }

    private static boolean isVivoFloatWindowAllowed(Context context) {
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{context.getPackageName()};
        Cursor cursor = null;
        try {
            // Asks the provider for the row whose pkgname equals this package; only the first
            // row's currentmode is read.
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int currentmode = cursor.getInt(cursor.getColumnIndex("currentmode"));
                // Only a currentmode of 0 gives true; any other value gives false.
                return currentmode == 0;
            }
        } catch (Exception e) {
            LogFacade.warnObject(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // No cursor, no rows or a query failure gives true, so this check blocks nothing when the
        // provider can't be read.
        return true;
    }
}
