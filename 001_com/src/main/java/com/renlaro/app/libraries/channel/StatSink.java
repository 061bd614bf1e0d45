package com.renlaro.app.libraries.channel;

/**
 * 统计接口
 */
public interface StatSink {

    /**
     * HTTP缓存命中率
     */
    int STAT_101 = 101;

    /**
     * 被业务端API覆盖的api接口请求。
     */
    int STAT_10000 = 10000;

    /**
     * 被业务端API覆盖的api接口请求返回码。
     */
    int STAT_10001 = 10001;

    /**
     * Mtop请求
     */
    int STAT_10010 = 10010;

    /**
     * Mtop请求返回码
     */
    int STAT_10011 = 10011;

    /**
     * MD5校验错误
     */
    int STAT_10020 = 10020;

    /**
     * 业务侧明确失败返回码
     */
    int STAT_10021 = 10021;

    /**
     * 空白页.
     */
    int STAT_10022 = 10022;

    /**
     * 请求失败资源(NeedAlert).
     */
    int STAT_10023 = 10023;

    /**
     * 无痕加密解密的开始
     */
    int STAT_10100 = 10100;

    /**
     * 无痕加密解密的结束
     */
    int STAT_10101 = 10101;
}
