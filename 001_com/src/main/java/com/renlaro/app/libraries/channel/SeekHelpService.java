package com.renlaro.app.libraries.channel;

/**
 * The seek-help service other modules reach through ServiceLocator.getHelpService().
 */
public interface SeekHelpService {

    void showSeekHelpDialog(long groupId);

    void addListener(ChannelMessageListener listener);

    void removeListener(ChannelMessageListener listener);

    void hasSeekHelp(long groupId, DataResultCallback<Boolean> callback);

    void getHelpId(long channelId, DataResultCallback<Long> callback);
}
