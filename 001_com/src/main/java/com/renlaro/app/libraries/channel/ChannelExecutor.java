/*
 * Static holder for one task executor that other code forwards work to. Until setExecutor gets a
 * non-null executor, execute, executeWithFallback and postTask drop their tasks silently.
 */
package com.renlaro.app.libraries.channel;

public class ChannelExecutor {
    private static ChannelTaskExecutor executor;

    public static void setExecutor(ChannelTaskExecutor executor) {
        ChannelExecutor.executor = executor;
    }

    public static void execute(Runnable task) {
        if (executor != null) {
            executor.execute(task);
        }
    }

    public static void executeWithFallback(Runnable primaryTask, Runnable fallbackTask) {
        if (executor != null) {
            executor.executeWithFallback(primaryTask, fallbackTask);
        }
    }

    public static void postTask(Runnable task) {
        if (executor != null) {
            executor.post(task);
        }
    }
}
