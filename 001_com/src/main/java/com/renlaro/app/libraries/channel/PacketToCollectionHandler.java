/*
 * Wraps one packet in an immutable single-element set, so a single-packet path can feed handlers
 * that take a collection, such as DecryptHandler.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

import java.util.Collection;
import java.util.Collections;

public class PacketToCollectionHandler extends AbstractHandler<ChannelPacket, Collection<ChannelPacket>> {
    @Override
    public Collection<ChannelPacket> handle(ChannelChain chain, ChannelPacket packet) throws ChannelException {
        return Collections.singleton(packet);
    }
}
