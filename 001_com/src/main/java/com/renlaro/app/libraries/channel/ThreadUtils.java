/*
 * Static helpers that send work to three backends. Background tasks go to the shared pool from
 * ThreadPools. Delayed tasks go to a two-thread scheduler and are kept in sScheduled by their
 * Runnable so they can be cancelled. Main-thread work is posted through a Handler on the main
 * looper. Each backend is created on first use by a synchronized ensure method. shutdown stops the
 * pool and the scheduler and clears both fields, but leaves the main handler in place.
 */
package com.renlaro.app.libraries.channel;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    private static ExecutorService sExecutor;
    private static ScheduledThreadPoolExecutor sScheduler;
    private static Handler sMainHandler;
    private static final Map<Runnable, ScheduledFuture<?>> sScheduled = new ConcurrentHashMap<>();

    public static void execute(Runnable runnable) {
        ensureExecutor();
        sExecutor.submit(runnable);
    }


    public static <T> Future<T> submit(Callable<T> task) {
        ensureExecutor();
        return sExecutor.submit(task);
    }

    public static <T> FutureTask<T> submitTask(Runnable task) {
        ensureExecutor();
        // The cast holds because ThreadPoolExecutor's submit wraps tasks in a FutureTask. For a
        // Runnable, get() yields null.
        return (FutureTask<T>) sExecutor.submit(task);
    }

    public static ScheduledFuture<?> schedule(long delayMillis, final Runnable task) {
        ensureScheduler();
        // The wrapper removes the map entry before running the task, so once it has started
        // removeScheduled returns false.
        ScheduledFuture<?> future = sScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                sScheduled.remove(task);
                task.run();
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
        // The task instance is the key: scheduling the same Runnable twice replaces the entry, and
        // only the newer run can then be cancelled here.
        sScheduled.put(task, future);
        return future;
    }

    public static void postDelayed(long delayMillis, Runnable runnable) {
        ensureMainHandler();
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void post(Runnable runnable) {
        ensureMainHandler();
        sMainHandler.post(runnable);
    }

    /**
     * Removal needs the same object that was passed to schedule; its pending run is cancelled.
     */
    public static boolean removeScheduled(Runnable task) {
        ensureScheduler();
        ScheduledFuture<?> future = sScheduled.remove(task);
        // cancel(false) does not interrupt a run in progress. It returns false when the run has
        // already finished or been cancelled.
        return future != null && future.cancel(false);
    }

    public static void removeCallbacks(Runnable runnable) {
        ensureMainHandler();
        // This removes only main-thread posts, never tasks on the scheduler.
        sMainHandler.removeCallbacks(runnable);
    }

    /**
     * The three ensure methods all lock the ThreadUtils class, so each backend is created at most
     * once even under concurrent first use.
     */
    private static synchronized void ensureMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    private static synchronized void ensureExecutor() {
        if (sExecutor == null) {
            sExecutor = ThreadPools.getPool();
        }
    }

    private static synchronized void ensureScheduler() {
        if (sScheduler == null) {
            sScheduler = new ScheduledThreadPoolExecutor(2);
        }
    }

    public static void shutdown() {
        if (sExecutor != null) {
            sExecutor.shutdown();
            sExecutor = null;
        }
        if (sScheduler != null) {
            sScheduler.shutdown();
            sScheduler = null;
        }
    }

    public static ExecutorService getPoolExecutor(){
        return ThreadPools.getPool();
    }

    public static ExecutorService getSerialExecutor(){
        return ThreadPools.newSingleThreadPool();
    }
}
