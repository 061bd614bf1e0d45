/*
 * Contract for the on-screen player UI: it receives playback callbacks as a PlayerListener and is
 * bound to a VideoPlayer and a VideoControls host.
 */
package com.renlaro.app.videoloader.view;

import android.view.View;

public interface VideoPlayerView extends VideoPlayer.PlayerListener {


    void onPlayClicked();
    void onPauseClicked();

    // 设置Player的事件监听回调函数。
    void setEventListener(VideoControls listener);

    // 设置具体实现的VideoPlayer。
    void setVideoPlayer(VideoPlayer player);

    View getView();

    void setFullscreen(boolean fullscreen);

    boolean isShowing();

    // 隐藏VideoPlayerView
    void hide();

    void setLocked(boolean isLocked);
}
