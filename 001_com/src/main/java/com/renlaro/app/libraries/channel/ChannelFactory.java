/*
 * Builds the two chains ChannelEngine caches per thread: the driver fills a subclass-supplied
 * builder, then the factory fixes each chain's priority and, downstream only, appends the dispatch
 * handler last.
 */
package com.renlaro.app.libraries.channel;

/**
 * 通道工厂，创建上行与下行通道链.
 */
public abstract class ChannelFactory {

    /**
     * 创建上行通道.
     *
     * @return 通道链
     */
    ChannelChain upstreamChain(ChannelDriver driver) {
        // The priority is STATUS_UPSTREAMING (1), so messages in this chain carry that status and
        // failures reach PipelineCallback.onFailure.
        return driver.configureUpstream(upstreamBuilder())
            .setPriority(ChannelMessage.STATUS_UPSTREAMING)
            .build();
    }

    /**
     * 创建下行通道.
     *
     * @return 通道链
     */
    ChannelChain downstreamChain(ChannelDriver driver) {
        // STATE_DOWNSTREAMING is 5, equal to ChannelMessage.STATUS_DOWNSTREAMING, so failures here
        // reach PipelineCallback.onError.
        return driver.configureDownstream(downstreamBuilder())
            // 派发处理器放在链路最后.
            .addHandlerLast("callback", new DispatchHandler())
            .setPriority(ChannelDriver.STATE_DOWNSTREAMING)
            .build();
    }

    /**
     * 创建上行 Builder.
     *
     * @return Builder
     */
    public abstract ChannelChain.Builder upstreamBuilder();

    /**
     * 创建下行 Builder.
     *
     * @return Builder
     */
    public abstract ChannelChain.Builder downstreamBuilder();
}
