/*
 * Tracks activity lifecycle callbacks to tell when the app enters the foreground or the
 * background, and keeps a caller-set pull-up root until every tracked activity is destroyed. Each
 * activity is identified by a string key from activityKey. Created keys go into a list and started
 * keys into a stack. The first start on an empty stack notifies every registered
 * ForegroundListener of foreground, and a stop that empties the stack notifies background.
 * Callbacks arrive only after the instance is registered with the Application, and listeners run
 * on the thread that delivers those callbacks.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;
import java.util.WeakHashMap;

public class ActivityStatusManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityStatusManager instance = null;


    /**
     * Full class names, as returned by getClass().getName(), are kept off the started stack only.
     * They are still recorded as created, so they still delay the pull-up root reset.
     */
    private final HashSet<String> ignoredClasses = new HashSet<>(); // 不计入统计的Activity

    private final List<String> createdActivities = new ArrayList<>();

    private final Stack<String> startedActivities = new Stack<>();

    /**
     * Set from outside through setPullUpRoot, and cleared to null once the created list becomes
     * empty.
     */
    private String pullUpRoot;

    /**
     * Listeners are held weakly, so a listener that nothing else references is dropped even
     * without removeListener. Callers must keep their own reference. The value is always null and
     * only the key set is used.
     */
    private final WeakHashMap<ForegroundListener, Void> listeners = new WeakHashMap<>();

    public static ActivityStatusManager getInstance() {
        if (instance == null) {
            synchronized (ActivityStatusManager.class) {
                if (instance == null) {
                    instance = new ActivityStatusManager();
                }
            }
        }

        return instance;
    }

    private ActivityStatusManager() {

    }

    public String getPullUpRoot() {
        return pullUpRoot;
    }

    public void addIgnoredClass(String className) {
        if (!TextUtils.isEmpty(className)) {
            ignoredClasses.add(className);
        }
    }

    public void addListener(ForegroundListener listener) {
        if (listener == null) {
            return;
        }
        listeners.put(listener, null);
    }

    public void removeListener(ForegroundListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        recordActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        handleActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        handleActivityStopped(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        handleActivityDestroyed(activity);
    }


    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void setPullUpRoot(String root) {
        ImLog.debug("IM_SDK", "ActivityStatusManager onNewPullUpFrom root=" + root);
        pullUpRoot = root;
    }

    private void recordActivityCreated(Activity activity) {
        if (activity == null) {
            return;
        }

        // Example: an instance of class a.FooActivity with hashCode 42 gets the key
        // "a.FooActivity42". Repeated create callbacks for the same instance add nothing.
        String key = activityKey(activity);
        if (createdActivities.contains(key)) {
            return;
        }

        ImLog.debug("IM_SDK", "ActivityStatusManager onActivityCreate " + key);
        createdActivities.add(key);
    }

    private void handleActivityStarted(Activity activity) {
        if (activity == null) {
           return;
        }

        if (ignoredClasses.contains(activity.getClass().getName())) {
            return;
        }

        String key = activityKey(activity);
        // A second start of an already started instance is ignored, so the stack holds each key at
        // most once and its size counts distinct started activities.
        if (startedActivities.contains(key)) {
            return;
        }

        ImLog.debug("IM_SDK", "ActivityStatusManager onActivityStart " + key);
        startedActivities.push(key);

        // Only the change from 0 to 1 counts as entering the foreground. For example, starting B
        // while A is still started makes the size 2 and notifies no one.
        if (startedActivities.size() == 1) {
            // into foreground;
            notifyForeground();
        }
    }

    private void handleActivityStopped(Activity activity) {
        if (activity == null) {
            return;
        }

        String key = activityKey(activity);
        ImLog.debug("IM_SDK", "ActivityStatusManager onActivityStop " + key);

        // Stops do not have to come in reverse start order, because remove takes the key out
        // wherever it sits, not just from the top.
        startedActivities.remove(key);

        if (startedActivities.isEmpty()) {
            // onBackground
            notifyBackground();
        }
    }

    private void handleActivityDestroyed(Activity activity) {
        if (activity == null) {
            return;
        }

        String key = activityKey(activity);

        createdActivities.remove(key);

        // Once the last created activity is destroyed, the pull-up root is forgotten. A later
        // launch sees null until setPullUpRoot is called again.
        if (createdActivities.isEmpty()) {
            pullUpRoot = null;
        }

        ImLog.debug("IM_SDK", "ActivityStatusManager onActivityDestroy " + key + " root=" + pullUpRoot);
    }

    public boolean isAppForeground() {
        // In the main process the answer comes from this instance's own started stack. Every other
        // process defers to AppStateUtils.
        if (ProcessManager.getInstance().isMainProcess()) {
            return startedActivities.size() > 0;
        } else {
            return AppStateUtils.isAppForeground();
        }
    }

    @NonNull
    private static String activityKey(@NonNull Object activity) {
        return activity.getClass().getName() + activity.hashCode();
    }

    private void notifyForeground() {
        ImLog.info("IM_SDK", "ActivityStatusManager app into foreground!");
        // Iterates over a snapshot of the listeners, so a callback may add or remove listeners
        // without causing a ConcurrentModificationException on the weak map.
        HashSet<ForegroundListener> set = new HashSet<>(listeners.keySet());
        for (ForegroundListener listener : set) {
            if (listener != null) {
                listener.onForeground();
            }
        }
    }


    private void notifyBackground() {
        ImLog.info("IM_SDK", "ActivityStatusManager app into background!");
        HashSet<ForegroundListener> set = new HashSet<>(listeners.keySet());
        for (ForegroundListener listener : set) {
            if (listener != null) {
                listener.onBackground();
            }
        }
    }

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }


}
