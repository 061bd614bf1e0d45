/*
 * Registers a producer class against a context with isDbChannel and isCacheChannel flags; one
 * overload also takes autoRun.
 */
package com.renlaro.app.libraries.channel;

public interface ChannelRegistrar<T extends ChannelContext> {

    void register(T context, Class channelProducerClass, boolean isDbChannel, boolean isCacheChannel);

    void register(T context, Class channelProducerClass, boolean isDbChannel, boolean isCacheChannel, boolean autoRun);
}
