package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

public interface ChannelHandler2<I, O> {

    O handle(ChannelChain chain, I i) throws ChannelException;

    String getName3();
}
