package com.renlaro.app.libraries.channel;

/**
 * Follows the room mic: opened or closed, reset, and the apply-queue size.
 */
public interface MicStateListener {

    void onEnabledChanged(boolean enabled);

    void onReset();

    void onQueueSizeChanged(int queueSize);
}
