/*
 * Static helper that runs work either on a shared background pool or on the Android main thread.
 * Background calls go through execute or submit, which fetch the pool from AppThreadPools the
 * first time they are used. Main-thread calls post to a Handler bound to the main Looper, which is
 * also created on first use. The alias methods only forward to execute, postDelayed,
 * postToMainThread, runOnUiThread or removeFromMainThread, so every delayed variant,
 * executeDelayed included, runs on the main thread.
 */
package com.renlaro.app.libraries.channel;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class AppTaskExecutor {

    private static Handler mainHandler; //主线程的handler
    private static ExecutorService executor; //共享的线程池

    /**
     * Uses submit, so an exception thrown by the runnable is held in the returned Future, which is
     * discarded here, and is not thrown on the pool thread.
     */
    public static void execute(Runnable runnable) {
        ensureExecutor();
        executor.submit(runnable);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        ensureExecutor();
        return executor.submit(task);
    }

    public static <T> FutureTask<T> submitTask(Runnable task) {
        ensureExecutor();
        // The cast holds because ThreadPoolExecutor's submit wraps tasks in a FutureTask; the
        // Future yields null because the task is a Runnable.
        return (FutureTask<T>) executor.submit(task);
    }

    public static void postDelayed(long delayMillis, Runnable runnable) {
        ensureMainHandler();
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 在主线程运行
     * @param runnable
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously; from any other thread it
        // is queued behind pending main-thread messages.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }

    /**
     * 添加到主线程
     * @param runnable
     */
    public static void postToMainThread(Runnable runnable) {
        ensureMainHandler();
        mainHandler.post(runnable);
    }

    /**
     * 从主线程移除
     * @param runnable
     */
    public static void removeFromMainThread(Runnable runnable) {
        ensureMainHandler();
        // Removes only pending posts of this exact Runnable instance; one that has already started
        // running is not affected.
        mainHandler.removeCallbacks(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    /**
     * Despite the name, this goes to the main-thread handler and not to the pool.
     */
    public static void executeDelayed(long delayMillis, Runnable runnable) {
        postDelayed(delayMillis, runnable);
    }

    public static void runDelayed(long delayMillis, Runnable runnable) {
        postDelayed(delayMillis, runnable);
    }

    public static void runOnUiThreadDelayed(long delayMillis, Runnable runnable) {
        postDelayed(delayMillis, runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void post(Runnable runnable) {
        postToMainThread(runnable);
    }

    public static void postToMain(Runnable runnable) {
        postToMainThread(runnable);
    }

    public static void postOnUiThread(Runnable runnable) {
        postToMainThread(runnable);
    }

    public static void remove(Runnable runnable) {
        removeFromMainThread(runnable);
    }

    public static void removeCallbacks(Runnable runnable) {
        removeFromMainThread(runnable);
    }

    public static void removeTask(Runnable runnable) {
        removeFromMainThread(runnable);
    }

    public static void cancel(Runnable runnable) {
        removeFromMainThread(runnable);
    }

    public static void cancelTask(Runnable runnable) {
        removeFromMainThread(runnable);
    }

    /**
     * Synchronized so that concurrent first calls create only one Handler.
     */
    private static synchronized void ensureMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Synchronized lazy fetch; the pool object itself is owned and cached by AppThreadPools.
     */
    private static synchronized void ensureExecutor() {
        if (executor == null) {
            executor = AppThreadPools.getSharedPool();
        }
    }

    /**
     * Not synchronized; it stops the pool and clears only this class's reference, while
     * AppThreadPools keeps its own cached instance.
     */
    public static void shutdown() {
        if(executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Reads the pool straight from AppThreadPools rather than through the local field, so it
     * ignores a prior shutdown call here.
     */
    public static Executor getExecutor() {
        return AppThreadPools.getSharedPool();
    }

}
