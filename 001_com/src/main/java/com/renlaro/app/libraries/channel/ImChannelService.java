package com.renlaro.app.libraries.channel;

/**
 * IM 通道管理服务.
 */
public interface ImChannelService extends CommandChannel {

    /** 成功启动 IM 服务. */
    int CODE_START = 400001;

    /** 成功暂停 IM 服务. */
    int CODE_PAUSE = 400002;

    /** 成功停止 IM 服务. */
    int CODE_STOP = 400003;

    /**
     * 添加状态监听器.
     *
     * @param listener {@link StateListener}
     */
    void addCallback(StateListener listener);

    /** 重连服务器. */
    void reconnect();

    /** 断开连接，可调 {@link #connect()} 恢复服务. */
    void disconnect();

    /** 立即断开连接，不等待挂起延时. */
    void disconnectImmediately();

    /** 连接服务器. */
    void connect();

    /** IM 连接状态监听器. */
    interface StateListener {

        /** 连接成功. */
        void onConnected();

        /** 连接断开. */
        void onDisconnected();
    }
}
