package com.renlaro.app.libraries.channel;

import android.util.Pair;

import org.json.JSONObject;

/**
 * 接口模拟提供器
 */
public interface MockProvider {

    /**
     * 构建模拟后的响应
     * @param api api名称
     * @param data 请求参数
     * @return Pair被模拟数据
     */
    Pair<Boolean, ? extends Response > mock(String api, JSONObject data);
}
