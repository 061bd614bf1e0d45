package com.renlaro.app.libraries.channel;

/**
 * The seek-help service other modules reach through ServiceLocator.getHelpService().
 */
public interface SeekHelpService {

    void showSeekHelpDialog(long gameId);

    void addListener(ChannelMessageListener listener);

    void removeListener(ChannelMessageListener listener);

    void hasSeekHelp(long gameId, DataResultCallback<Boolean> callback);

    void getHelpId(long gameId, DataResultCallback<Long> callback);
}
