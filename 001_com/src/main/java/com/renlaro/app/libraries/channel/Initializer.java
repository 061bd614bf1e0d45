package com.renlaro.app.libraries.channel;

/**
 * 初始化类接口.
 */
public interface Initializer {
    /**
     * 初始化方法.
     *
     * @param config 初始化配置数据.
     */
    void init(ChannelSdkConfig config);
}
