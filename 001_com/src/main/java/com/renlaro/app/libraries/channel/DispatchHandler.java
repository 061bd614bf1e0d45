package com.renlaro.app.libraries.channel;

import java.util.Collection;

public class DispatchHandler extends AbstractHandler<Collection<Packet2>, Collection<Packet2>> {
    @Override
    public Collection<Packet2> handle(ChannelChain chain, Collection<Packet2> packets) {
        chain.getParent().onReceiveBatch(chain.getCurrent(), packets);
        chain.succeed();
        return null;
    }
}
