/*
 * Interface a video view calls to ask its host about the lock state, show or hide controls, toggle
 * fullscreen and handle back presses.
 */
package com.renlaro.app.videoloader.view;

public interface VideoControls {

    // 是否锁定
    boolean isLocked();


    // 用户按下隐藏/显示controls的回调
    void hideControls();
    void showControls();

    void toggleFullscreen();
    void setControlsEnabled(boolean isEnabled);

    void onBackPressed();

    String getDisplayVideoName();
}
