/*
 * Runs tasks on a HandlerThread's looper through a Handler, using either a supplied thread or a
 * new one named with a static counter. submit wraps a Callable in a FutureTask. It posts the task
 * unless the caller is already on the looper thread, in which case the task runs at once.
 */
package com.renlaro.app.libraries.channel;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class HandlerThreadDispatcher extends TaskDispatcher {

    private static int threadCounter = 1;

    private HandlerThread handlerThread;
    private Handler handler;

    public HandlerThreadDispatcher() {
        // The default name uses the counter before it is incremented, so the first default
        // instance is named "imcore-handlerthread-1".
        this(new HandlerThread("imcore-handlerthread-" + threadCounter));
        ++threadCounter;
    }

    public HandlerThreadDispatcher(HandlerThread handlerThread) {
        this.handlerThread = handlerThread;

        // Starts the thread only if it has never run. getLooper then waits until the looper is
        // prepared, so the Handler is always bound to a live looper.
        if (this.handlerThread.getState() == Thread.State.NEW)
            this.handlerThread.start();

        handler = new Handler(this.handlerThread.getLooper());
    }

    @Override
    public void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    @Override
    public void postAtFrontOfQueue(Runnable runnable) {
        if (handler != null) {
            handler.postAtFrontOfQueue(runnable);
        }
    }

    @Override
    public <V> Future<V> submit(Callable<V> callable) {
        FutureTask<V> f = new FutureTask<>(callable);

        if (handler != null && handler.getLooper().getThread() != Thread.currentThread()) {
            this.handler.post(f);
        } else {
            f.run();
        }

        return f;
    }

}
