/*
 * Contract that a concrete video player implements. Callers hand it a PlayerVideoInfo, drive
 * playback with start, pause, stop and seekTo, and call release to free resources. State changes
 * reach any PlayerListener registered through addPlayerListener. Getters expose position,
 * duration, buffering, video size, rotation and scale settings, along with the View that renders
 * the video.
 */
package com.renlaro.app.videoloader.view;

import android.view.View;

import com.renlaro.app.videoloader.pojo.PlayerVideoInfo;

/**
 * 接口类，由具体使用的播放器实现。
 */
public interface VideoPlayer {


    /**
     * 播放状态的监听接口
     */
    interface PlayerListener {

        void onStart(VideoPlayer player);

        void onError(VideoPlayer player, String errorCode, String errorMsg);

        void onBufferingChanged(VideoPlayer player, boolean isBuffering);

        void onProgress(VideoPlayer player, int progress);

        void onPrepared(VideoPlayer player);

        void onCompletion(VideoPlayer player);

        void onPaused(VideoPlayer player);

        void onResumed(VideoPlayer player);

        void onSeeked(VideoPlayer player);

        void onVideoSizeChanged(VideoPlayer player);

        // 视频旋转角度发生改变时的回调函数
        void onRotated(VideoPlayer player);

        void onStopped(VideoPlayer player);

        void onReleased(VideoPlayer player);
    }

    //设置播放的视频信息/资源等。
    void setVideoInfo(PlayerVideoInfo videoInfo);

    //播放/停止视频。
    void start();
    void pause();
    void stop();

    //回收资源。
    void release();

    //seek/拖动视频。
    void seekTo(long to);

    //视频是否处于播放状态
    boolean isPlaying();

    //声音是否开启。
    boolean isVoiceEnabled();

    //当前播放器是否处于暂停状态。
    boolean isPaused();

    /**
     * When true, the player should restart the video after it completes instead of stopping.
     */
    void setLoop(boolean isLoop);

    //停止时是否清除画面
    void setClearFrameWhenStop(boolean isSetClearFrame);

    void setVoiceEnabled(boolean enable);

    /**
     * @return 播放的进度
     */
    long getCurrentPosition();

    /**
     * @return 播放时长
     */
    long getDuration();

    int getBufferPercentage();
    int getVideoWidth();
    int getVideoHeight();

    //播放器是否就绪：已准备、未停止，且在播放或暂停中。
    boolean isPlayerReady();

    // 视频方向
    int getVideoRotation();

    /**
     * Works with getRotate as a set/get pair for a rotation value on the player, separate from
     * getVideoRotation.
     */
    void setRotate(int rotate);

    int getRotate();

    String getOption(String key);

    //设置视频显示的缩放模式
    void setScaleType(int scaleType);

    // 获得video view
    View getVideoView();

    /**
     * VideoPlayerView extends PlayerListener, so a view can register itself here to follow
     * playback state.
     */
    void addPlayerListener(PlayerListener listener);
    void removePlayerListener(PlayerListener listener);
}
