package com.renlaro.app.libraries.channel;

import android.support.annotation.Nullable;

import cn.gardero.im.channel.exception.ChannelException;

/**
 * 驱动监听器.
 */
public interface ChannelDriverListener {

    /**
     * 通道引擎启动.
     *
     * @param driver 驱动
     */
    void onStart(ChannelDriver driver);

    /**
     * 通道引擎接收到消息数据.
     *
     * @param driver  驱动
     * @param message 消息
     */
    void onPacket(ChannelDriver driver, Packable message);

    /**
     * 上行处理异常.
     *
     * @param driver    驱动
     * @param errorCode 错误码
     * @param error     错误信息
     */
    void onUpstreamError(ChannelDriver driver, int errorCode, @Nullable ChannelException error);

    /**
     * 下行处理异常.
     *
     * @param driver    驱动
     * @param errorCode 错误码
     * @param error     错误信息
     */
    void onDownstreamError(ChannelDriver driver, int errorCode, @Nullable ChannelException error);

    /**
     * 通道引擎停止.
     *
     * @param driver 驱动
     */
    void onStop(ChannelDriver driver);

    /**
     * 驱动适配器.
     */
    class ChannelDriverListenerAdapter implements ChannelDriverListener {

        /**
         * Empty implementations let subclasses override only the events they need.
         */
        @Override
        public void onStart(ChannelDriver driver) {

        }

        @Override
        public void onPacket(ChannelDriver driver, Packable message) {

        }

        @Override
        public void onUpstreamError(ChannelDriver driver, int errorCode, @Nullable ChannelException error) {

        }

        @Override
        public void onDownstreamError(ChannelDriver driver, int errorCode, @Nullable ChannelException error) {

        }

        @Override
        public void onStop(ChannelDriver driver) {

        }
    }
}
