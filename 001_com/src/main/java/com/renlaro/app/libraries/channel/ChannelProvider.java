package com.renlaro.app.libraries.channel;

/**
 * 渠道提供者.
 */
public interface ChannelProvider {
    /**
     * 获取渠道.
     *
     * @return 渠道
     */
    String getChannel();
}
