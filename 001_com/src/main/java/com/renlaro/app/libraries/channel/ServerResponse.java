/*
 * Parses a reply body as JSON, reading the status code from key "c" and the payload text from key
 * "d".
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议的返回值
 */
public class ServerResponse {
    public final int code;
    public final String data;

    public ServerResponse(byte[] responseBody) throws JSONException {
        String jsonString = new String(responseBody);
        // An empty body gives code -1 and empty data; text that is not valid JSON makes the
        // constructor throw JSONException.
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject resObj = new JSONObject(jsonString);
            code = resObj.optInt("c", -1);
            data = resObj.optString("d", "");
        } else {
            code = -1;
            data = "";
        }
    }
}
