/*
 * Scheduled executor with one core thread, named by NamedThreadFactory and given the caller's
 * uncaught-exception handler.
 */
package cn.gardero.accountsdk.base.taskpool;

import java.util.concurrent.ScheduledThreadPoolExecutor;

class CycleThreadPool extends ScheduledThreadPoolExecutor {
    CycleThreadPool(Thread.UncaughtExceptionHandler handler) {
        super(1, new NamedThreadFactory("BGService Cycle Thread", handler));
    }
}
