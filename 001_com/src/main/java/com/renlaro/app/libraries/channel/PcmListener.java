/*
 * Receives raw game audio bytes for a channel to consume.
 */
package com.renlaro.app.libraries.channel;

public interface PcmListener {

    /**
     * 收到游戏音频数据的回调
     */
    void onGameData(byte[] data);
}
