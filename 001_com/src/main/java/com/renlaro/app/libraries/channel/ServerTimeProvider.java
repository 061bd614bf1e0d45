/*
 * Supplies the current time corrected to server time. It stores a server-time snapshot with the
 * monotonic elapsed clock at that moment and advances it by the elapsed time since, so later
 * changes to the device wall clock do not affect results. The single instance pulls the server
 * time when the class is first used. It pulls again whenever getTime finds no successful sync yet
 * or a snapshot older than an hour.
 */
package com.renlaro.app.libraries.channel;

import android.os.SystemClock;

import java.util.Map;

/**
 * 服务器时间同步
 */
public class ServerTimeProvider implements TimeSource {

    private static final String TAG = "DefaultTimeProvider";

    private static final String BIZ_TIME_PATH = "/cs/app/userConfig.getBizTime";

    private static final String TIMESTAMP_KEY = "";

    private static ServerTimeProvider INSTANCE = new ServerTimeProvider();

    private long baseElapsedMillis; // 上一次同步时的 SystemClock.elapsedRealtime（单调时钟）

    private long baseWallMillis; // 上一次同步时取得的服务器时间（同步前为本地时间）

    private volatile boolean synced = false; // 是否已用服务器值同步过（用于未同步时定期重试拉取）

    private volatile boolean pulling = false; // 当前是否有拉取服务器时间的请求在进行中（避免重复拉取）

    private ServerTimeProvider() {
        // 构造时以本地时间为基准，并触发一次拉取服务器时间
        baseElapsedMillis = SystemClock.elapsedRealtime();
        baseWallMillis = System.currentTimeMillis();
        pullServerTime();
    }

    public static ServerTimeProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public long getTime() {
        // 以上次同步的时间为基准，按单调时钟推算当前时间；超过一小时或未同步时重新拉取
        long now = baseWallMillis + SystemClock.elapsedRealtime() - baseElapsedMillis;

        refreshIfStale();

        // now was computed before the refresh, so a new sync only affects later calls. For
        // example, base 1,000,000 with 2,000 ms elapsed since the snapshot gives 1,002,000.
        return now;
    }

    private void refreshIfStale(){
        long now = SystemClock.elapsedRealtime();
        // 3600000 ms is one hour. While unsynced, every call tries again, and the pulling flag
        // skips a new request while one is in flight.
        if ((now - baseElapsedMillis > 3600000L) || !synced) {
            pullServerTime();
        }
    }

    private void pullServerTime() {
        if (pulling) {
            return;
        }
        pulling = true;

        final long startElapsedMillis = SystemClock.elapsedRealtime();

        HttpClient builder = HttpClient.newBuilder().host(ServerHost.HOST_IM_BIZ).path(BIZ_TIME_PATH);

        NetClient.getInstance().requestWithType5(builder, new DataResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                long endElapsedMillis = SystemClock.elapsedRealtime();
                // (请求结束时刻 - 请求开始时刻) / 2 ，估算服务器响应返回的时长
                long latency = (endElapsedMillis - startElapsedMillis) / 2;
                // A missing, null or unparsable timestamp leaves synced false, so the next getTime
                // call requests again.
                if (data != null && data.containsKey(TIMESTAMP_KEY) && data.get(TIMESTAMP_KEY) != null) {
                    try {
                        long serverTimeMillis = Long.parseLong(data.get(TIMESTAMP_KEY));
                        // Half the round trip is added as the estimated delay of the reply, so a
                        // reply after 300 ms is advanced by 150 ms.
                        setServerTime(serverTimeMillis + latency);
                        synced = true;
                    } catch (Exception e) {
                        ImLog.error(TAG, e);
                    }
                }

                ImLog.debug(TAG, "onSuccess() called with: result = [" + data + "]");
                pulling = false;
            }

            /**
             * 只是打印日志
             */
            @Override
            public void onFailure(String code, String message) {
                // Clearing pulling lets the next getTime retry, since synced is left unchanged.
                pulling = false;
                ImLog.error(TAG, "pullTimeStamap fail" + " s=" +  code + message);
            }
        });
    }

    private void setServerTime(long serverTimeMillis) {
        baseElapsedMillis = SystemClock.elapsedRealtime();
        baseWallMillis = serverTimeMillis;
    }
}
