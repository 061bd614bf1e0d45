package com.renlaro.app.libraries.channel;

/**
 * Receives the overall outcome of an initialization flow.
 */
public interface InitFlowCallback {
    /**
     * 初始化流程全部任务执行成功。
     */
    void onSuccess();

    /**
     * 初始化流程中有任务失败。
     *
     * @param code 失败错误码
     * @param th    失败具体原因
     */
    void onError(int code, Throwable th);
}
