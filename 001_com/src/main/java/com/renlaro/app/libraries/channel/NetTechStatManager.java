/*
 * Samples network requests and logs their start, success and failure as technical stat records.
 * Listener callbacks are handed to a single-thread executor, so handling runs off the caller's
 * thread and in submission order. A StatConfig, loaded once from the "net_tech_stat_config"
 * setting, decides which APIs count and what percentage is sampled. The sampling decision and
 * start uptime are stored on the request at start, and later events read them back. The singleton
 * comes from a lazily loaded holder.
 */
package com.renlaro.app.libraries.channel;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetTechStatManager implements NetStatListener {
    private static final String TAG = "NetTechStat";
    private final StatConfig config;
    private final Executor executor;

    public static NetTechStatManager getInstance() {
        return NetTechStatHolder.INSTANCE;
    }

    private NetTechStatManager() {
        this.config = new StatConfig();
        // One core thread, one maximum thread and an unbounded LinkedBlockingQueue mean tasks are
        // never rejected for capacity and run one at a time in order.
        executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        // With no stored config the defaults remain: exclude mode, enabled, 100 percent, and the
        // four log APIs excluded. A parse error is logged, and any fields already assigned before
        // the error keep their new values.
        String configString = (String) ConfigHolder.getInstance().get("net_tech_stat_config", (Object) "");
        if (!TextUtils.isEmpty(configString)) {
            try {
                config.parseConfig(new JSONObject(configString));
            } catch (Throwable th) {
                ImLog.error(TAG, th);
            }
        }
    }

    /*
     * 不需要针对所有的接口进行统计
     * 1、白名单：只统计监控接口名单里的接口 2、黑名单：监控接口名单以外的接口都要上报
     */
    private boolean shouldStat(HttpClient request) {
        if (request == null) {
            return false;
        }

        // The exclude list applies in both modes. Example in exclude mode with an empty monitor
        // list: "cs/app/log.addRealTimeLog" is dropped here, while any other API passes and is
        // counted. In include mode only APIs in the monitor list are counted.
        boolean globalSwitch = config.enabled && !config.excludeApiList.contains(getApiKey(request));
        if (!globalSwitch) {
            return false;
        }

        if (config.mode == StatConfig.MODE_EXCLUDE) {
            return !config.monitorApiList.contains(getApiKey(request));
        } else {
            return config.monitorApiList.contains(getApiKey(request));
        }
    }

    /**
     * The API name is the key when set; otherwise the full URL is, so list entries must match
     * whichever of the two the request carries.
     */
    private String getApiKey(HttpClient request) {
        return TextUtils.isEmpty(request.getApiName()) ? request.getUrl() : request.getApiName();
    }

    @Override
    public void onRequest(final HttpClient request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleRequest(request);
            }
        });
    }

    @Override
    public void onSuccess(final HttpClient request, final NetResponse response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleSuccess(request, response);
            }
        });
    }

    @Override
    public void onFailure(final HttpClient request, final NetResponse response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleFailure(request, response);
            }
        });
    }

    private void handleRequest(HttpClient request) {
        if (shouldStat(request)) {
            Random random = new Random();
            // nextInt(100) yields 0 to 99, so a percentage of 100 samples every request, 0 samples
            // none, and 30 samples about 30 in 100. A new Random is created for each request.
            boolean invoke = random.nextInt(100) < config.percentage;
            request.setStatSampled(invoke);
            // The start uptime is stamped even when the request is not sampled; cost_time later
            // subtracts it from the current uptime.
            request.setStartUptime(SystemClock.uptimeMillis());
            if (request.isStatSampled()) {
                reportStat(request, START_EVENT, null);
            }
        }
    }

    private void handleSuccess(HttpClient request, NetResponse response) {
        // shouldStat is checked again against the current config, and only requests flagged as
        // sampled are reported.
        if (!shouldStat(request)) {
            return;
        }
        if (request.isStatSampled()) {
            reportStat(request, SUCCESS_EVENT, response);
        }
    }

    private void handleFailure(HttpClient request, NetResponse response) {
        if (!shouldStat(request)) {
            return;
        }
        if (request.isStatSampled()) {
            reportStat(request, FAILURE_EVENT, response);
        }
    }

    // 接口请求数据统计
    private static final String START_EVENT = "start";
    private static final String SUCCESS_EVENT = "success";
    private static final String FAILURE_EVENT = "failure";

    /**
     * k1 carries the channel id, k2 the API key and k3 the step name, followed by the parameters
     * from buildStatParams.
     */
    private void reportStat(HttpClient request, String step, @Nullable NetResponse response) {
        Map<String, String> params = buildStatParams(request, response);

        cn.gardero.im.common.stat.BizLogBuilder.forTech("request_analysis")
                .put("k1", request.getChannelId())
                .put("k2", getApiKey(request))
                .put("k3", step).putMap(params).commit();
    }

    private Map<String, String> buildStatParams(HttpClient request,
            @Nullable NetResponse response) {
        // Start time, end time and request id are always present. The outcome fields are added
        // only for success and failure events, which always pass a response.
        Map<String, String> params = new HashMap<>(5);

        // 请求开始时间(ms):接口在本地发起请求的起始时间
        params.put("k4", String.valueOf(request.getStartTime()));
        // 请求结束时间(ms):接口在本地发起请求的结束时间
        params.put("k5", String.valueOf(request.getEndTime()));
        params.put("k6", request.getId());

        if (response != null) {
            // 请求结果码:响应的错误码
            // 请求结果:响应的错误信息
            // 请求耗时(ms):接口请求到响应所耗费的时间
            params.put("cost_time",
                    String.valueOf(SystemClock.uptimeMillis() - request.getStartUptime()));
            params.put("code", String.valueOf(response.getCode()));
            params.put("message", response.getError().getMessage());
        }
        return params;
    }

    public static class StatConfig implements Parser {
        /**
         * MODE_INCLUDE counts only the monitored APIs; MODE_EXCLUDE counts all but them.
         */
        private static int MODE_INCLUDE = 0; // 0:白名单
        private static int MODE_EXCLUDE = 1; // 1:黑名单
        int mode = MODE_EXCLUDE;
        boolean enabled = true;
        int percentage = 100;

        final List<String> monitorApiList = new ArrayList<>();
        final List<String> excludeApiList = new ArrayList<>();

        /**
         * Delegates to parseConfig and returns this same StatConfig.
         */
        @Override
        public Object parse(Object config) {
            return parseConfig(config);
        }

        public StatConfig() {
            excludeApiList.add("cs/app/log.addOffTimeLog");
            excludeApiList.add("cs/app/log.addRealTimeLog");
            excludeApiList.add("cs/app/log.addTechOffTimeLog");
            excludeApiList.add("cs/app/log.addTechRealTimeLog");
        }

        /**
         * Anything other than a JSONObject is ignored and the config is returned as it is. A
         * missing "enable" becomes false and a missing "percentage" becomes 0, so a partial config
         * can switch stats off. A missing "mode" means exclude mode.
         */
        public StatConfig parseConfig(Object config) {
            if (config instanceof JSONObject) {
                JSONObject configObject = (JSONObject) config;

                mode = configObject.optInt("mode", MODE_EXCLUDE);
                enabled = configObject.optBoolean("enable");
                percentage = configObject.optInt("percentage");

                JSONArray monitorApiListArray = configObject.optJSONArray("monitorApiList");
                if (monitorApiListArray != null) {
                    // The monitor list is replaced only when the array is present.
                    monitorApiList.clear();
                    int monitorApiListCount = monitorApiListArray.length();
                    for (int index = 0; index < monitorApiListCount; index++) {
                        String string = monitorApiListArray.optString(index);
                        monitorApiList.add(string);
                    }
                }
                // Exclude entries are only appended, never cleared, so the four default log APIs
                // stay excluded and earlier entries remain.
                JSONArray excludeApiListArray = configObject.optJSONArray("excludeApiList");
                if (excludeApiListArray != null) {
                    int excludeApiListCount = excludeApiListArray.length();
                    for (int index = 0; index < excludeApiListCount; index++) {
                        String string = excludeApiListArray.optString(index);
                        excludeApiList.add(string);
                    }
                }
            }
            return this;
        }
    }

    public interface Parser<T> {
        T parse(Object config);
    }

    /**
     * 单例 Holder.
     */
    private static class NetTechStatHolder {
        private static final NetTechStatManager INSTANCE = new NetTechStatManager();
    }
}
