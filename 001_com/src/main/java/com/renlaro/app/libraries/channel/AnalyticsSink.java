package com.renlaro.app.libraries.channel;

import java.util.HashMap;

/**
 * 数据上报方式
 */
public interface AnalyticsSink {

    /**
     * 发送请求
     *
     * @param category 事件分类
     * @param prefab   事件名
     * @param params   参数
     */
    void send(String category, String prefab, HashMap<String, String> params);

    /**
     * 立即上报数据
     */
    void flush();
}
