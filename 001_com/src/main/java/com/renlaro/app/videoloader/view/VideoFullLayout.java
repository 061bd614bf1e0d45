package com.renlaro.app.videoloader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvevia.videoplayer.api.base.UVideoPlayerProxy;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.videoloader.HostAppVideoLoader;
import com.renlaro.app.videoloader.pojo.PlayerVideoInfo;

/**
 * 全屏视频：先显示封面，play 时向插件取播放器并播放给定地址；点击整块区域回调 setData 传入的监听。
 * setControlsVisible(true) 时叠加 FullVideoControlView（播放/暂停、静音、拖动进度），点击区域再显示它
 */
public class VideoFullLayout extends FrameLayout implements VideoControls {

    private final ImageView coverView;
    private AcgVideoPlayerImpl playerView;
    private FullVideoControlView controlView;
    private boolean loadingPlayer;
    private boolean playPending;

    private String videoUrl;
    private int rotate;
    private boolean loop;
    private boolean voiceEnable = true;
    private boolean simpleMode;
    private boolean controlsVisible;

    public VideoFullLayout(Context context) {
        this(context, null);
    }

    public VideoFullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public void setControlsVisible(boolean visible) {
        this.controlsVisible = visible;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (playerView != null) {
            playerView.setLoop(loop);
        }
    }

    public void setVoiceEnable(boolean enable) {
        this.voiceEnable = enable;
        if (playerView != null) {
            playerView.setVoiceEnabled(enable);
        }
    }

    public void setData(String pictureUrl, String url) {
        setData(pictureUrl, url, 0, 0, 0, null);
    }

    public void setData(String pictureUrl, String url, int width, int height, int rotate, OnClickListener listener) {
        this.videoUrl = url;
        this.rotate = rotate;
        if (!TextUtils.isEmpty(pictureUrl)) {
            ImageLoadHelper.loadImage(coverView, pictureUrl);
        }
        setOnClickListener(listener);
        if (playerView != null) {
            playerView.setRotate(rotate);
            playerView.setVideoInfo(new PlayerVideoInfo(url));
        }
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isPlaying() {
        return playerView != null && playerView.isPlaying();
    }

    public void play() {
        if (playerView != null) {
            playerView.start();
            return;
        }
        playPending = true;
        if (loadingPlayer) {
            return;
        }
        loadingPlayer = true;
        HostAppVideoLoader.getInstance(getContext()).createPlayer("sys", new HostAppVideoLoader.LoadCallback() {
            @Override
            public void onError(int code, String msg) {
                loadingPlayer = false;
                LogFacade.warnObject("VideoFullLayout load player failed " + code + " " + msg);
            }

            @Override
            public void onSuccess(UVideoPlayerProxy player) {
                loadingPlayer = false;
                playerView = new AcgVideoPlayerImpl(getContext(), player);
                addView(playerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                playerView.setLoop(loop);
                playerView.setVoiceEnabled(voiceEnable);
                playerView.setRotate(rotate);
                playerView.setVideoInfo(new PlayerVideoInfo(videoUrl));
                if (controlsVisible) {
                    controlView = new FullVideoControlView(getContext());
                    controlView.setBackVisibility(false);
                    controlView.setEventListener(VideoFullLayout.this);
                    controlView.setVideoPlayer(playerView);
                    addView(controlView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                if (playPending) {
                    playerView.start();
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        if (controlView != null) {
            controlView.onPlayClicked();
        }
        return super.performClick();
    }

    // ---- VideoControls: what the control view's buttons ask for ----

    /** Its play button: plays or pauses. */
    @Override
    public void showControls() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /** Its mute button. */
    @Override
    public void toggleFullscreen() {
        setVoiceEnable(!voiceEnable);
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void hideControls() {
    }

    @Override
    public void setControlsEnabled(boolean isEnabled) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public String getDisplayVideoName() {
        return null;
    }

    public void resume() {
        play();
    }

    public void pause() {
        playPending = false;
        if (playerView != null) {
            playerView.pause();
        }
    }

    public void stop() {
        playPending = false;
        if (playerView != null) {
            playerView.stop();
        }
    }
}
