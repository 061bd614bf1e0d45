package cn.gardero.accountsdk.base.taskpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's tasks on the thread their mode asks for: UI tasks on the main thread, the others
 * on background pools whose threads share one uncaught-exception handler.
 */
public class TaskPool {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private static final String WORK_THREAD_NAME = "BGService Work Thread";

    private static Thread.UncaughtExceptionHandler exceptionHandler;
    private static ExecutorService workPool;
    private static CycleThreadPool delayPool;

    public static synchronized void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        exceptionHandler = handler;
    }

    private static synchronized ExecutorService workPool() {
        if (workPool == null) {
            workPool = Executors.newCachedThreadPool(new NamedThreadFactory(WORK_THREAD_NAME, exceptionHandler));
        }
        return workPool;
    }

    private static synchronized CycleThreadPool delayPool() {
        if (delayPool == null) {
            delayPool = new CycleThreadPool(exceptionHandler);
        }
        return delayPool;
    }

    /**
     * Whether the calling thread is one of the mode's threads: the main thread for UI, the pool's
     * work threads otherwise.
     */
    public static boolean isInThread(TaskMode mode) {
        if (mode == TaskMode.UI) {
            return Looper.myLooper() == Looper.getMainLooper();
        }
        return Thread.currentThread().getName().startsWith(WORK_THREAD_NAME);
    }

    public static void execute(TaskMode mode, Runnable task) {
        if (mode == TaskMode.UI) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                UI_HANDLER.post(task);
            }
        } else {
            workPool().execute(task);
        }
    }

    public static void execute(TaskMode mode, Runnable task, long delayMillis) {
        executeDelay(mode, task, delayMillis);
    }

    public static void executeDelay(TaskMode mode, final Runnable task, long delayMillis) {
        if (mode == TaskMode.UI) {
            UI_HANDLER.postDelayed(task, delayMillis);
        } else {
            delayPool().schedule(new Runnable() {
                @Override
                public void run() {
                    workPool().execute(task);
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    public static void postDelayed(TaskMode mode, Runnable task, long delayMillis) {
        executeDelay(mode, task, delayMillis);
    }
}
