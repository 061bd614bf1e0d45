/*
 * Queries and controls this app's processes through ActivityManager's running-process list and the
 * package manager. Each lookup catches errors, logs them as warnings and falls back to -1, false,
 * null or an empty list instead of throwing. Two static caches keep the current process name and
 * the process name declared for AfuPreloadService; a found value stays for the life of the
 * process, while a null result is retried on the next call. Sibling pids can be gathered, polled
 * with waitForProcessExit and ended with killProcesses.
 */
package com.renlaro.app.libraries.channel;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alnevik.afu.core.preload.AfuPreloadService;

public class ProcessUtils {

    /**
     * Holds the current process name once found; only getCurrentProcessName assigns it and nothing
     * resets it.
     */
    private static String processNameCache = null;
    /**
     * Holds the process name the manifest gives AfuPreloadService, filled on the first successful
     * getServiceProcessName call.
     */
    private static String serviceProcessNameCache = null;

    public static int getCurrentPid(Context context) {
        // Looks for the process whose name equals the package name, Android's default name for an
        // app's main process, so the result is that process's pid rather than the caller's; -1
        // means no such process was listed or the query failed.
        int currentPid = -1;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo apps : appProcesses) {
                    if (apps != null && TextUtils.equals(apps.processName, context.getPackageName())) {
                        currentPid = apps.pid;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
        return currentPid;
    }

    /**
     * 同级进程
     */
    public static List<Integer> getSiblingProcessIds(Context context) {
        List<Integer> result = new ArrayList<>();
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : list) {
                    // Keeps a process only when it is not this process, not the one named after
                    // the package, and its pkgList contains this package; e.g. with processes app,
                    // app:push and app:preload, a call from app:push returns only the pid of
                    // app:preload.
                    if (processInfo != null && processInfo.pid != Process.myPid() && !TextUtils.equals(processInfo.processName, context.getPackageName())) {
                        if (processInfo.pkgList != null && Arrays.asList(processInfo.pkgList).contains(context.getPackageName())) {
                            result.add(processInfo.pid);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
        return result;
    }

    /**
     * 等待某个进程消亡
     */
    public static void waitForProcessExit(Context context, int pid) {
        // Polls every 200 ms and blocks the caller until the pid leaves the running list; an
        // interrupt is logged and the loop keeps waiting, while a failed query counts as not
        // running and so ends the wait.
        while (isProcessRunning(context, pid)) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                AfuLogger.logError(e);
            }
        }
    }

    public static boolean isAnyProcessRunning(Context context, List<Integer> pidList) {
        // A null or empty list returns false without querying the system.
        if (pidList != null && !pidList.isEmpty()) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo apps : appProcesses) {
                        if (apps != null && pidList.contains(apps.pid)) {
                            return true;
                        }
                    }
                }
            } catch (Throwable e) {
                AfuLogger.logWarning(e);
            }
            return false;
        }
        return false;
    }

    public static boolean isProcessNameRunning(Context context, String processName) {
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo apps : appProcesses) {
                    if (apps != null && TextUtils.equals(apps.processName, processName)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
        return false;
    }

    public static boolean isProcessRunning(Context context, int pid) {
        // Negative pids, such as the -1 from getCurrentPid, return false at once, so waiting on
        // that result ends immediately.
        if (pid < 0) {
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo apps : appProcesses) {
                    if (apps != null && pid == apps.pid) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
        return false;
    }

    /**
     * 查询指定的Service的ProcessName
     */
    public static String getServiceProcessName(Context context) {
        // The component is built from AfuPreloadService, so this reports the process that the
        // manifest gives that service; if the lookup fails, null is returned and the lookup is
        // tried again on the next call.
        if (serviceProcessNameCache == null) {
            try {
                PackageManager manager = context.getPackageManager();
                ComponentName service = new ComponentName(context, AfuPreloadService.class);
                ServiceInfo serviceInfo = manager.getServiceInfo(service, 0);
                if (serviceInfo != null) {
                    serviceProcessNameCache = serviceInfo.processName;
                }
            } catch (Exception e) {
                AfuLogger.logWarning(e);
            }
        }
        return serviceProcessNameCache;
    }

    /**
     * 当前进程是否是Service进程
     */
    public static boolean isServiceProcess(Context context) {
        // TextUtils.equals treats two nulls as equal, so if both name lookups fail this returns
        // true.
        return TextUtils.equals(getCurrentProcessName(context), getServiceProcessName(context));
    }

    /**
     * 当前的进程名
     */
    public static String getCurrentProcessName(Context context) {
        // Matches Process.myPid against the running list, so the name is the caller's own process;
        // the first match is cached and later calls skip the system query.
        if (processNameCache == null) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // query running processes
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo proc : appProcesses) {
                        if (proc != null && Process.myPid() == proc.pid) {
                            processNameCache = proc.processName;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                AfuLogger.logWarning(e);
            }
        }
        return processNameCache;
    }

    public static void killProcesses(Context context, List<Integer> pidList) {
        // Calls Process.killProcess for each pid and returns without waiting for them to end;
        // isAnyProcessRunning or waitForProcessExit can confirm they are gone.
        if (pidList != null && !pidList.isEmpty()) {
            for (Integer pid : pidList) {
                Process.killProcess(pid);
            }
        }
    }
}
