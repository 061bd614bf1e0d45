/*
 * Finds the app's foreground activity in two ways. ActivityManager queries (process importance and
 * the running task list) give the top component or its class name. Reflection over the framework's
 * ActivityThread record map then turns such a name, or a paused flag, into the live Activity
 * instance. getCurrentActivity and getTopTaskActivity first get the top class name from
 * getTopActivityClassName, then scan the mActivities records for one whose intent component
 * matches. getActivityByClassName instead compares each record's activity class name, and
 * findResumedActivity takes the first record not marked paused. Methods with a try block log
 * failures through LogFacade and return null.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定位跟踪Activity
 */
public class ActivityTracker {

    /**
     * 应用是否在前台
     */
    public static boolean isAppForeground(Context context) {
        // The app counts as foreground only when getTopComponent finds one of its own activities
        // on top of the top task, so a foreground process whose top task shows another package
        // still yields false.
        ComponentName topComponent = ActivityTracker.getTopComponent(context);
        return topComponent != null;
    }

    /**
     * 获取栈顶的Activity 或  {@code null}
     */
    public static ComponentName getTopComponent(Context context) {
        String pkg = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Step one finds the process whose name equals the package name exactly; processes with
        // other names, such as secondary processes, never match, and the loop stops at the first
        // match.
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
        // Step two runs only when step one saw IMPORTANCE_FOREGROUND; getRunningTasks(1) asks for
        // at most the most recent task, and its top activity is returned only if it belongs to
        // this package.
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
        // Null covers no process list, no matching process, a non-foreground importance, no task,
        // or another package's activity on top.
        return null;
    }

    /**
     * 获取前台的OPEN状态的Activity
     */
    public static Activity getCurrentActivity() {
        // getTopActivityClassName returns an empty string when it fails, so empty and null both
        // mean no top class was found.
        String activityName = ActivityTracker.getTopActivityClassName(AppContext.getInstance().getApplication());
        if (activityName == null || activityName.length() == 0) {
            return null;
        }
        // The framework's activity record map read by getActivityRecords; null when the thread or
        // the field can't be reached.
        Map activities = getActivityRecords();
        if (activities == null) {
            return null;
        }
        Activity rt = null;
        // Each record's intent component class name is compared with the top class name and the
        // first match wins, so with two instances of the same class the map's iteration order
        // decides.
        for (Object activityRecord : activities.values()) {
            /* ActivityRecord::intent */
            Intent intent = ReflectUtils.getFieldValueByNames(activityRecord, "intent");
            if (intent != null && activityName.equals(intent.getComponent().getClassName())) {
                /* ActivityRecord::activity */
                rt = ReflectUtils.getFieldValueByNames(activityRecord, "activity");
                break;
            }
        }
        return rt;
    }

    /**
     * Reads the mActivities map of the process's current ActivityThread through ReflectUtils;
     * returns null when the static currentActivityThread call gives null, otherwise whatever the
     * field lookup yields.
     */
    public static Map getActivityRecords() {
        Object currentActivityThread = ReflectUtils.invokeStaticByName("android.app.ActivityThread",
                "currentActivityThread");
        if (currentActivityThread == null) {
            return null;
        }
        return ReflectUtils.getFieldValueByNames(currentActivityThread, "mActivities");
    }

    /**
     * Scans the same record map with plain reflection and returns the activity of the first record
     * whose paused field is false; if several are unpaused, iteration order picks one.
     */
    public static Activity findResumedActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            // invoke receives null as the target because currentActivityThread is a static method.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);


            // getDeclaredField plus setAccessible are needed to read a non-public field; it is
            // looked up on the ActivityThread class itself.
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                // The paused field is looked up on each record's runtime class, so a record class
                // without it throws and the whole call returns null.
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return null;
    }

    /**
     * 根据类名获取Activity示例
     */
    public static Activity getActivityByClassName(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // Unlike getActivityRecords, this reaches the activity thread through the
            // Application's mLoadedApk field and then its mActivityThread field, each found by
            // ReflectUtils.findField.
            Application app = AppContext.getInstance().getApplication();
            Field loadApkField = ReflectUtils.findField(Application.class, "mLoadedApk");
            Object loadedApkObj = loadApkField.get(app);

            Field activityThreadField = ReflectUtils.findField(loadedApkObj.getClass(), "mActivityThread");
            Object currentActivityThreadObj = activityThreadField.get(loadedApkObj);

            Field mActivities = ReflectUtils.findField(currentActivityThreadObj.getClass(), "mActivities");
            Object mActivitiesObj = mActivities.get(currentActivityThreadObj);

            // The map type is checked by class name first. ArrayMap and HashMap are searched the
            // same way: each record's activity field is compared by exact runtime class name, so a
            // subclass does not match its parent's name.
            if ("android.util.ArrayMap".equals(mActivitiesObj.getClass().getName())) {
                Map mActivitiesFromArrayMap = (Map) mActivitiesObj;

                // An empty map returns null at once instead of falling through to the HashMap
                // check.
                if (mActivitiesFromArrayMap.values().size() == 0) {
                    return null;
                }

                Object[] mraObjects = mActivitiesFromArrayMap.values().toArray();
                for (Object obj : mraObjects) {
                    Field activityField = ReflectUtils.findField(obj.getClass(), "activity");
                    Object activityObj = activityField.get(obj);
                    if (activityObj instanceof Activity) {//判断是否是 和 HashMap 一样的 ActivityClientRecord
                        Activity activity = (Activity) activityObj;
                        if (className.equals(activity.getClass().getName())) {
                            return activity;
                        }
                    }
                }
            }

            // An ArrayMap is not a HashMap, so at most one of the two branches searches a given
            // map.
            if (mActivitiesObj instanceof HashMap) {
                HashMap mActivitiesFromHashMap = (HashMap) mActivitiesObj;

                if (mActivitiesFromHashMap.values().size() == 0) {
                    return null;
                }

                Object[] mraObjects = mActivitiesFromHashMap.values().toArray();
                for (Object obj : mraObjects) {
                    Field activityField = ReflectUtils.findField(obj.getClass(), "activity");
                    Object activityObj = activityField.get(obj);
                    if (activityObj instanceof Activity) {//判断是否是 和 HashMap 一样的 ActivityClientRecord
                        Activity activity = (Activity) activityObj;
                        if (className.equals(activity.getClass().getName())) {
                            return activity;
                        }
                    }
                }
            }
            // Reached when the map is of neither type or no activity's class name matches.
            return null;
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return null;
    }

    /**
     * Same lookup as getCurrentActivity, but it takes the Context used for the task query, calls
     * currentActivityThread directly instead of going through getActivityRecords, and wraps
     * everything in a try so any exception is logged and gives null.
     */
    public static Activity getTopTaskActivity(Context context) {
        try {
            String activityName = ActivityTracker.getTopActivityClassName(context);
            if (activityName == null || activityName.length() == 0) {
                return null;
            }
            Object currentActivityThread = ReflectUtils
                    .invokeStaticByName("android.app.ActivityThread", "currentActivityThread");

            if (currentActivityThread == null) {
                return null;
            }

            Map activities = ReflectUtils.getFieldValueByNames(currentActivityThread, "mActivities");

            if (activities == null) {
                return null;
            }

            Activity rt = null;
            for (Object activityRecord : activities.values()) {
                /* ActivityRecord::intent */
                Intent intent = ReflectUtils.getFieldValueByNames(activityRecord, "intent");
                if (intent != null && activityName.equals(intent.getComponent().getClassName())) {
                    /* ActivityRecord::activity */
                    rt = ReflectUtils.getFieldValueByNames(activityRecord, "activity");
                    break;
                }
            }
            return rt;
        } catch (Exception e) {
            LogFacade.warnObject(e);
            return null;
        }
    }

    /**
     * Returns the class name of the most recent task's top activity, which may belong to another
     * app, since unlike getTopComponent no package check is made. Any Throwable, including get(0)
     * on an empty list, is logged and leaves the empty string.
     */
    private static String getTopActivityClassName(Context context) {
        String topActivityName = "";
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                    .getRunningTasks(1);
            if (null != runningTaskInfos) {
                topActivityName = runningTaskInfos.get(0).topActivity.getClassName();
            }
        } catch (Throwable e) {
            LogFacade.warnObject(e);
        }

        return topActivityName;
    }
}
