/*
 * Executor the host supplies: plain execution, execution with a main and a background runnable,
 * and posting.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

/**
 * 任务执行器
 */
public interface ChannelTaskExecutor {
    void execute(@NonNull Runnable r);

    void executeWithFallback(@NonNull Runnable main, @NonNull Runnable background);

    void post(@NonNull Runnable r);
}
