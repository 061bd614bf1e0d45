/*
 * Abstract contract shared by the dispatchers: queue Runnables with post or postAtFrontOfQueue, or
 * submit a Callable to get a Future.
 */
package com.renlaro.app.libraries.channel;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public abstract class TaskDispatcher {

    public abstract void post(Runnable runnable);

    public abstract void postAtFrontOfQueue(Runnable runnable);

    public abstract <V> Future<V> submit(Callable<V> callable);

}
