/*
 * Supplies the channel that ChannelInfo.getFallbackChannel returns.
 */
package com.renlaro.app.libraries.channel;

public interface FallbackProvider {
    /**
     * 获取fallback的渠道号
     */
    String getFallbackChannel();
}
