/*
 * Tracks which of the process's activities are created and started, fed by Android lifecycle
 * callbacks once the instance is registered with the Application, and tells listeners when the app
 * moves between foreground and background. Each activity is keyed by its class name plus hash
 * code, so two instances of one class count separately. The started stack drives the events: its
 * first push fires onAppIntoForeground and its emptying fires onAppIntoBackground. The created
 * list only decides when the root name is cleared.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renlaro.app.libraries.base.ipc.ProcessRole;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;
import java.util.WeakHashMap;

public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    private static AppForegroundMonitor instance;
    /**
     * Exact class names whose activities never enter the started stack, so they cannot bring the
     * app into the foreground.
     */
    private final HashSet<String> ignoredClassNames = new HashSet<>();
    private final List<String> createdActivities = new ArrayList<>();
    /**
     * Stack 中包含的都是当前 App 内正在显示给用户的 Activity
     */
    private final Stack<String> startedActivities = new Stack<>();

    /**
     * Weak keys: a listener is dropped once nothing else holds it, so callers must keep their own
     * reference; the Void values carry nothing.
     */
    private final WeakHashMap<AppStateListener, Void> listeners = new WeakHashMap<>();

    /**
     * 应用根容器
     */
    private String currentRoot;

    public static AppForegroundMonitor getInstance() {
        if (instance == null) {
            synchronized (AppForegroundMonitor.class) {
                if (instance == null) {
                    instance = new AppForegroundMonitor();
                }
            }
        }
        return instance;
    }

    private AppForegroundMonitor() {

    }

    public String getRoot() {
        return currentRoot;
    }

    public void addIgnoredClass(String className) {
        if (!TextUtils.isEmpty(className)) {
            ignoredClassNames.add(className);
        }
    }

    public void addListener(AppStateListener listener) {
        if (listener == null) {
            return;
        }

        listeners.put(listener, null);
    }

    public void removeListener(AppStateListener listener) {
        if (listener == null) {
            return;
        }

        listeners.remove(listener);
    }

    public void setRoot(String name) {
        LogFacade.debugObject("ActivityStatusManager onNewPullUpFrom root=" + name);
        currentRoot = name;
    }

    private void recordCreated(Activity activity) {
        if (activity == null) {
            return;
        }

        String name = identityOf(activity);
        // A second create for the same instance is ignored, so each identity appears in the list
        // at most once.
        if (createdActivities.contains(name)) {
            return;
        }

        LogFacade.debugObject("ActivityStatusManager onActivityCreate " + name);
        createdActivities.add(name);
    }

    private void recordStarted(Activity activity) {
        if (activity == null) {
            return;
        }

        // Matched by exact class name, so subclasses of an ignored class are still tracked.
        if (ignoredClassNames.contains(activity.getClass().getName())) {
            return;
        }

        String name = identityOf(activity);
        // Without this guard a repeated start would push a duplicate, and one stop would remove
        // only one copy, leaving the app counted as foreground.
        if (startedActivities.contains(name)) {
            return;
        }

        LogFacade.debugObject("ActivityStatusManager onActivityStart " + name);
        startedActivities.push(name);
        // Example: A starts, size 1, foreground fires; B starts, size 2, no event; A stops, size
        // 1; B stops, stack empty, background fires.
        if (startedActivities.size() == 1) {
            notifyForeground();
        }
    }

    private void recordStopped(Activity activity) {
        if (activity == null) {
            return;
        }

        String name = identityOf(activity);
        LogFacade.debugObject("ActivityStatusManager onActivityStop " + name);
        // Ignored activities are not filtered here; stopping one while nothing is started still
        // reaches the empty check below and fires notifyBackground.
        startedActivities.remove(name);
        if (startedActivities.isEmpty()) {
            notifyBackground();
        }
    }

    private void recordDestroyed(Activity activity) {
        if (activity == null) {
            return;
        }

        String name = identityOf(activity);
        createdActivities.remove(name);
        // The root name lives until the last created activity is destroyed.
        if (createdActivities.isEmpty()) {
            currentRoot = null;
        }

        LogFacade.debugObject("ActivityStatusManager onActivityDestroy "
                + name
                + " root=" + currentRoot);
    }

    /**
     * 检测当前 App 是否在前台。
     *
     * @return Foreground 返回 true, Background 返回 false
     */
    public boolean isAppForeground() {
        // Only the main process answers from its own stack; other processes ask ActivityTracker,
        // passing the application held in AppContext.
        if (ProcessRole.getInstance().isMainProcess()) {
            return startedActivities.size() > 0;
        }
        return ActivityTracker.isAppForeground(AppContext.getInstance().getApplication());
    }

    @NonNull
    private static String identityOf(@NonNull Object object) {
        // For example a class named MainActivity whose instance hashes to 12345 gives
        // MainActivity12345.
        return object.getClass().getName() + object.hashCode();
    }

    private void notifyForeground() {
        LogFacade.infoObject("ActivityStatusManager app into foreground!");

        // Iterates a copy of the keys so a listener may add or remove listeners from inside its
        // callback without disturbing this loop.
        HashSet<AppStateListener> keys = new HashSet<>(listeners.keySet());
        for (AppStateListener listener : keys) {
            if (listener != null) {
                listener.onAppIntoForeground();
            }
        }
    }

    private void notifyBackground() {
        LogFacade.infoObject("ActivityStatusManager app into background!");

        // Same copy-then-notify pattern as notifyForeground.
        HashSet<AppStateListener> keys = new HashSet<>(listeners.keySet());
        for (AppStateListener listener : keys) {
            if (listener != null) {
                listener.onAppIntoBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        recordCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        recordStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        recordStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        recordDestroyed(activity);
    }

    public interface AppStateListener {
        void onAppIntoForeground();

        void onAppIntoBackground();
    }
}
