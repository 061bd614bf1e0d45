package com.renlaro.app.libraries.live.datainput;

/**
 * Callback for live push events; onPushError codes come from PushErrorCode.
 */
public interface ILivePushCallback {

    /**
     * 推流成功
     */
    void onPushSuccess();

    /**
     * 推流停止
     */
    void onPushStop();

    /**
     * start PCM fail
     */
    void onStartPCMFail(String url);

    /**
     * 推流错误
     *
     * @param code {@link PushErrorCode}
     * @param msg
     */
    void onPushError(int code, String msg);

    /**
     * 丢帧
     */
    void onDropFrame();
}
