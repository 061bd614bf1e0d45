/*
 * Posts tasks to the main looper through a Handler and drops null runnables. submit runs the task
 * at once when called on the main thread and otherwise posts it. In that case its Future completes
 * only after the main thread reaches the task.
 */
package com.renlaro.app.libraries.channel;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class MainThreadDispatcher extends TaskDispatcher {

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void post(Runnable runnable) {
        if (runnable != null) {
            handler.post(runnable);
        }
    }

    @Override
    public void postAtFrontOfQueue(Runnable runnable) {
        if (runnable != null) {
            handler.postAtFrontOfQueue(runnable);
        }
    }

    @Override
    public <V> Future<V> submit(Callable<V> callable) {
        FutureTask<V> f = new FutureTask<>(callable);

        if (handler != null && handler.getLooper().getThread() != Thread.currentThread()) {
            handler.post(f);
        } else {
            f.run();
        }

        return f;
    }

}
