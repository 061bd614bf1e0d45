/*
 * Performs one server pull for an app, logging any failure instead of throwing it.
 */
package jaldedex.ackerman.link.houyidns.sync;

import android.content.Context;

import com.renlaro.app.libraries.channel.HttpDnsLogger;

/**
 * <p>
 * 同步server数据的
 */

public class SyncServerTask implements Runnable {
    private final Context context;
    private final String appId;

    public SyncServerTask(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public void run() {
        try {
            HttpDnsLogger.debug("httpdns", "SyncServerTask");
            // Catching Throwable matters here: under scheduleWithFixedDelay, a thrown exception
            // would cancel every later run.
            DogService.INSTANCE.pullServer(context, appId);
        } catch (Throwable e) {
            HttpDnsLogger.error("httpdns", "SyncServerTask error");
        }
    }
}
