package com.renlaro.app.libraries.channel;

/**
 * Code values follow ImErrorCode.
 */
public interface MessageDeliveryListener {
    /**
     * 一条消息发送的结果回调
     *
     * @param traceId 此消息发送的追踪标识
     * @param code    发送结果的错误码
     * @param desc    关于消息发送结果的提示语
     */
    void onSendResult(String traceId, int code, String desc);
}
