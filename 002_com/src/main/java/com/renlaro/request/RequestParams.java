package com.renlaro.request;

import com.alibaba.fastjson.JSONObject;

/**
 * The "data" part of a request body; "page" and "option" stay null unless set.
 */
public class RequestParams {
    private final JSONObject data = new JSONObject();
    private JSONObject page;
    private JSONObject option;

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getPage() {
        return page;
    }

    public JSONObject getOption() {
        return option;
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
