/*
 * Runs registered startup tasks one after another; each task starts only when the previous one
 * reports success through its callback. init clears the timing map and starts runTasksFrom at
 * index 0. Each finished task records its elapsed milliseconds and then either moves to the next
 * index or ends the chain. The final outcome goes once to every registered InitFlowCallback, and
 * then the list is cleared. A task that never calls its callback leaves the chain waiting with no
 * end.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用初始化流程，按顺序执行各个初始化任务。
 */
public class AppInitializer {
    /**
     * Tasks run in the order they were added; the size is checked at each step, so a task added
     * during a run is reached if its index has not passed yet.
     */
    private final List<InitTask> tasks = new LinkedList<>();
    /**
     * Iteration works on a snapshot, so a callback added during notification misses this round and
     * is then dropped by clear.
     */
    private final List<InitFlowCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Keys are the task name plus "CostTime" and values are milliseconds as text; a task named
     * "net" that finishes after 120 ms stores "netCostTime" → "120".
     */
    private final Map<String, String> timings = new HashMap<>();

    private static class InstanceHolder {
        private static final AppInitializer INSTANCE = new AppInitializer();
    }

    public static AppInitializer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void init(final Application application) {
        timings.clear();
        runTasksFrom(application, 0, new InitFlowCallback() {
            @Override
            public void onSuccess() {
                notifySuccess();
            }

            @Override
            public void onError(int code, Throwable th) {
                notifyFailure(code, th);
            }
        });
    }

    private void runTasksFrom(final Application application,
                              final int index,
                              final InitFlowCallback callback) {

        // Reaching the end counts as success, and so does an empty task list at index 0.
        if (index >= tasks.size()) {
            callback.onSuccess();
            return;
        }

        final InitTask task = tasks.get(index);
        LogFacade.debugObject("[InitFlow][index=%s][name=%s]", index,
            task.getClass().getSimpleName());

        final long start = System.currentTimeMillis();

        task.execute(application, new InitTaskCallback() {
            @Override
            public void onSuccess() {
                // Recorded before moving on, so a task's own timing is present when the next task
                // starts.
                timings.put(String.format("%sCostTime", task.getTaskName()), String.valueOf(System.currentTimeMillis() - start));
                runTasksFrom(application, index + 1, callback);
            }

            @Override
            public void onError(int code, String message) {
                timings.put(String.format("%sCostTime", task.getTaskName()), String.valueOf(System.currentTimeMillis() - start));
                // The remaining tasks are skipped, and the message is wrapped in a
                // RuntimeException for the flow-level callback.
                callback.onError(code, new RuntimeException(message));
            }
        });
    }

    public void addTask(InitTask task) {
        tasks.add(task);
    }

    public void addCallback(InitFlowCallback callback) {
        callbacks.add(callback);
    }

    private void notifySuccess() {
        for (InitFlowCallback callback : callbacks) {
            callback.onSuccess();
        }
        // Callbacks fire only once: a later init run notifies only callbacks added after this
        // point.
        callbacks.clear();
    }

    private void notifyFailure(int code, Throwable th) {
        for (InitFlowCallback callback : callbacks) {
            callback.onError(code, th);
        }
        callbacks.clear();
    }

    /**
     * Returns the live map, which each init clears at its start.
     */
    public Map<String, String> getTimings() {
        return timings;
    }
}
