/*
 * Builds a request envelope, serializes it with JsonSerializer and hands the text to the shared
 * HttpRequestManager, returning the holder that execute gives back.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

import java.util.Map;

public final class ReportSender {

    public static final HttpRequestManager factory = HttpRequestManager.getInstance();
    private static final String TAG = ReportSender.class.getSimpleName();

    public static WeakCallbackHolder sendReport(Context context, String url, Map<String, Object> data,
                                             ClientInfo clientInfo, ResponseListener listener) {
        // Locks the ClientInfo so calls sharing it build and serialize their envelopes one at a
        // time; a null clientInfo throws NullPointerException here.
        synchronized (clientInfo) {
            RequestJson reqJson = new RequestJson(clientInfo);
            // Each call gets a new id from IdGenerator, stored as text.
            reqJson.id = "" + IdGenerator.nextId();
            reqJson.data = data;

            String reportContent = JsonSerializer.toJson(reqJson);
            HttpDnsLogger.debug(TAG, "Before encrypt, url=%s, reportContent=%s.", url, reportContent);
            HttpDnsLogger.debug(TAG, "After encrypt, url=%s, reportContent=%s.", url, reportContent);
            return factory.execute(context, url, reportContent, listener);
        }
    }

    /**
     * Sends a caller-built envelope as is, with no lock and no new id.
     */
    public static WeakCallbackHolder sendReport(Context context, String url, RequestJson requestJson, ResponseListener listener) {
        String reportContent = JsonSerializer.toJson(requestJson);
        HttpDnsLogger.debug(TAG, "Before encrypt, url=%s, reportContent=%s.", url, reportContent);
        HttpDnsLogger.debug(TAG, "After encrypt, url=%s, reportContent=%s.", url, reportContent);
        return factory.execute(context, url, reportContent, listener);
    }
}
