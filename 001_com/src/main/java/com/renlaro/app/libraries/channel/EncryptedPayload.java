/*
 * Carries the four parts of an encrypted request and serializes them as a compact JSON object.
 */
package com.renlaro.app.libraries.channel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加密通道的请求payload.
 */
public class EncryptedPayload {
    private String key;
    private int version;
    private String data;
    private String iv;

    public EncryptedPayload(String key, int version, String data, String iv) {
        this.key = key;
        this.version = version;
        this.data = data;
        this.iv = iv;
    }

    @Override
    public String toString() {
        // Fields go under one-letter keys: k for the key, v for the version, d for the data and i
        // for the IV. A JSONException is only printed, so the text of whatever was put so far is
        // still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("k", key);
            jsonObject.put("v", version);
            jsonObject.put("d", data);
            jsonObject.put("i", iv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
