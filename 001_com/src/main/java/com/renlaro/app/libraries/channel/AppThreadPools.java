/*
 * Builds and caches one process-wide ThreadPoolExecutor whose sizes come from the CPU count. The
 * pool, its unbounded work queue and its thread factory are created once, on the first
 * getSharedPool call. The factory gives each thread a descriptive name and makes every thread
 * non-daemon with normal priority.
 */
package com.renlaro.app.libraries.channel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class AppThreadPools {

    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: with 4 processors the core size is 5 and the maximum size is 9.
     */
    private final static int CORE_POOL_SIZE = CPU_COUNT + 1;
    private final static int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private final static int MIN_POOL_SIZE = 1;

    /**
     * Static and unbounded; it is shared by the single pool this class creates.
     */
    private final static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    private static ExecutorService sharedPool;

    /**
     * Synchronized lazy creation, so every caller receives the same executor instance.
     */
    public static synchronized ExecutorService getSharedPool() {
        if (sharedPool == null) {
            sharedPool = createThreadPool();
        }
        return sharedPool;
    }

    /**
     * 创建线程池
     */
    private static ExecutorService createThreadPool() {
        // Idle threads above the core size are reclaimed after 1 second; when a task is rejected,
        // the oldest queued task is dropped to make room.
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                1L, TimeUnit.SECONDS,
                workQueue,
                new NamedThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    private static class NamedThreadFactory implements ThreadFactory {

        /**
         * POOL_NUMBER and TOTAL_THREAD_COUNTER are static and shared across factories, while
         * THREAD_NUMBER counts threads for one factory only.
         */
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private static final AtomicInteger TOTAL_THREAD_COUNTER = new AtomicInteger(1);
        private final AtomicInteger THREAD_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        NamedThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "pool-id-" + POOL_NUMBER.getAndIncrement();
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Produces names such as "pool-id-1-thread-id-3-total-thread-num-3"; stack size 0 lets
            // the VM choose.
            Thread thread = new Thread(group, runnable, namePrefix + "-thread-id-" + THREAD_NUMBER.getAndIncrement() + "-total-thread-num-" + TOTAL_THREAD_COUNTER.getAndIncrement(), 0);

            // A new Thread inherits daemon status and priority from the thread that creates it, so
            // both are reset here to fixed values.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

}
