package com.renlaro.messageapi;

/**
 * Reports the total unread count across all conversations.
 */
public interface CountCallback {

    /**
     * 获取总的未读消息数
     * @param count 所有未读消息数
     */
    void onCount(long count);
}
