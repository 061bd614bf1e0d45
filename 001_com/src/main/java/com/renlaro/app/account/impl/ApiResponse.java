/*
 * Wraps a NetResponse: the code and message come from its error, and the data is re-parsed into an
 * org.json object.
 */
package com.renlaro.app.account.impl;

import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.libraries.channel.Response;

import org.json.JSONObject;

public class ApiResponse implements Response {

    private static final int HTTP_OK = 200;
    private static final int CODE_MULTIPLIER = 10000;

    private final int code;
    private final String message;
    private JSONObject data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getDesc() {
        return message;
    }

    @Override
    public boolean isSuccess() {
        // Success means the code divided by 10000 equals 200, using integer division. Example:
        // 2000005 / 10000 = 200, so it succeeds; 4000001 gives 400, so it fails.
        return (code / CODE_MULTIPLIER) == HTTP_OK;
    }

    @Override
    public JSONObject getData() {
        return data;
    }

    public ApiResponse(NetResponse response) {
        code = response.getError().getCode();
        message = response.getError().getMessage();

        try {
            // Any failure while converting, including missing data, leaves an empty JSONObject, so
            // getData never returns null.
            data = new JSONObject(response.getData().toJSONString());
        } catch (Exception e) {
            data = new JSONObject();
        }
    }

}
