package com.renlaro.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.sdk.CoreProxy;
import com.renlaro.util.Logger;

import java.util.ArrayList;
import java.util.Random;

/**
 * Builds one request: getUrl() gives the endpoint and buildJson() gives the body, holding the
 * parameters added through put(). Instances are not shared; create() returns a fresh one each
 * time.
 */
public class RequestBuilder {
    private String host;
    private String path;
    private final RequestParams params = new RequestParams();

    private String cachedUrl;
    private final Context context = CoreProxy.getContext();

    /**
     * Body keys are "id", "client" and "data". "page" and "option" are added only when non-null. A
     * JSONException is logged and the object built so far is still returned.
     */
    private JSONObject buildRequest(RequestParams params) {
        JSONObject out = new JSONObject();
        try {
            out.put("id", createId());
            out.put("client", buildClientInfo().toJSONString());
            out.put("data", params.getData());

            if (params.getPage() != null) {
                out.put("page", params.getPage());
            }

            if (params.getOption() != null) {
                out.put("option", params.getOption());
            }
        } catch (JSONException e) {
            Logger.error(e);
        }

        return out;
    }

    /**
     * Create a new instance of RequestBuilder
     */
    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    /**
     * Millisecond time shifted left 10 bits, OR'd with a random value from 0 to 1023. Example:
     * time 1000 with random 5 gives 1000*1024+5 = 1024005. Ids created in different milliseconds
     * never collide; ids created in the same millisecond collide with odds of 1 in 1024.
     */
    private long createId() {
        Random random = new Random();
        // The & 0x3FF changes nothing for nextInt(1024). It keeps the random part inside the low
        // 10 bits if the bound is ever raised.
        return System.currentTimeMillis() << 10 | random.nextInt(1024) & 0x3FF;
    }

    /**
     * A new Random and new client info are built on every request. "ver" here must stay in step
     * with the "cver" written in getUrl().
     */
    private JSONObject buildClientInfo() {
        JSONObject out = new JSONObject();
        out.put("caller", "native");                // 请求来源
        out.put("os", "android");                   // 设备信息
        out.put("ver", "2.2.1");                    // 版本号
        out.put("vc", String.valueOf(1));           // 版本号(只接受整型)
        out.put("build", "");
        out.put("ut", "");                          // token
        out.put("hostAppId", CoreProxy.getDeviceInfo());     // 厂商ID
        out.put("hostAppKey", CoreProxy.getCoreVersion());   // 厂商Key
        out.put("ex", buildDeviceInfo());           // 设备信息扩展
        return out;
    }

    private JSONObject buildDeviceInfo() {
        JSONObject out = new JSONObject();
        out.put("brand", Build.BRAND);              // 手机品牌
        out.put("model", Build.MODEL);              // 手机型号
        out.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));   // SDK 版本号
        out.put("packageName", context.getPackageName()); // 程序包名
        out.put("network", NetworkTypeDetector.getInstance(context).getNetworkType()); // 网络信息
        return out;
    }

    /**
     * set data service host
     * @param host, the host of data service, such as http://host.example
     */
    public RequestBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    /**
     * set data service path
     * @param path, the data service path
     */
    public RequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Add a parameter
     * @param key Data key. For example, "name"
     * @param value Data value. For example, "i love you"
     * @return this
     */
    public RequestBuilder put(String key, Integer value) {
        params.put(key, value);
        return this;
    }

    /**
     * Add a parameter
     * @param key Data key. For example, "name"
     * @param value Data value. For example, "i love you"
     * @return this
     */
    public RequestBuilder put(String key, Long value) {
        params.put(key, value);
        return this;
    }

    /**
     * Add a parameter
     * @param key Data key. For example, "name"
     * @param value Data value. For example, "i love you"
     * @return this
     */
    public RequestBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * return service url
     * @return the service url
     */
    public String getUrl() {
        // cachedUrl is only ever read here and never assigned, so this early return is never taken
        // and the URL is rebuilt on each call.
        String url = cachedUrl;

        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        String host = this.host;
        String path = this.path;
        if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
            url = String.format("%s%s?df=adat&cver=%s&os=android", host, path, "2.2.1");
        } else {
            url = String.format("%s/%s?df=adat&cver=%s&os=android", host, path, "2.2.1");
        }

        return url;
    }

    /**
     * build json data for data service
     * @return the json string for service
     */
    public String buildJson() {
        return buildRequest(params).toJSONString();
    }

    /**
     * Send data async for you, and return the data or error information by Callback
     * Notice: the Callback will execute in main thread
     *
     * @param callback the callback for receive result
     */
    public void sendAsync(final RequestCallback<JSONObject> callback) {
        // doInBackground runs on the shared thread pool, so requests are not serialized against
        // each other. onPostExecute runs on the main thread, so the callback must not block.
        new AsyncTask<Void, Void, RequestResult>() {
            @Override
            protected RequestResult doInBackground(Void... params) {
                return Analytics.getInstance().send(RequestBuilder.this);
            }

            @Override
            protected void onPostExecute(RequestResult result) {
                // result is dereferenced without a check, so Analytics.send must never return null
                // here.
                if (result.isSuccess()) {
                    callback.onSuccess(result.getData());
                } else {
                    callback.onFailure(result.getError().getCode(), result.getError().getMessage());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // The hash combines host, path and params in that order. equals() still compares identity,
        // so two builders with the same fields hash alike but are not equal.
        ArrayList<Object> objects = new ArrayList<>();
        objects.add(host);
        objects.add(path);
        objects.add(params);
        return objects.hashCode();
    }

    @Override
    public String toString() {
        // Serializes the builder's readable properties, so the output depends on the getters
        // fastjson finds on this class.
        return JSON.toJSONString(this);
    }
}
