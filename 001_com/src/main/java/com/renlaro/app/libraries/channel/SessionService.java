/*
 * Session service whose disconnect takes a reason, with kicked and timeout codes.
 */
package com.renlaro.app.libraries.channel;

/**
 * IM 用户会话管理服务.
 */
public interface SessionService extends LifecycleModule {

    /** 被踢. */
    int CODE_KICKED = 300001;

    /** 连接超时. */
    int CODE_TIMEOUT = 300002;

    void disconnect(String reason);
}
