/*
 * Runs one data report for an app and passes the outcome to a callback, which decides what happens
 * next.
 */
package jaldedex.ackerman.link.houyidns.sync;

import android.content.Context;
import android.util.Log;

import com.renlaro.app.libraries.channel.HttpResultCallback;
import com.renlaro.app.libraries.channel.HttpDnsLogger;

/**
 * <p>
 * sdk上报数据的task
 */

public class ReportDataTask implements Runnable {
    private final Context context;
    private final String appId;

    private HttpResultCallback<Integer> callback;

    public ReportDataTask(Context context, String appId,
                          HttpResultCallback<Integer> callback) {
        this.context = context;
        this.appId = appId;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // The try also covers onSuccess, so a throw there reaches onFailure too.
            int interval = DogService.INSTANCE.reportData(context, appId);
            callback.onSuccess(interval);
        } catch (Throwable e) {
            HttpDnsLogger.error("httpdns", "ReportDataTask error message: %s", Log.getStackTraceString(e));
            // On any failure the callback gets a fixed 600-second interval.
            callback.onFailure(600, e);
        }
    }
}
