/*
 * Supplies executors for background work. getPool builds one shared ThreadPoolExecutor lazily and
 * returns that same instance afterwards. newSingleThreadPool builds a fresh one-thread executor on
 * every call. Both use NamedThreadFactory, which names threads from per-factory and global
 * counters and makes them non-daemon with normal priority.
 */
package com.renlaro.app.libraries.channel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ThreadPools {
    private static final int KEEP_ALIVE_SECONDS = 1;
    private static ExecutorService sPool;

    /**
     * Synchronized so that concurrent first calls still create only one pool.
     */
    public static synchronized ExecutorService getPool() {
        if (sPool == null) {
            sPool = createPool();
        }
        return sPool;
    }

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors there are 5 core threads and a maximum of 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1; // 2n+1
    /**
     * Tasks that find no free thread wait in this shared queue, which has no capacity bound.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>();

    private static ExecutorService createPool() {
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1L, TimeUnit.SECONDS, sPoolWorkQueue,
                new NamedThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Every call returns a new executor that the caller owns and must shut down. AbortPolicy
     * throws RejectedExecutionException for a task it rejects, such as one submitted after
     * shutdown.
     */
    static ExecutorService newSingleThreadPool() {
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MICROSECONDS, new LinkedBlockingQueue<>(),
                new NamedThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories: each factory takes the next pool number when built, and the
         * total counts threads across all of them.
         */
        private static final AtomicInteger sPoolNumber = new AtomicInteger(1);
        private static final AtomicInteger sTotalThreadNum = new AtomicInteger(1);
        private final AtomicInteger mThreadNum = new AtomicInteger(1);
        private final ThreadGroup mGroup;
        private final String mNamePrefix;

        NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            mGroup = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            mNamePrefix = "pool-id-" + sPoolNumber.getAndIncrement();
        }

        @Override
        public Thread newThread(Runnable r) {
            // For example, the first thread of the second factory, made as the seventh thread
            // overall, is "pool-id-2-thread-id-1-total-thread-num-7". A stack size of 0 lets the
            // VM choose.
            Thread t = new Thread(mGroup, r, mNamePrefix + "-thread-id-" + mThreadNum.getAndIncrement()
                    + "-total-thread-num-" + sTotalThreadNum.getAndIncrement(), 0);
            // A new thread inherits daemon status and priority from its creator, so both are reset
            // here.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
