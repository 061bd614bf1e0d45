package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

public interface ChainHandler<I, O> {

    O handle(ChannelChain chain, I i) throws ChannelException;

    String getName();
}
