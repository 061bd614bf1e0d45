/*
 * Uploads batches of serialized log strings to the log host. The constructor fixes one of four
 * endpoint paths from the business line and sync mode, and load stamps each JSON-object-shaped
 * string with an upload time before sending them all as one array. Results go back through the
 * LoadCallback, with failures wrapped in an Exception that carries the server message.
 */
package com.renlaro.app.stat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.renlaro.app.libraries.channel.AcLogLoader;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.LoadCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 负责对接服务端log接口，上传日志
 *
 */
public class BizLogReporter implements AcLogLoader {

    /**
     * Endpoints for ordinary business lines; the tech pair below serves the tech category.
     */
    public static final String URL_ADD_REAL_TIME_LOG = "/client/1/log.addRealTimeLog";
    public static final String URL_ADD_OFF_TIME_LOG = "/client/1/log.addOffTimeLog";

    public static final String URL_ADD_TECH_REAL_TIME_LOG = "/client/1/log.addTechRealTimeLog";
    public static final String URL_ADD_TECH_OFF_TIME_LOG = "/client/1/log.addTechOffTimeLog";

    private final String bizLine;
    private final String syncMode;
    private final String uploadUrl;

    /**
     * Defaults the sync mode to offline, which resolves to an off-time endpoint.
     */
    BizLogReporter(String bizLine) {
        this(bizLine, "offline");
    }

    BizLogReporter(String bizLine, String syncMode) {
        this.bizLine = bizLine;
        this.syncMode = syncMode;

        this.uploadUrl = resolveUrl(bizLine, syncMode);
    }

    /**
     * Gives a tag such as stat_offline, used only in log lines.
     */
    String getTag() {
        return String.format("%s_%s", bizLine, syncMode);
    }

    /**
     * Only the exact strings tech and real_time change the result; any other line uses the
     * ordinary endpoints and any other mode the off-time one. Example: tech with offline gives the
     * tech off-time URL.
     */
    private String resolveUrl(String bizLine, String syncMode) {
        if (LogCategory.TECH_CATEGORY.equals(bizLine)) {
            return "real_time".equals(syncMode) ? URL_ADD_TECH_REAL_TIME_LOG : URL_ADD_TECH_OFF_TIME_LOG;
        }

        return "real_time".equals(syncMode) ? URL_ADD_REAL_TIME_LOG : URL_ADD_OFF_TIME_LOG;
    }

    @Override
    public void load(String log, final LoadCallback callback) {
        List<String> logs = new ArrayList<>();
        logs.add(log);
        load(logs, callback);
    }

    @Override
    public void load(Collection<String> logs, final LoadCallback callback) {
        JSONArray logArray = new JSONArray();
        for (String log : logs) {
            // 补齐公共属性
            try {
                // 上传时间
                if (!TextUtils.isEmpty(log) && log.startsWith("{") && log.contains(":") && log.endsWith("}")) {
                    // Removes the closing brace, appends the field and a new brace; if this
                    // throws, the error is logged and the unmodified string is still added.
                    log = new StringBuilder(log)
                        .deleteCharAt(log.length() - 1)
                        .append(String.format(",\"%s\":\"%s\"}", "ac_report_time", System.currentTimeMillis()))
                        .toString();
                }
            } catch (Throwable t) {
                LogFacade.errorObject(t);
            }

            logArray.add(log);
        }

        LogFacade.infoObject(
            "BizLogReport %s start upload, size=%s",
            getTag(),
            logArray.size());

        HttpClient request = HttpClient.create()
            .setHost(ChannelHost.LOG)
            .setApi(uploadUrl);


        request.put("logs", logArray);
        request.setCacheMode(1);

        // Both callbacks tolerate a null LoadCallback.
        NetClient.getInstance().requestAsync(request, new DataResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogFacade.infoObject(
                    "BizLogReport %s onSuccess: %s",
                    getTag(),
                    result);

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogFacade.warnObject(
                    "BizLogReport %s onFailure %s, %s",
                    getTag(),
                    code,
                    message);

                if (callback != null) {
                    // The server code is only logged; the callback receives just the message.
                    callback.onFailure(new Exception(message));
                }
            }
        });
    }
}
