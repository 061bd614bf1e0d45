/*
 * Creates TaskDispatchers lazily and caches one per type, so repeated create calls with the same
 * type share one instance.
 */
package com.renlaro.app.libraries.channel;

import android.util.SparseArray;

public class DefaultExecutorProvider implements ExecutorProvider {

    private SparseArray<TaskDispatcher> executors;

    {
        executors = new SparseArray<>(2);
    }

    @Override
    public TaskDispatcher create(int type) {
        TaskDispatcher executor = executors.get(type);
        if (executor == null) {
            // Only types 1 and 2 build an ExecutorDispatcher; any other type caches and returns
            // null.
            if (type == 1) {
                executor = new ExecutorDispatcher();

            } else if (type == 2) {
                executor = new ExecutorDispatcher();
            }

            executors.put(type, executor);
        }

        return executor;
    }
}
