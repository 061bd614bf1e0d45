/*
 * Reports whether the app is in the foreground and which of its own activities sits on top of the
 * current task. isAppForeground reads the process-wide lifecycle. getTopActivityComponent first
 * checks the importance of the app's process, and only then looks at the most recent task. It
 * returns null in these cases: the ActivityManager is missing, either query throws, the process is
 * not foreground, or the top activity belongs to another package.
 */
package com.renlaro.app.libraries.channel;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ProcessLifecycleOwner;

import java.util.List;

public class AppStateUtils {

    public static boolean isAppForeground() {
        // isAtLeast(STARTED) counts both STARTED and RESUMED as foreground, and the state covers
        // the whole process, not one activity.
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public static ComponentName getTopActivityComponent(Context context) {
        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }

        boolean isAppAtForeground = false;
        List<ActivityManager.RunningAppProcessInfo> processList;

        try {
            processList = am.getRunningAppProcesses();
        } catch (Exception e) {
            return null;
        }

        if (processList != null) {
            for (ActivityManager.RunningAppProcessInfo info : processList) {
                // Only the process whose name equals the package name is checked, and the loop
                // stops at the first match whatever its importance, so extra processes of the app
                // are never looked at.
                if (packageName.equals(info.processName)) {
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isAppAtForeground = true;
                    }
                    break;
                }
            }
        }

        ComponentName result = null;
        if (isAppAtForeground) {
            List<ActivityManager.RunningTaskInfo> runningTaskList;

            try {
                // Asking for one task returns at most the most recent task, which is the one whose
                // top activity is examined below.
                runningTaskList = am.getRunningTasks(1);
            } catch (Exception e) {
                return null;
            }

            if (runningTaskList != null && runningTaskList.size() > 0) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskList.get(0);
                if (runningTaskInfo == null || runningTaskInfo.topActivity == null) {
                    return null;
                }

                // Even with the process in the foreground, the result stays null when the top
                // activity's package differs from this app's.
                if (TextUtils.equals(packageName, runningTaskInfo.topActivity.getPackageName())) {
                    result = runningTaskInfo.topActivity;
                }
            }
        }

        return result;
    }
}
