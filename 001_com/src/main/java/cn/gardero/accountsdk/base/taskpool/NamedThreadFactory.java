/*
 * Creates threads named from a fixed prefix plus a running number. Each thread gets the optional
 * uncaught-exception handler, and each creation is logged in debug mode.
 */
package cn.gardero.accountsdk.base.taskpool;

import com.renlaro.app.libraries.channel.ChannelInfo;
import com.renlaro.app.libraries.channel.LogUtils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {

    private static final String TAG = "BG-TASKPOOL";

    /**
     * Shared by every thread this factory makes and starting at 1, so names run prefix#1,
     * prefix#2; the atomic increment keeps numbers unique across concurrent calls.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private String namePrefix;
    private Thread.UncaughtExceptionHandler exceptionHandler;


    NamedThreadFactory(String namePrefix, Thread.UncaughtExceptionHandler exceptionHandler) {
        this.namePrefix = namePrefix;
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, namePrefix + "#" + threadNumber.getAndIncrement());
        // With a null handler the thread keeps its default uncaught-exception handling.
        if (exceptionHandler != null) {
            t.setUncaughtExceptionHandler(exceptionHandler);
        }

        if (ChannelInfo.isDebugMode()) {
            LogUtils.debug(TAG, " new thread in thread pool :", t.getName());
        }

        return t;
    }
}
