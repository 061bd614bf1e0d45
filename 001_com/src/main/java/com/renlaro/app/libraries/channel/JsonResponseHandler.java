/*
 * Adapts raw text replies to JSON callbacks: subclasses implement onJsonResponse and
 * onJsonFailure, and this class parses the reply with JSONObject before choosing which one to
 * call.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseHandler implements ResponseListener {

    @Override
    public void onResponse(int respCode, String resp) {
        // 对请求返回结果进行验证
        if (!TextUtils.isEmpty(resp)) {
            // An empty or null reply calls neither subclass method; text that is not a JSON
            // object, such as [1], goes to onJsonFailure with a null object and the parse
            // exception.
            try {
                JSONObject json = new JSONObject(resp);
                onJsonResponse(json, respCode, resp);
            } catch (JSONException e) {
                HttpDnsLogger.warn("httpdns", "json parse exception, response:" + resp);
                onJsonFailure(null, respCode, resp, e);
            }
        }
    }

    @Override
    public void onFailure(int respCode, String resp, Throwable throwable) {
        // 对请求返回结果进行验证
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject json = new JSONObject(resp);
                // A parsable failure body is passed with a null throwable, so the original
                // exception is not forwarded.
                onJsonFailure(json, respCode, resp, null);
            } catch (JSONException e) {
                HttpDnsLogger.warn("httpdns", "json parse exception, response:" + resp);
                onJsonFailure(null, respCode, resp, e);
            }
        } else {
            onJsonFailure(null, respCode, resp, throwable);
        }
    }

    protected abstract void onJsonResponse(JSONObject jsonObject, int respCode, String resp);

    protected abstract void onJsonFailure(JSONObject jsonObject, int respCode,
                                          String resp, Throwable throwable);
}
