/*
 * Runs three repeating timers for each registered config on one Handler: a flush timer and two
 * upload timers, which call upload(2) and upload(1). Each timer re-posts itself after its
 * interval. One static instance holds the Handler and the map from config to its task group. init
 * must run before register, unregister, isRunning or reschedule, because they use instance without
 * a null check. Tasks run on the looper thread and the public methods run on caller threads, so
 * all shared access goes through static synchronized methods. shutdown either quits the owned
 * thread or, for a supplied looper, removes every pending task.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * 心跳管理器。
 */
public class HeartbeatManager {

    /**
     * Keeps the three Runnable objects so that unregister and shutdown can hand the exact same
     * instances to removeCallbacks.
     */
    static class TaskGroup {

        GuardedTask firstTask; // 一级心跳
        GuardedTask secondTask; // 二级心跳
        GuardedTask thirdTask; // 三级心跳

        public TaskGroup(GuardedTask firstTask, GuardedTask secondTask, GuardedTask thirdTask) {
            this.firstTask = firstTask;
            this.secondTask = secondTask;
            this.thirdTask = thirdTask;
        }
    }

    private static final NgLogger logger = NgLogger.getLogger(HeartbeatManager.class.getName());

    /**
     * Null until init and again after shutdown.
     */
    static HeartbeatManager instance;

    private HandlerThread thread; // 心跳线程。
    protected Handler handler; // 通过handler管理心跳任务。

    /**
     * 注册的心跳集合。
     */
    final Map<HeartbeatConfig, TaskGroup> registrations = new Hashtable<>(2);


    /**
     * 初始化心跳管理器。
     */
    public static void init(Context context) {
        // Passing a null looper makes the manager create and own its own HandlerThread.
        init(context, null);
    }

    /**
     * 初始化心跳管理器。looper 为 null 时使用内部创建的心跳线程。
     */
    public static synchronized void init(Context context, Looper looper) {
        // Only the first call takes effect; a later call with a different looper is ignored until
        // shutdown clears instance.
        if (instance == null) {
            instance = new HeartbeatManager(context, looper);
        }
    }

    /**
     * 停止心跳管理器。
     */
    public static synchronized void shutdown() {
        if (instance != null) {
            // For the owned thread, quit() drops every queued message, so the individual tasks
            // need no removeCallbacks here.
            if (instance.thread != null) {
                instance.thread.quit();
                instance.thread = null;
                instance.handler = null;
            } else {
                // For a supplied looper, that looper keeps running, so each group's pending tasks
                // must be removed explicitly.
                Collection<TaskGroup> list = instance.registrations.values();

                for (TaskGroup tg : list) {
                    instance.handler.removeCallbacks(tg.firstTask);
                    instance.handler.removeCallbacks(tg.secondTask);
                    instance.handler.removeCallbacks(tg.thirdTask);
                }
                instance.registrations.clear();

                instance.handler = null;
            }

            // Once instance is cleared, the next init builds a fresh manager.
            instance = null;
        }
    }

    /**
     * 私有构造器。
     */
    private HeartbeatManager(Context context, Looper looper) {
        if (looper == null) {
            // getLooper() blocks until the new thread has prepared its looper, so the Handler
            // below always has a live looper.
            thread = new HandlerThread(getClass().getName());
            thread.start();
            looper = thread.getLooper();
        }

        handler = new Handler(looper);
    }

    /**
     * 判断HeartbeatConfig对象是否已注册。
     *
     * @return true - 已注册。
     */
    private static synchronized boolean isRegistered(HeartbeatConfig config) {
        // Called from tasks on the handler thread; it takes the class lock, so it sees the map as
        // register and unregister leave it.
        return instance.registrations.containsKey(config);
    }

    /**
     * 提交延迟任务。
     */
    private static synchronized void postTask(Runnable task, long delay) {
        // Removing before posting keeps at most one pending copy of a task, so posting again moves
        // the deadline instead of adding a second run.
        instance.handler.removeCallbacks(task);
        instance.handler.postDelayed(task, delay);
    }

    /**
     * 注册HeartbeatConfig对象以启动心跳管理。
     *
     * @param config 心跳配置对象。
     */
    public static synchronized void register(final HeartbeatConfig config) {
        if (config == null) {
            logger.warn("参数错误！");
            return;
        }

        // The config object is the map key, so HeartbeatConfig's equals and hashCode decide what
        // counts as a duplicate. A duplicate keeps its existing tasks.
        TaskGroup old = instance.registrations.get(config);
        if (old != null) {
            logger.warn("重复注册相同对象！");
            return;
        }

        // 一级心跳任务
        GuardedTask firstTask = new GuardedTask() {
            @Override
            protected void doWork() {
                // Each task does its work only while its config is still registered. It reads its
                // interval again after every run, so a changed config interval takes effect from
                // the next cycle.
                if (isRegistered(config)) {
                    config.flush();
                    postTask(this, getFirstDelay(config));
                }
            }
        };

        // 二级心跳任务
        GuardedTask secondTask = new GuardedTask() {
            @Override
            protected void doWork() {
                if (isRegistered(config)) {
                    config.upload(2);
                    postTask(this, getSecondDelay(config));
                }
            }
        };

        // 三级心跳任务
        GuardedTask thirdTask = new GuardedTask() {
            @Override
            protected void doWork() {
                if (isRegistered(config)) {
                    config.upload(1);
                    postTask(this, getThirdDelay(config));
                }
            }
        };

        TaskGroup tg = new TaskGroup(firstTask, secondTask, thirdTask);

        // 心跳间隔下限：一级10秒，二级30秒，三级120秒。
        instance.registrations.put(config, tg);
        // Nothing runs at registration time; each level first fires after one full interval. For
        // example, a flush interval of 5000 ms gives the first flush after 10000 ms.
        instance.handler.postDelayed(firstTask, getFirstDelay(config));
        instance.handler.postDelayed(secondTask, getSecondDelay(config));
        instance.handler.postDelayed(thirdTask, getThirdDelay(config));
    }

    /**
     * 获取一级心跳间隔（ms）。
     */
    private static int getFirstDelay(HeartbeatConfig config) {
        if (config == null) {
            return 10000;
        } else {
            // The configured interval is raised to at least 10000 ms: 5000 gives 10000 and 60000
            // stays 60000.
            return Math.max(config.getFlushInterval(), 10000);
        }
    }

    /**
     * 获取二级心跳间隔（ms）。
     */
    private static int getSecondDelay(HeartbeatConfig config) {
        if (config == null) {
            return 30000;
        } else {
            // The floor here is 30000 ms: 20000 becomes 30000.
            return Math.max(config.getHighPrioritySendInterval(), 30000);
        }
    }

    /**
     * 获取三级心跳间隔（ms）。
     */
    private static int getThirdDelay(HeartbeatConfig config) {
        if (config == null) {
            return 120000;
        } else {
            // The floor here is 120000 ms: 90000 becomes 120000 and 300000 stays 300000.
            return Math.max(config.getLowPrioritySendInterval(), 120000);
        }
    }

    /**
     * 获取心跳注册对象。
     */
    private static TaskGroup getRegistration(HeartbeatConfig config) throws IllegalArgumentException {
        // Turns a null or unknown config into an exception, which every public caller catches and
        // logs as a warning.
        if (config == null) {
            throw new IllegalArgumentException("参数错误！");
        }

        TaskGroup tg = instance.registrations.get(config);

        if (tg == null) {
            throw new IllegalArgumentException("找不到注册对象！");
        }

        return tg;
    }

    /**
     * 停止心跳。
     */
    public static synchronized void unregister(HeartbeatConfig config) {
        try {
            TaskGroup tg = getRegistration(config);
            instance.registrations.remove(config);
            // removeCallbacks drops the runs still queued for this config's tasks.
            instance.handler.removeCallbacks(tg.firstTask);
            instance.handler.removeCallbacks(tg.secondTask);
            instance.handler.removeCallbacks(tg.thirdTask);
        } catch (IllegalArgumentException e) {
            logger.warn(e.getMessage());
        }
    }

    /**
     * 判断二级心跳或三级心跳是否正在执行。
     *
     * @param level  2 - 二级心跳，1 - 三级心跳
     */
    public static synchronized boolean isRunning(int level, HeartbeatConfig config) {
        // Level 2 reads the second task and level 1 reads the third. Any other level, a null
        // config or an unregistered config returns false.
        try {
            TaskGroup tg = getRegistration(config);
            if (level == 2) {
                return tg.secondTask.running;
            } else if (level == 1) {
                return tg.thirdTask.running;
            }
        } catch (IllegalArgumentException e) {
            logger.warn(e.getMessage());
        }

        return false;
    }

    /**
     * 重新安排二级心跳或三级心跳，在对应的心跳间隔之后被触发。
     *
     * @param level  2 - 二级心跳，1 - 三级心跳
     */
    public static synchronized void reschedule(int level, HeartbeatConfig config) {
        // Refuses while the task is executing because that run re-posts itself when doWork
        // finishes. For an unregistered config, isRunning and getRegistration each log a warning.
        if (isRunning(level, config)) {
            logger.warn("正在执行！");
            return;
        }

        try {
            TaskGroup tg = getRegistration(config);
            if (level == 2) {
                // postTask replaces the pending run, so the next upload comes a full interval from
                // now. For example, level 2 with a 20000 ms setting next fires after 30000 ms.
                postTask(tg.secondTask, getSecondDelay(config));
            } else if (level == 1) {
                postTask(tg.thirdTask, getThirdDelay(config));
            }
        } catch (IllegalArgumentException e) {
            logger.warn(e.getMessage());
        }
    }


    /**
     * GuardedTask通过running标识当前任务是否在执行中。
     */
    abstract static class GuardedTask implements Runnable {

        /**
         * Volatile because it is written on the handler thread and read by isRunning on caller
         * threads.
         */
        volatile boolean running = false;

        @Override
        public void run() {
            // The flag is set before doWork and cleared in finally, even when doWork throws.
            // Exceptions are logged here and never reach the looper.
            running = true;
            try {
                doWork();
            } catch (Exception e) {
                logger.warnThrowable(e);
            } finally {
                running = false;
            }
        }

        protected abstract void doWork();
    }
}
