package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import cn.gardero.im.core.entity.MessageInfo;

/**
 * 接收消息发送的状态响应
 */
public interface MessageStatusListener {
    /**
     * 消息发送成功的回调
     *
     * @param message 已发送的消息
     */
    void onMessageSent(@NonNull MessageInfo message);

    /**
     * 消息发送失败的回调
     *
     * @param message 发送失败的消息
     * @param cause   失败的原因
     * @param des     描述
     */
    void onMessageFailed(@NonNull MessageInfo message, int cause, @NonNull String des);
}
