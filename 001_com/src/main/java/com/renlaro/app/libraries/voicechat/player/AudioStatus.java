/*
 * Three player states: initialising, running and stopped.
 */
package com.renlaro.app.libraries.voicechat.player;

public enum AudioStatus {
    INITIALISING,
    /**
     * 播放器正常播放
     */
    RUNNING,
    /**
     * 播放器已经停止
     */
    STOPPED;
}
