/*
 * Process-wide TaskExecutor that forwards main-thread posts and disk IO work to a swappable
 * delegate, which starts as a DefaultTaskExecutor. The static Executor wrappers look up the
 * singleton on every call. A delegate set later therefore also governs executors handed out
 * earlier.
 */
package com.renlaro.app.libraries.channel;

import android.arch.core.executor.DefaultTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.util.concurrent.Executor;

/**
 * Global executor for the library.
 * <p>
 * Manages the default executor and the disk IO and main thread executors.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TaskExecutors extends TaskExecutor {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile TaskExecutors instance;

    @NonNull
    private TaskExecutor defaultExecutor = new DefaultTaskExecutor();

    @NonNull
    private TaskExecutor delegate = defaultExecutor;

    @NonNull
    final private static Executor diskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            TaskExecutors.getInstance().executeOnDiskIO(command);
        }
    };

    @NonNull
    final private static Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            TaskExecutors.getInstance().postToMainThread(command);
        }
    };

    @NonNull
    public static TaskExecutors getInstance() {
        // Fast path without locking; the synchronized re-check makes sure concurrent first calls
        // create only one instance.
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutors.class) {
            if (instance == null) {
                instance = new TaskExecutors();
            }
        }
        return instance;
    }

    private TaskExecutors() {
    }

    /**
     * Sets a delegate to handle task execution requests.
     *
     * @param taskExecutor The task executor which will handle the task requests. This may be
     *                     <code>null</code> to reset it to the default.
     */
    public void setDelegate(@Nullable TaskExecutor taskExecutor) {
        // Null restores the default executor created along with this instance.
        delegate = taskExecutor == null ? defaultExecutor : taskExecutor;
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    @NonNull
    public static Executor getDiskIOExecutor() {
        return diskIoExecutor;
    }

    @NonNull
    public static Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    /**
     * The answer comes from the delegate, so a replacement delegate defines what counts as the
     * main thread.
     */
    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }
}
