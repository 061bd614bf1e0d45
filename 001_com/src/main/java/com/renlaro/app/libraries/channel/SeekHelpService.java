package com.renlaro.app.libraries.channel;

/**
 * The seek-help service other modules reach through ServiceLocator.getHelpService().
 */
public interface SeekHelpService {

    void showSeekHelpDialog(long groupId);

    void addListener(ChannelMessageListener listener);

    void removeListener(ChannelMessageListener listener);

    void hasSeekHelp(long groupId, ResultCallback6<Boolean> callback);

    void getHelpId(long channelId, ResultCallback6<Long> callback);
}
