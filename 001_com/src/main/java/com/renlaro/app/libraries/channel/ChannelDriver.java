package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.ChannelConnector;

/**
 * 通道驱动抽象类.
 */
public abstract class ChannelDriver {

    /**
     * Log tag shared by driver subclasses.
     */
    protected static final String TAG = "ChannelIO >> Driver";

    /** 初始状态. */
    public static final int STATE_INIT = 1;

    /** 上行执行阶段. */
    public static final int STATE_UPSTREAMING = 2;

    /** 终止阶段. */
    public static final int STATE_ABORT = 3;

    /** 数据传输阶段. */
    public static final int STATE_TRANSFERING = 4;

    /** 下行执行阶段. */
    public static final int STATE_DOWNSTREAMING = 5;

    /** 成功阶段. */
    public static final int STATE_SUCCESS = 6;

    /** 事件监听器. */
    protected ChannelDriverListener listener = new ChannelDriverListener.ChannelDriverListenerAdapter();

    /**
     * 配置通道的监听器.
     *
     * @param listener 监听器
     */
    public void setListener(ChannelDriverListener listener) {
        // Replaces the default no-op listener; ChannelEngine installs its own listener here in
        // its constructor.
        this.listener = listener;
    }

    /**
     * 配置上行处理阶段.
     *
     * @param builder 通道链构建者
     * @return 通道链构建者
     */
    public abstract ChannelChain.Builder configureUpstream(ChannelChain.Builder builder);

    /**
     * ChannelEngine.stop calls this method.
     */
    public abstract void start();

    /**
     * 使用管道信息建立通道.
     *
     * @param channel 管道信息
     */
    public abstract void send(ChannelConnector channel);

    /**
     * 数据包到达，处理数据包.
     *
     * @param message 消息
     */
    public abstract void onReceive(Packable message);

    /**
     * 配置下行处理阶段.
     *
     * @param builder 通道链构建者
     * @return 通道链构建者
     */
    public abstract ChannelChain.Builder configureDownstream(ChannelChain.Builder builder);
}
