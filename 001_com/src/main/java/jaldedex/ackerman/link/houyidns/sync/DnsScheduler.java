/*
 * Runs two background jobs on one shared two-thread scheduler: a server sync that repeats on a
 * fixed delay, and a data report that schedules its next run from the interval each run hands
 * back. start arms both jobs at most once per loaded class, however many instances exist.
 */
package jaldedex.ackerman.link.houyidns.sync;

import android.content.Context;

import com.renlaro.app.libraries.channel.HttpResultCallback;
import com.renlaro.app.libraries.channel.HttpDnsLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DnsScheduler {
    /**
     * Static, so the first instance to call start wins; later instances schedule nothing, even
     * with another appId.
     */
    private static final AtomicBoolean started = new AtomicBoolean(false);
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    private final Context context;
    private final String appId;

    public DnsScheduler(Context context, String appId) {
        this.context = context;
        this.appId = appId;

    }

    public void start() {
        if (started.compareAndSet(false, true)) {
            scheduleSyncTask();
            scheduleReportTask();
        }
    }

    private void scheduleSyncTask() {
        // First sync after 10 seconds, then 600 seconds after each run finishes.
        executor.scheduleWithFixedDelay(new SyncServerTask(context, appId),
            10, 600, TimeUnit.SECONDS);
    }

    private void scheduleReportTask() {
        // One-shot chain: the first report runs after 20 seconds, and each callback schedules a
        // fresh task carrying this same callback, so the chain goes on.
        executor.schedule(new ReportDataTask(context, appId, new HttpResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer interval) {
                executor.schedule(new ReportDataTask(context, appId, this), interval,
                    TimeUnit.SECONDS);
            }

            @Override
            public void onFailure(Integer interval, Throwable error) {
                HttpDnsLogger.warn("httpdns", "ReportDataTask happened error and scheduleNext reportTask by default interval time");
                executor.schedule(new ReportDataTask(context, appId, this), interval,
                    TimeUnit.SECONDS);
            }
        }), 20, TimeUnit.SECONDS);
    }
}
