package com.renlaro.app.libraries.channel;

/**
 * The game and seek-help entry reached through ServiceLocator.getMediaService().
 */
public interface MediaService {
    void queryRoomId(long gameId, DataResultCallback<Long> callback);

    void getSeekHelpState(long gameId, DataResultCallback<Boolean> callback);

    void openSeekHelp(long gameId);

    void openGame(long gameId);

    void registerListener(ChannelMessageListener listener);

    void unregisterListener(ChannelMessageListener listener);
}
