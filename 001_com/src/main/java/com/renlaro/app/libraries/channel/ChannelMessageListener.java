package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageInfo;

/**
 * Told on the UI thread when a game-help message is added to or removed from a game's channel.
 */
public interface ChannelMessageListener {

    void onReceiveMessage(long gameId, MessageInfo message);

    void onMessageUpdate(long gameId, MessageInfo message);
}
