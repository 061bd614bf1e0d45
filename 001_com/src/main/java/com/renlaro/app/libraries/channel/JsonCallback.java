package com.renlaro.app.libraries.channel;

import org.json.JSONObject;

/**
 * Json回调.
 */
public interface JsonCallback {
    /**
     * 获取执行结果.
     *
     * @param data 数据
     */
    void onResult(JSONObject data);
}
