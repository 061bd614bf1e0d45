/*
 * Callback for pipeline outcomes: success, failure, a received packet batch, and errors, each tied
 * to the ChannelMessage involved.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

import java.util.Collection;

public interface PipelineCallback {

    void onSuccess(ChannelMessage message);

    void onFailure(ChannelMessage message, ChannelException e);

    void onReceive(ChannelMessage message, Collection<ChannelPacket> set);

    void onError(ChannelMessage message, ChannelException e);

}
