/*
 * Uploads batches of serialized log entries to the log host as an AcLogLoader. The constructor
 * picks the endpoint from alias and report type: "tech" uses the tech paths and every other alias
 * the general ones, while REAL_TIME picks a real-time path and any other type an off-time path.
 * load wraps the entries in a JSONArray, appends "ac_report_time" to each entry that looks like a
 * JSON object, posts the array as "logs" with no retries, and forwards the outcome to the
 * callback.
 */
package cn.gardero.im.common.stat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.renlaro.app.libraries.channel.AcLogLoader;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.LoadCallback;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServerHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BizLogReporter implements AcLogLoader {

    public static final String TAG = "BizLogReport";

    private final String alias;
    private final String logType;
    private final String endpoint;

    BizLogReporter(String alias) {
        // The report type defaults to OFFLINE.
        this(alias, ReportType.OFFLINE);
    }

    BizLogReporter(String alias, @ReportType String logType) {
        this.alias = alias;
        this.logType = logType;
        this.endpoint = resolveEndpoint(alias, logType);
    }

    public static final String OFF_TIME_LOG_PATH = "cs/app/log.addOffTimeLog";
    public static final String REAL_TIME_LOG_PATH = "cs/app/log.addRealTimeLog";

    public static final String TECH_OFF_TIME_LOG_PATH = "cs/app/log.addTechOffTimeLog";
    public static final String TECH_REAL_TIME_LOG_PATH = "cs/app/log.addTechRealTimeLog";

    /**
     * For example, "tech_real_time"; it is used only in debug logs.
     */
    String getKey() {
        return String.format("%s_%s", alias, logType);
    }

    private String resolveEndpoint(String alias, @ReportType String reportType) {
        if ("tech".equals(alias)) {
            return ReportType.REAL_TIME.equals(reportType) ? TECH_REAL_TIME_LOG_PATH : TECH_OFF_TIME_LOG_PATH;
        }
        return ReportType.REAL_TIME.equals(reportType) ? REAL_TIME_LOG_PATH : OFF_TIME_LOG_PATH;
    }

    @Override
    public void load(String content, LoadCallback callback) {
        List<String> contents = new ArrayList<>();
        contents.add(content);
        load(contents, callback);
    }

    @Override
    public void load(Collection<String> content, final LoadCallback callback) {
        final JSONArray array = new JSONArray();
        // Entries are added to the array as raw strings, not as parsed JSON.
        for (String json : content) {
            try {
                if (!TextUtils.isEmpty(json)) {
                    // For example, {"a":"1"} becomes {"a":"1","ac_report_time":"<millis>"}. The
                    // ":" check leaves "{}" unchanged, since cutting its brace would give "{,".
                    if (json.startsWith("{") && json.contains(":") && json.endsWith("}")) {
                        // append the report time as an extra field of the JSON object
                        json = new StringBuilder(json)
                                .deleteCharAt(json.length() - 1)
                                .append(String.format(",\"%s\":\"%s\"}",
                                        "ac_report_time",
                                        System.currentTimeMillis())).toString();
                    }
                }
            } catch (Throwable ignore) {
                ImLog.error("IM_SDK", ignore);
            }
            // Empty or non-object entries are still added unchanged.
            array.add(json);
        }
        ImLog.debug("IM_SDK", "BizLogReport %s start upload, size=%s", getKey(), array.size());
        final HttpClient httpClient = HttpClient.newRequest().setHost(ServerHost.HOST_LOG)
                .setPath(endpoint);
        httpClient.addParam("logs", array);
        httpClient.setRequestType(1);
        // With no retries, a failed request goes straight to onFailure.
        httpClient.setRetryCount(0);
        NetClient.getInstance().requestWithType5(httpClient, new DataResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ImLog.debug("IM_SDK", "BizLogReport %s onSuccess: %s", getKey(), result);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                ImLog.debug("IM_SDK", "BizLogReport %s onFailure %s, %s", getKey(), code, message);
                if (callback != null) {
                    // Only the message reaches the callback; the code is logged and dropped.
                    callback.onFailure(new Exception(message));
                }
            }
        });
    }

}
