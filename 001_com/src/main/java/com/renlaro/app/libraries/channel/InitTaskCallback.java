package com.renlaro.app.libraries.channel;

/**
 * 用于异步初始化的回调，务必调用。
 */
public interface InitTaskCallback {
    /**
     * 任务成功。
     */
    void onSuccess();

    /**
     * 任务失败。
     * @param message 失败原因。
     */
    void onError(int code, String message);
}
