/*
 * Works out which of five known app processes the current one is, by matching its pid against the
 * ActivityManager's running-process list, and caches the result as a type code. getInstance runs
 * this detection once, so AppContextHolder must already hold a Context. Without one, the
 * getSystemService call on null throws NullPointerException. The is* checks and getProcessName
 * read the cached type, while the pid lookups scan the running processes again each time.
 */
package com.renlaro.app.libraries.channel;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * 提供应用当前进程相关信息，包括是否是主进程，进程名称
 */
public class ProcessManager {

    public static final String TAG = "ProcessManager";

    /**
     * The five process names. detectProcessType and getProcessName map each one to exactly one
     * type code below.
     */
    private static final String MAIN_PROCESS_NAME = "com.cloudgragongame.app";
    private static final String CORE_PROCESS_NAME = "com.cloudgragongame.app:core";
    private static final String CHANNEL_PROCESS_NAME = "com.cloudgragongame.app:channel";
    private static final String PRELOAD_PROCESS_NAME = "com.cloudgragongame.app:afu_preload";
    private static final String VERIFY_PROCESS_NAME = "com.cloudgragongame.app:verify";

    private static final int PROCESS_TYPE_MAIN = 1;
    private static final int PROCESS_TYPE_CORE = 2;
    private static final int PROCESS_TYPE_CHANNEL = 3;
    private static final int PROCESS_TYPE_PRELOAD = 4;
    private static final int PROCESS_TYPE_VERIFY = 5;
    private static final int PROCESS_TYPE_UNKNOWN = -1;

    private static volatile ProcessManager instance = null;

    /**
     * Stays unknown (-1) if detection found no matching entry. Nothing in this class sets it again
     * after getInstance.
     */
    private int processType = PROCESS_TYPE_UNKNOWN;
    /**
     * Empty until getProcessName fills it. For an unknown type it stays empty, and the mapping is
     * re-run on every call.
     */
    private String processName = "";

    private ProcessManager() {
    }

    public static ProcessManager getInstance() {
        if (instance == null) {
            synchronized (ProcessManager.class) {
                if (instance == null) {
                    // Detection finishes on a local variable before the volatile field is
                    // assigned, so another thread never sees an instance whose type is still
                    // undetected.
                    ProcessManager manager = new ProcessManager();
                    manager.initProcessType();
                    instance = manager;
                }
            }
        }

        return instance;
    }

    /**
     * 判断当前顶部的activity是否属于app。
     *
     * @return true如果topaActivity在app内
     */
    public static boolean isTopActivityInApp() {
        try {
            Context context = AppContextHolder.getInstance().getContext();
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first running task is requested. The app counts as on top when that task's
            // base activity belongs to this package.
            List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
            if (taskInfos != null && taskInfos.size() > 0) {
                String packageName = context.getPackageName();
                if (taskInfos.get(0).baseActivity.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            ImLog.warn("IM_SDK", e);
        } catch (OutOfMemoryError e) {
            ImLog.warn("IM_SDK", e);
        }

        return false;
    }

    public boolean isMainProcess() {
        return processType == PROCESS_TYPE_MAIN;
    }

    public boolean isCoreProcess() {
        return processType == PROCESS_TYPE_CORE;
    }

    public boolean isVerifyProcess() {
        return processType == PROCESS_TYPE_VERIFY;
    }

    public boolean isChannelProcess() {
        return processType == PROCESS_TYPE_CHANNEL;
    }

    public boolean isPreloadProcess() {
        return processType == PROCESS_TYPE_PRELOAD;
    }

    private int initProcessType() {
        // Detection runs only while the type is unknown. A known type is returned from the cache.
        if (processType == PROCESS_TYPE_UNKNOWN) {
            processType = detectProcessType();
        }

        return processType;
    }

    public String getProcessName() {
        // Caches the name on first use. For example, type 2 fills in the core name, and later
        // calls return it without re-checking.
        if (TextUtils.isEmpty(processName)) {
            if (isMainProcess()) {
                processName = MAIN_PROCESS_NAME;
            } else if (isCoreProcess()) {
                processName = CORE_PROCESS_NAME;
            } else if (isChannelProcess()) {
                processName = CHANNEL_PROCESS_NAME;
            }else if (isPreloadProcess()){
                processName = PRELOAD_PROCESS_NAME;
            } else if (isVerifyProcess()) {
                processName = VERIFY_PROCESS_NAME;
            }
        }

        return processName;
    }

    public int detectProcessType() {
        ActivityManager manager = (ActivityManager)AppContextHolder.getInstance().getContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> process_infos = manager.getRunningAppProcesses();

        if (process_infos == null) {
            ImLog.error("IM_SDK", "process_infos_null```");
        } else {
            // A name match alone is not enough. The entry's pid must equal this process's pid,
            // because the list also holds the app's other processes. The loop returns on the first
            // entry that matches both, and a null list or no match gives unknown.
            for (ActivityManager.RunningAppProcessInfo appProcess : process_infos) {
                if (appProcess.processName.equals(MAIN_PROCESS_NAME)) {
                    if (appProcess.pid == android.os.Process.myPid()) {
                        return PROCESS_TYPE_MAIN;
                    }
                } else if (appProcess.processName.equals(CORE_PROCESS_NAME)) {
                    if (appProcess.pid == android.os.Process.myPid()) {
                        return PROCESS_TYPE_CORE;
                    }
                } else if (appProcess.processName.equals(CHANNEL_PROCESS_NAME)) {
                    if (appProcess.pid == android.os.Process.myPid()) {
                        return PROCESS_TYPE_CHANNEL;
                    }
                } else if (appProcess.processName.equals(PRELOAD_PROCESS_NAME)){
                    if (appProcess.pid == android.os.Process.myPid()){
                        return PROCESS_TYPE_PRELOAD;
                    }
                } else if (appProcess.processName.equals(VERIFY_PROCESS_NAME)) {
                    if (appProcess.pid == android.os.Process.myPid()) {
                        return PROCESS_TYPE_VERIFY;
                    }
                }
            }
        }

        return PROCESS_TYPE_UNKNOWN;
    }

    public int getCoreProcessPid() {
        ActivityManager manager = (ActivityManager)AppContextHolder.getInstance().getContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> process_infos = manager.getRunningAppProcesses();

        if (process_infos == null) {
            ImLog.error("IM_SDK", "process_infos_null```");
        } else {
            for (ActivityManager.RunningAppProcessInfo appProcess : process_infos) {
                // Returns the pid of the first entry with the core name, or -1 when the list is
                // null or has no such entry.
                if (appProcess.processName.equals(CORE_PROCESS_NAME)) {
                    return appProcess.pid;
                }
            }
        }

        return -1;
    }

    public int getMainProcessPid() {
        // In the main process its own pid is returned without scanning. Otherwise the scan works
        // like getCoreProcessPid but looks for the main name.
        if (isMainProcess()) {
            return android.os.Process.myPid();
        } else {
            ActivityManager manager = (ActivityManager)AppContextHolder.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> process_infos = manager.getRunningAppProcesses();

            if (process_infos == null) {
                ImLog.error("IM_SDK", "process_infos_null```");
            } else {
                for (ActivityManager.RunningAppProcessInfo appProcess : process_infos) {
                    if (appProcess.processName.equals(MAIN_PROCESS_NAME)) {
                        return appProcess.pid;
                    }
                }
            }

            return -1;
        }
    }

}
