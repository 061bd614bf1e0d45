package com.renlaro.request;

import com.alibaba.fastjson.JSONObject;

/**
 * Outcome of one request: the reply's "data" object on success, or an error code and message.
 */
public class RequestResult {
    private final JSONObject data;
    private final Error error;

    private RequestResult(JSONObject data, Error error) {
        this.data = data;
        this.error = error;
    }

    public static RequestResult success(JSONObject data) {
        return new RequestResult(data, null);
    }

    public static RequestResult failure(int code, String message) {
        return new RequestResult(null, new Error(code, message));
    }

    public boolean isSuccess() {
        return error == null;
    }

    public JSONObject getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public static class Error {
        private final int code;
        private final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
