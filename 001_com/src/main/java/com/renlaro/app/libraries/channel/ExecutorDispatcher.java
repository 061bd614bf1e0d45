/*
 * Runs tasks on one worker thread from a single-thread pool with an unbounded FIFO queue, so
 * posted tasks execute one at a time in arrival order. The thread factory names threads with a
 * per-instance prefix and remembers the first thread it creates. postAtFrontOfQueue checks for
 * that thread and submit checks for that prefix, so work called from the worker runs inline
 * instead of being queued.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ExecutorDispatcher extends TaskDispatcher {

    private static final AtomicInteger threadPoolCounter = new AtomicInteger(1);
    /**
     * The static counter gives each dispatcher its own prefix. For example, the first instance
     * uses "im-sdk-pool-1-thread-" and the second uses "im-sdk-pool-2-thread-".
     */
    private final String threadNamePrefix = "im-sdk-pool-" + threadPoolCounter.getAndIncrement() + "-thread-";

    private AtomicReference<Thread> workerThread = new AtomicReference<>();


    /**
     * One core thread and one maximum thread, with an unbounded LinkedBlockingQueue. The thread
     * starts on the first execute, not at construction.
     */
    private ExecutorService executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), new ThreadFactory() {
                    private final AtomicInteger threadNumber = new AtomicInteger(1);

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        SecurityManager s = System.getSecurityManager();
                        ThreadGroup group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();

                        Thread t = new Thread(group, r, threadNamePrefix + threadNumber.getAndIncrement(), 0L);

                        // Only the first thread created is recorded, and the field stays null
                        // until the first task arrives.
                        workerThread.compareAndSet(null, t);

                        // A new thread inherits its daemon state and priority from the thread that
                        // created it, so both are reset here no matter which caller triggered
                        // creation.
                        if (t.isDaemon()) {
                            t.setDaemon(false);
                        }

                        if (t.getPriority() != Thread.NORM_PRIORITY) {
                            t.setPriority(Thread.NORM_PRIORITY);
                        }

                        return t;
                    }
                });

    @Override
    public void post(Runnable runnable) {
        if (executor != null) {
            executor.execute(runnable);
        }
    }

    @Override
    public void postAtFrontOfQueue(Runnable runnable) {
        if (executor != null) {
            Thread t = workerThread.get();

            // No task jumps the queue here. On the worker the task runs at once inline, and from
            // any other thread it is appended to the end like post.
            if (t == Thread.currentThread()) {
                runnable.run();
            } else {
                executor.execute(runnable);
            }
        }
    }

    @Override
    public <T> Future<T> submit(Callable<T> callable) {
        String currentThreadName = Thread.currentThread().getName();

        // 如果当前线程就是workerThread，那么直接执行
        if (currentThreadName.startsWith(threadNamePrefix)){
            FutureTask<T> f = new FutureTask<T>(callable);
            f.run();

            return f;
        } else {
            return executor.submit(callable);
        }
    }

}
