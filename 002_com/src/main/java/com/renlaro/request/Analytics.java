package com.renlaro.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The engine's data service: report() keeps the service host the engine was set up with, send() posts a request there. A reply is {"code": 200, "message": "", "data": {...}}; any
 * other code, a network fault or a bad reply is a failure.
 */
public class Analytics {
    private static final int CODE_SUCCESS = 200;
    private static final int CODE_NETWORK_ERROR = -1;
    private static final int CODE_BAD_REPLY = -2;

    private static final Analytics instance = new Analytics();

    private volatile String host;

    public static Analytics getInstance() {
        return instance;
    }

    public void report(Context context, String host, String publicKey) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public RequestResult send(RequestBuilder request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request.buildJson().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return RequestResult.failure(status, "http status " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            JSONObject reply = JSON.parseObject(body.toString("UTF-8"));
            if (reply == null) {
                return RequestResult.failure(CODE_BAD_REPLY, "empty reply");
            }
            int code = reply.getIntValue("code");
            if (code != CODE_SUCCESS) {
                return RequestResult.failure(code, reply.getString("message"));
            }
            JSONObject data = reply.getJSONObject("data");
            return RequestResult.success(data == null ? new JSONObject() : data);
        } catch (Exception e) {
            Logger.error(e);
            return RequestResult.failure(CODE_NETWORK_ERROR, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
