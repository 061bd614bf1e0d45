/*
 * Measures download speed and ping delay for each game node the server lists, at most once per 30
 * minutes, and keeps the last results in preferences as NodeSpeedResult JSON. startTest moves to
 * the main thread, checks the interval and the testing flag, then requests the node list. On
 * success, two threads measure every node in parallel, one for downloads and one for pings, and
 * whichever finishes second posts onTestFinished to the main thread. onTestFinished stores the
 * time and the results and clears testing. The singleton loads saved results when created, so
 * getResults may return data from an earlier run, or null.
 */
package com.renlaro.app.cloudgame.manager;

import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renlaro.app.businessbase.modelapi.cloudgame.NodeSpeedResult;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.stat.BizLogBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SpeedTester {

    private static final String TAG = "SpeedTester";

    private static final int CONNECT_TIMEOUT_MS = 3000;
    /**
     * The ping loop stops after 10 tries or once the summed delay reaches 3000 ms. A failed ping
     * counts as the full 3000 ms, so a single failure ends the loop.
     */
    private static final int PING_MAX_COUNT = 10;
    private static final int PING_TIME_BUDGET_MS = 3000;
    private static final int DOWNLOAD_MAX_BYTES = 3 * 1024 * 1024;

    private static final long SPEED_TEST_INTERVAL_MS = 1000 * 60 * 30;

    private static final String LAST_TEST_TIME_KEY = "sp_key_last_test_speed_time";
    private static final String LAST_TEST_RESULT_KEY = "sp_key_last_test_speed_result";

    /**
     * null when nothing is saved. onTestFinished replaces it as a whole list rather than changing
     * it in place.
     */
    private List<NodeSpeedResult> results;
    /**
     * Set before the node request and cleared only by onTestFinished or the request's onFailure,
     * so calls made during a run return early.
     */
    private volatile boolean testing;

    private static SpeedTester instance;

    private static RegionList defaultRegionList() {
        RegionList regionList = new RegionList();
        regionList.nodes = new ArrayList<Region>();

        Region hz = new Region();
        hz.code = "22g";
        hz.downloadUrl = "http://mirror.example/app/build/outputs/apk/debug/app_debug.apk";
        regionList.nodes.add(hz);

        Region sh = new Region();
        sh.code = "口袋觉醒";
        sh.downloadUrl = "http://cdn.example/s/1/9/game_release.apk";
        regionList.nodes.add(sh);

        Region beijing = new Region();
        beijing.code = "android";
        beijing.downloadUrl = "https://r3---sn-bvn0o-tpil.gvt1.com/edgedl/android/studio/install/3.6.2.0/android-studio-ide-192.6308749-mac.dmg?cms_redirect=yes&mh=bV&mip=203.0.113.18&mm=28&mn=sn-bvn0o-tpil&ms=nvh&mt=1586511198&mv=m&mvi=2&pl=23&shardbypass=yes";
        regionList.nodes.add(beijing);
        return regionList;
    }

    public static SpeedTester getInstance() {
        if (instance == null) {
            synchronized (SpeedTester.class) {
                if (instance == null) {
                    instance = new SpeedTester();
                }
            }
        }
        return instance;
    }

    private SpeedTester() {
        loadResults();
    }

    /**
     * A missing or empty saved string leaves results null rather than an empty list.
     */
    private void loadResults() {
        String json = AppContext.getInstance().getPreferences().getString(LAST_TEST_RESULT_KEY, null);
        if (TextUtils.isEmpty(json)) {
            results = null;
        } else {
            results = JsonUtils.parseArray(json, NodeSpeedResult.class);
        }
    }

    /**
     * A null or empty list is saved as null, which loadResults reads back as null, so "no results"
     * is always null on both sides.
     */
    private void saveResults() {
        String json = null;
        if (results != null && !results.isEmpty()) {
            json = JsonUtils.toJsonString(results);
        }
        AppContext.getInstance().getPreferences().putString(LAST_TEST_RESULT_KEY, json);
    }

    public void startTest() {
        startTestInMain();
    }

    /**
     * @return 测试结果
     */
    public List<NodeSpeedResult> getResults() {
        return results;
    }

    private void startTestInMain() {
        // Re-posts itself when called off the main thread, so the interval check, the flag and the
        // request always start on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppTaskExecutor.postToMain(new Runnable() {

                @Override
                public void run() {
                    startTestInMain();
                }
            });
            return;
        }

        long lastTestTime = AppContext.getInstance().getPreferences().getLong(LAST_TEST_TIME_KEY, 0L);
        // The time is written only by onTestFinished. A failed request allows an immediate retry,
        // while a finished run blocks new tests for 30 minutes. With the default of 0, the first
        // run always proceeds.
        if (System.currentTimeMillis() - lastTestTime < SPEED_TEST_INTERVAL_MS) {
            LogFacade.infoObject("SpeedTester not time yet");
            return;
        }

        if (testing) {
            return;
        }
        testing = true;

        BizLogBuilder.createTech("speed_test_start").commitAsync();

        HttpClient.create()
            .setHost(ChannelHost.CORE)
            .setApiPath("/client/1/resource.getGameNodeConfig")
            .execute(new DataResultCallback<RegionList>() {

                @Override
                public void onSuccess(RegionList value) {
                    // Empty answers go through onFailure so that testing is cleared, as for a real
                    // failure.
                    if (value == null || value.nodes == null || value.nodes.isEmpty()) {
                        onFailure("0", "empty result");
                        return;
                    }

                    // Null entries are dropped. Both threads then write into the same Region
                    // objects, each into its own fields.
                    final List<Region> validRegions = new ArrayList<>();
                    for (Region region : value.nodes) {
                        if (region != null) {
                            validRegions.add(region);
                        }
                    }

                    if (validRegions.isEmpty()) {
                        onFailure("0", "all regions are null");
                        return;
                    }

                    BizLogBuilder.createTech("speed_test_api_success").commitAsync();

                    // This local array shadows the results field. Index 0 marks downloads done and
                    // index 1 pings done. Both threads set their flag and read the other's under
                    // the same lock, so exactly one of them sees both set and posts
                    // onTestFinished.
                    final boolean[] results = new boolean[2];

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            BizLogBuilder.createTech("speed_test_download_start").commitAsync();
                            for (Region region : validRegions) {
                                region.downloadSpeed = measureDownloadSpeed(region.downloadUrl);
                                LogFacade.infoObject(TAG + " download " + region.code + ", speed=" + region.downloadSpeed);
                            }
                            synchronized (results) {
                                results[0] = true;
                                if (results[1]) {
                                    AppTaskExecutor.postToMain(new Runnable() {

                                        @Override
                                        public void run() {
                                            onTestFinished(validRegions);
                                        }
                                    });
                                }
                            }
                        }
                    }).start();

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            BizLogBuilder.createTech("speed_test_ping_start").commitAsync();
                            for (Region region : validRegions) {
                                // Pings use each node's pingAddress, not the host of its download
                                // URL.
                                region.pingDelay = measurePingDelay(region.pingAddress);
                                LogFacade.infoObject(TAG + " ping " + region.code + ", delay=" + region.pingDelay);
                            }
                            synchronized (results) {
                                results[1] = true;
                                if (results[0]) {
                                    AppTaskExecutor.postToMain(new Runnable() {

                                        @Override
                                        public void run() {
                                            onTestFinished(validRegions);
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    LogFacade.warnObject(TAG + ", startTestInMain onFailure " + errorCode + " " + errorMessage);
                    BizLogBuilder.createTech("speed_test_api_fail")
                        .putValue("code", errorCode)
                        .putValue("message", errorMessage)
                        .commitAsync();
                    testing = false;
                }
            });
    }

    /**
     * Log keys come in groups of three per node: the first node uses k1, k2, k3 for code, speed
     * and delay, the second uses k4 to k6, and so on.
     */
    private void onTestFinished(List<Region> regions) {
        AppContext.getInstance().getPreferences().putLong(LAST_TEST_TIME_KEY, System.currentTimeMillis());

        List<NodeSpeedResult> results = new ArrayList<>();
        int i = 1;
        BizLogBuilder log = BizLogBuilder.createTech("speed_test_finish");
        for (Region region : regions) {
            results.add(region.toResult());
            log.putValue("k" + i, region.code);
            log.putValue("k" + (i + 1), region.downloadSpeed);
            log.putValue("k" + (i + 2), region.pingDelay);
            i += 3;
        }
        // The field is replaced before saveResults, which serializes whatever the field holds.
        this.results = results;
        saveResults();

        log.commitAsync();

        LogFacade.infoObject(TAG + ", test result: " + results);

        testing = false;
    }

    // 最多下载 3M 或 3 秒，返回每秒字节数，失败返回 0
    private static float measureDownloadSpeed(String urlStr) {
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(CONNECT_TIMEOUT_MS);
            connection.setRequestMethod("GET");

            int statusCode = connection.getResponseCode();
            LogFacade.infoObject(TAG + " download connection statusCode " + statusCode);

            // Any status other than 200 returns 0 without reading the body.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return 0.0F;
            }

            input = connection.getInputStream();
            int total = 0;
            int len;
            byte[] buf = new byte[8 * 1024];
            long time = SystemClock.uptimeMillis();
            while ((len = input.read(buf)) != -1) {
                total += len;
                // The limits are checked after each read, so total can pass 3 MB by up to one 8 KB
                // buffer, and one slow read can push the time past 3 s by up to the read timeout.
                if (total >= DOWNLOAD_MAX_BYTES || (SystemClock.uptimeMillis() - time) >= CONNECT_TIMEOUT_MS) {
                    break;
                }
            }
            time = SystemClock.uptimeMillis() - time;

            LogFacade.infoObject(TAG + " download size: " + total + ", time=" + time + ", " + urlStr);

            // Bytes per second: 3145728 bytes in 1500 ms gives 2097152. An elapsed time of 0 falls
            // through to the final return of 0.
            if (time > 0) {
                return ((float) total * 1000) / time;
            }
        } catch (IOException e) {
            LogFacade.warnObject(TAG + ", " + e);
            LogFacade.warnThrowable(e);
        } finally {
            closeQuietly(input);
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return 0;
    }

    private static float measurePingDelay(String host) {
        int count = 0;
        long delaySum = 0;
        // do-while runs at least once, so count is never 0 at the division.
        do {
            count++;
            delaySum += pingOnce(host);
        } while (count < PING_MAX_COUNT && delaySum < PING_TIME_BUDGET_MS);
        LogFacade.infoObject(TAG + " ping count: " + count + ", time=" + delaySum + ", " + host);
        // delaySum / count is integer division before the result becomes a float: pings of 800,
        // 900, 700 and 700 ms sum to 3100, which ends the loop, and give 775.
        return delaySum / count;
    }

    /**
     * Tries InetAddress.isReachable with a 3-second timeout first. If that reports unreachable, it
     * runs the system ping once and times only that command. Any exception, a host lookup failure
     * included, returns the 3000 ms default.
     */
    private static long pingOnce(String host) {
        long delay = PING_TIME_BUDGET_MS;
        try {
            long time = SystemClock.uptimeMillis();
            InetAddress inetAddress = InetAddress.getByName(host);
            if (inetAddress.isReachable(CONNECT_TIMEOUT_MS)) {
                delay = SystemClock.uptimeMillis() - time;
            } else {
                time = SystemClock.uptimeMillis();
                // Exit code 0 counts as a reply. The measured time includes starting the process.
                if (Runtime.getRuntime().exec(new String[]{"ping", "-n", "-c", "1", host}).waitFor() == 0) {
                    delay = SystemClock.uptimeMillis() - time;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return delay;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    @Keep
    public static class RegionList {

        public List<Region> nodes;
    }

    @Keep
    public static class Region {

        public String code;
        public String downloadUrl;
        public String pingAddress;

        /**
         * Filled by the test threads in bytes per second and milliseconds. Both stay 0 until
         * measured, and a failed download also leaves 0.
         */
        public float downloadSpeed;
        public float pingDelay;

        @Override
        public String toString() {
            return "Region{" +
                "code='" + code + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", pingAddress='" + pingAddress + '\'' +
                ", downloadSpeed=" + downloadSpeed +
                ", pingDelay=" + pingDelay +
                '}';
        }

        /**
         * Copies only the code and the two measurements. URLs and ping address are not part of the
         * saved results.
         */
        public NodeSpeedResult toResult() {
            NodeSpeedResult result = new NodeSpeedResult();
            result.nodeCode = this.code;
            result.downBps = downloadSpeed;
            result.latency = pingDelay;
            return result;
        }
    }
}
