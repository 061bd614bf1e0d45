package com.renlaro.app.libraries.channel;

/**
 * 聊天类型
 */
public @interface ChatType {

    /**
     * 单聊
     */
    int SINGLE = 1;

    /**
     * 群聊
     */
    int GROUP = 2;

    /**
     * 系统消息（通知）
     */
    int SYSTEM = 3;

}
