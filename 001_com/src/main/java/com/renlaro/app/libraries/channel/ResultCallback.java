package com.renlaro.app.libraries.channel;

/**
 * 通用的结果回调。
 */
public interface ResultCallback<T> {
    /**
     * 成功回调。
     * @param t 成功结果（请根据实际场景而定不同的类型）。
     */
    void onSuccess(T t);

    /**
     * 失败回调。
     * @param code      失败错误码。
     * @param message   失败错误消息。
     */
    void onError(int code, String message);

}
