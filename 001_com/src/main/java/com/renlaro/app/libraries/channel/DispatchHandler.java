/*
 * Ends an inbound chain: it hands the batch and the chain's current message to the chain's parent,
 * marks the chain succeeded and returns null, so nothing further runs.
 */
package com.renlaro.app.libraries.channel;

import java.util.Collection;

public class DispatchHandler extends AbstractHandler<Collection<ChannelPacket>, Collection<ChannelPacket>> {
    @Override
    public Collection<ChannelPacket> handle(ChannelChain chain, Collection<ChannelPacket> packets) {
        chain.getParent().onReceiveBatch(chain.getCurrent(), packets);
        chain.succeed();
        return null;
    }
}
