package com.renlaro.app.libraries.channel;

/**
 * <pre>
 * 上报返回结果回调接口
 * </pre>
 */
public interface ResponseListener {

    /**
     * 返回服务器返回的内容
     */
    void onResponse(int reponseCode, String responseStr);

    /**
     * 请求失败时回调
     */
    void onFailure(int errorCode, String errorMsg, Throwable throwable);
}
