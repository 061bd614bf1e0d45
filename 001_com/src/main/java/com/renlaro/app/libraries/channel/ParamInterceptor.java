package com.renlaro.app.libraries.channel;

import org.json.JSONObject;

/**
 * 请求参数拦截器
 */
public interface ParamInterceptor {

    /**
     * 拦截请求参数
     * @param input 请求参数
     */
    JSONObject intercept(JSONObject input);
}
