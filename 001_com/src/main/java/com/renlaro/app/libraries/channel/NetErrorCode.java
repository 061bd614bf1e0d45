/*
 * Holds the client-side error values, all with prefix AEC and grouped by code: 1xxxx for the
 * network, 2xxxx for flow limits, 3xxxx for bad response data, 4xxxx for SDK setup and calls, and
 * 50000 for a missing request handler. All of these codes lie far below the success range
 * NetResponse checks, so a response carrying one never counts as success. The instances are shared
 * and NetError's fields are public, so a change to one is seen by every user; copy() gives a
 * separate value.
 */
package com.renlaro.app.libraries.channel;

/**
 * 错误码：AEC
 * <p />
 * 用户层面
 */
public class NetErrorCode {

    /**
     * Plain HTTP status numbers, kept apart from the NetError values.
     */
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_TIMEOUT = 408;

    //网络异常
    public static final NetResponse.NetError ERR_NO_NETWORK = new NetResponse.NetError("AEC", 10000, "网络竟然崩溃了", "ANDROID_SYS_NO_NETWORK");

    /**
     * Set by parseResponse for every HTTP status other than 200.
     */
    public static final NetResponse.NetError ERR_NETWORK_ERROR = new NetResponse.NetError("AEC", 10001, "网络竟然崩溃了", "ANDROID_SYS_NETWORK_ERROR");

    //触发流控的时候会有的一个错误码
    public static final NetResponse.NetError ERR_FLOW_LIMIT = new NetResponse.NetError("AEC", 20000, "前方拥挤，亲稍等再试试", "ANDROID_SYS_API_FLOW_LIMIT_LOCKED");
    //服务器那边流控的错误
    public static final NetResponse.NetError ERR_ANTI_ATTACK = new NetResponse.NetError("AEC", 20001, "前方拥挤，亲稍等再试试", "ANDROID_SYS_API_41X_ANTI_ATTACK");

    //服务器返回数据异常，比如返回数据为空，那么就是服务端出错
    public static final NetResponse.NetError ERR_JSON_BLANK = new NetResponse.NetError("AEC", 30000, "服务竟然出错了", "ANDROID_SYS_JSONDATA_BLANK");
    /**
     * Used by parseResponse when the body is not valid JSON.
     */
    public static final NetResponse.NetError ERR_JSON_PARSE = new NetResponse.NetError("AEC", 30001, "服务竟然出错了", "ANDROID_SYS_JSONDATA_PARSE_ERROR");
    /**
     * Used by parseResponse when the response has no state block.
     */
    public static final NetResponse.NetError ERR_STATE_BLANK = new NetResponse.NetError("AEC", 30002, "服务竟然出错了", "ANDROID_SYS_STATE_BLANK");

    //MtopSdk错误开始
    public static final NetResponse.NetError ERR_MTOP_INIT = new NetResponse.NetError("AEC", 40000, "服务竟然出错了", "ANDROID_SYS_MTOPSDK_INIT_ERROR");
    public static final NetResponse.NetError ERR_MTOP_CONTEXT_INIT = new NetResponse.NetError("AEC", 40001, "服务竟然出错了", "ANDROID_SYS_MTOPCONTEXT_INIT_ERROR");
    public static final NetResponse.NetError ERR_SIGN = new NetResponse.NetError("AEC", 40002, "服务竟然出错了", "ANDROID_SYS_GENERATE_MTOP_SIGN_ERROR");
    /**
     * parseResponse falls back to this for any failure other than a JSON parse error.
     */
    public static final NetResponse.NetError ERR_REQUEST_CONVERT = new NetResponse.NetError("AEC", 40003, "服务竟然出错了", "ANDROID_SYS_NETWORK_REQUEST_CONVERT_ERROR");
    public static final NetResponse.NetError ERR_ASYNC_TIMEOUT = new NetResponse.NetError("AEC", 40004, "服务竟然出错了", "ANDROID_SYS_MTOP_APICALL_ASYNC_TIMEOUT");
    public static final NetResponse.NetError ERR_ISIGN_INIT = new NetResponse.NetError("AEC", 40005, "服务竟然出错了", "ANDROID_SYS_INIT_MTOP_ISIGN_ERROR");
    //MtopSdk错误结束

    //请求过程中抛出未知异常时使用
    public static final NetResponse.NetError UNKNOWN_ERROR = new NetResponse.NetError("AEC", 10002, "网络竟然崩溃了", "ANDROID_SYS_UNKNOWN_ERROR");

    //没有请求处理器时使用
    public static final NetResponse.NetError ERR_NET_NOT_FOUND = new NetResponse.NetError("AEC", 50000, "网络竟然崩溃了", "ANDROID_SYS_NET_NOT_FOUND");
}
