package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

import java.util.Collection;
import java.util.Collections;

public class PacketToCollectionHandler extends AbstractHandler<Packet2, Collection<Packet2>> {
    @Override
    public Collection<Packet2> handle(ChannelChain chain, Packet2 packet) throws ChannelException {
        return Collections.singleton(packet);
    }
}
