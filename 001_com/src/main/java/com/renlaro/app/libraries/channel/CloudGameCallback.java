package com.renlaro.app.libraries.channel;

import java.util.Map;

/**
 * Events of one cloud-game session, as the engine reports them.
 */
public interface CloudGameCallback {

    void onCloudGameError(boolean playable, int errorCode, String message);

    void onCloudGameInfo(int infoCode, Map<String, Object> extra);

    void onCloudGameStart();

    void onCloudGameVideoFrameData(byte[] data);

    void onCloudGameAudioFrameData(byte[] data);
}
