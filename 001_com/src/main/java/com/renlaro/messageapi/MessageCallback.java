package com.renlaro.messageapi;

/**
 * Called once for each incoming message.
 */
public interface MessageCallback {

    /**
     * 当收到单条消息时回调
     *
     * @param event 新消息的回调
     */
    void onMessage(cn.gardero.im.core.entity.ConversationEvent event);
}
