/*
 * Works out which of the app's named processes the current process is by finding a running-process
 * entry whose name matches a known name and whose pid equals this process's pid. The answer is
 * computed once, when the lazily built singleton is created, and the is* checks and getProcessName
 * read that cached type. getProcessId returns this process's pid in the main process and otherwise
 * looks up the main process's pid in the running list. isAppInForeground is a separate static
 * check on the top task.
 */
package com.renlaro.app.libraries.base.ipc;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.LogFacade;

import java.util.List;

/**
 * 判断当前进程角色
 */
public class ProcessRole {

    /**
     * TYPE_UNKNOWN (-1) is what detection yields when no running entry matches both name and pid.
     */
    private static final int TYPE_MAIN = 1;
    private static final int TYPE_SECONDARY = 2;
    private static final int TYPE_CHANNEL = 3;
    private static final int TYPE_PRELOAD = 4;
    private static final int TYPE_UNKNOWN = -1;

    private static final String MAIN_PROCESS_NAME = "com.renlaro.app";
    private static final String CHANNEL_PROCESS_NAME = "com.renlaro.app:channel";
    private static final String PRELOAD_PROCESS_NAME = "com.renlaro.app:afu_preload";

    /**
     * Set once by initProcessType; if detection found nothing it stays TYPE_UNKNOWN and
     * isMainProcess, isChannelProcess and isPreloadProcess all return false.
     */
    private int processType = TYPE_UNKNOWN;

    /**
     * Empty until getProcessName fills it; for an unknown type it stays empty, so the lookup
     * repeats on every call and still returns "".
     */
    private String processName = "";

    private static volatile ProcessRole INSTANCE;

    private ProcessRole() {

    }

    /**
     * Double-checked locking: INSTANCE is volatile and is assigned only after initProcessType has
     * run, so no thread sees a role whose type is not yet detected. AppContext must already hold a
     * context, because detection runs inside this first call.
     */
    public static ProcessRole getInstance() {
        if (INSTANCE == null) {
            synchronized (ProcessRole.class) {
                if (INSTANCE == null) {
                    ProcessRole role = new ProcessRole();
                    role.initProcessType();
                    INSTANCE = role;
                }
            }
        }
        return INSTANCE;
    }


    public int getProcessId() {
        if (isMainProcess()) {
            return android.os.Process.myPid();
        } else {
            // Outside the main process the running-process list is scanned for the main process
            // name; the result is -1 when the list is null or the main process is not running.
            List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager)
                    AppContext.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (processInfos == null) {
                LogFacade.errorObject("process_infos_null```");
            } else {
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    if (MAIN_PROCESS_NAME.equals(processInfo.processName)) {
                        return processInfo.pid;
                    }
                }
            }
            return -1;
        }
    }


    public boolean isMainProcess() {
        return processType == TYPE_MAIN;
    }

    public boolean isChannelProcess() {
        return processType == TYPE_CHANNEL;
    }

    public boolean isPreloadProcess() {
        return processType == TYPE_PRELOAD;
    }

    /**
     * Detects only while the type is still unknown; since getInstance calls this once, detection
     * normally runs once per process.
     */
    private int initProcessType() {
        if (processType == TYPE_UNKNOWN) {
            processType = detectProcessType();
        }
        return processType;
    }


    /**
     * Memoized from the cached type, e.g. in the channel process the first call stores and returns
     * "com.renlaro.app:channel".
     */
    public String getProcessName() {
        if (TextUtils.isEmpty(processName)) {
            if (isMainProcess()) {
                processName = MAIN_PROCESS_NAME;
            } else if (isChannelProcess()) {
                processName = CHANNEL_PROCESS_NAME;
            } else if (isPreloadProcess()) {
                processName = PRELOAD_PROCESS_NAME;
            }
        }
        return processName;
    }

    /**
     * 获取当前的进程类型。
     */
    public int detectProcessType() {
        // The list covers every process of the app, so a name match alone is not enough; the pid
        // must also equal myPid. Being public, calling this again queries afresh without touching
        // the cached processType.
        List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager)
                AppContext.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processInfos == null) {
            LogFacade.errorObject("process_infos_null```");
        } else {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (MAIN_PROCESS_NAME.equals(processInfo.processName)) {
                    if (processInfo.pid == android.os.Process.myPid()) {
                        return TYPE_MAIN;
                    }
                } else if (CHANNEL_PROCESS_NAME.equals(processInfo.processName)) {
                    if (processInfo.pid == android.os.Process.myPid()) {
                        return TYPE_CHANNEL;
                    }
                } else if (PRELOAD_PROCESS_NAME.equals(processInfo.processName)) {
                    if (processInfo.pid == android.os.Process.myPid()) {
                        return TYPE_PRELOAD;
                    }
                }
            }
        }
        // Reached when the list is null or no entry matches both name and pid.
        return TYPE_UNKNOWN;
    }

    /**
     * Asks only for the single top task and compares the package of its base activity with this
     * app's package; any Exception or OutOfMemoryError along the way is logged and the result
     * stays false.
     */
    public static boolean isAppInForeground() {
        boolean isAppOnForeground = false;
        try {
            Context applicationContext = AppContext.getInstance().getContext();
            ActivityManager am = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                String currentPackageName = applicationContext.getPackageName();
                String topActivityPackageName = tasks.get(0).baseActivity.getPackageName();
                if (topActivityPackageName.equals(currentPackageName)) {
                    isAppOnForeground = true;
                }
            }

        } catch (Exception e) {
            LogFacade.warnObject(e);
        } catch (OutOfMemoryError e) {
            LogFacade.warnObject(e);
        }
        return isAppOnForeground;
    }
}
