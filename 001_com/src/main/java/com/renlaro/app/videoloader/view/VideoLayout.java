package com.renlaro.app.videoloader.view;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvevia.videoplayer.api.base.UVideoPlayerConfig;
import com.jalvevia.videoplayer.api.base.UVideoPlayerProxy;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.videoloader.HostAppVideoLoader;
import com.renlaro.app.videoloader.pojo.PlayerVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放布局：向插件取播放器（AcgVideoPlayerImpl）播放一个或多个清晰度的地址，叠加控制层、加载图与错误页，
 * 把播放事件交给 setVideoLayoutListener 传入的 PlayerActions（BaseVideoWrapper 据此打点）
 */
public class VideoLayout extends FrameLayout implements VideoControls, VideoPlayer.PlayerListener {

    private AcgVideoPlayerImpl player;
    private boolean loadingPlayer;
    private boolean playPending;
    private UVideoPlayerConfig playerConfig;

    private List<PlayerVideoInfo> videoInfos = new ArrayList<>();
    private int index;
    private PlayerVideoInfo videoInfo = new PlayerVideoInfo(null);

    private VideoPlayerView controlView;
    private PlayerActions listener;
    private View errorView;
    private ImageView loadingImage;
    private final View loadingBackground;

    private boolean clearFrameWhenStop = true;
    private boolean voiceEnable = true;
    private long seekPosition = -1;
    private boolean fullscreen;
    private boolean locked;
    private boolean switching;
    private long stallStart;

    public VideoLayout(Context context) {
        this(context, null);
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingBackground = new View(context);
        loadingBackground.setBackgroundColor(Color.BLACK);
        addView(loadingBackground, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setVideoLayoutListener(PlayerActions listener) {
        this.listener = listener;
    }

    public void setVideoControlView(VideoPlayerView view) {
        if (controlView != null) {
            removeView(controlView.getView());
        }
        controlView = view;
        view.setEventListener(this);
        addView(view.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (player != null) {
            view.setVideoPlayer(player);
        }
    }

    public void setErrorStateView(View view) {
        errorView = view;
        view.setVisibility(View.GONE);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setLoadingImage(ImageView view) {
        loadingImage = view;
        addView(view, indexOfChild(loadingBackground) + 1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setLoadingBackgroundAlpha(int alpha) {
        loadingBackground.setAlpha(alpha / 255f);
    }

    public void setData(String url) {
        List<PlayerVideoInfo> list = new ArrayList<>();
        list.add(new PlayerVideoInfo(url));
        setData(list, 0);
    }

    public void setData(List<PlayerVideoInfo> infos, int index) {
        videoInfos = infos == null ? new ArrayList<PlayerVideoInfo>() : infos;
        this.index = index >= 0 && index < videoInfos.size() ? index : 0;
        videoInfo = videoInfos.isEmpty() ? new PlayerVideoInfo(null) : videoInfos.get(this.index);
        if (player != null) {
            player.setVideoInfo(videoInfo);
        }
    }

    public PlayerVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public String getVideoUrl() {
        return videoInfo.url;
    }

    public void setClearFrameWhenStop(boolean clear) {
        clearFrameWhenStop = clear;
        if (player != null) {
            player.setClearFrameWhenStop(clear);
        }
    }

    public void setVoiceEnable(boolean enable) {
        voiceEnable = enable;
        if (player != null) {
            player.setVoiceEnabled(enable);
        }
        if (listener != null) {
            listener.onMuteChanged(!enable);
        }
    }

    public void setSeekPosition(long position) {
        seekPosition = position;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void startPlay() {
        play();
    }

    public void start(UVideoPlayerConfig config) {
        releasePlayer();
        playerConfig = config;
        play();
    }

    public void play() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (player != null) {
            if (seekPosition >= 0) {
                player.seekTo(seekPosition);
                seekPosition = -1;
            }
            player.start();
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
                LogFacade.warnObject("VideoLayout load player failed " + code + " " + msg);
                VideoLayout.this.onError(null, String.valueOf(code), msg);
            }

            @Override
            public void onSuccess(UVideoPlayerProxy proxy) {
                loadingPlayer = false;
                player = new AcgVideoPlayerImpl(getContext(), proxy, playerConfig);
                addView(player, indexOfChild(loadingBackground), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                player.addPlayerListener(VideoLayout.this);
                if (controlView != null) {
                    controlView.setVideoPlayer(player);
                }
                player.setClearFrameWhenStop(clearFrameWhenStop);
                player.setVoiceEnabled(voiceEnable);
                player.setVideoInfo(videoInfo);
                if (playPending) {
                    play();
                }
            }
        });
    }

    public void resume() {
        play();
    }

    public void pause() {
        playPending = false;
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        playPending = false;
        if (player != null) {
            player.stop();
        }
        loadingBackground.setVisibility(View.VISIBLE);
        if (loadingImage != null) {
            loadingImage.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.stop();
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            removeView(player);
            player = null;
        }
    }

    // ---- VideoControls: called by the control view ----

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void hideControls() {
        if (controlView != null) {
            controlView.hide();
        }
    }

    @Override
    public void showControls() {
        if (controlView != null) {
            controlView.getView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void toggleFullscreen() {
        fullscreen = !fullscreen;
        if (controlView != null) {
            controlView.setFullscreen(fullscreen);
        }
        if (listener != null) {
            listener.onFullscreenChanged(fullscreen);
        }
    }

    @Override
    public void setControlsEnabled(boolean isEnabled) {
        locked = !isEnabled;
    }

    /** The control view's quality button: goes on to the next definition of the list. */
    @Override
    public void onBackPressed() {
        if (videoInfos.size() < 2) {
            return;
        }
        setData(videoInfos, (index + 1) % videoInfos.size());
        switching = true;
        if (listener != null) {
            listener.onDefinitionSwitch(videoInfo.name);
        }
        play();
    }

    @Override
    public String getDisplayVideoName() {
        return videoInfos.size() > 1 ? videoInfo.name : null;
    }

    // ---- PlayerListener, as AcgVideoPlayerImpl reports ----

    @Override
    public void onStart(VideoPlayer p) {
        if (listener != null) {
            listener.play();
        }
    }

    @Override
    public void onPrepared(VideoPlayer p) {
        if (listener != null) {
            listener.setDuration(p.getDuration());
        }
    }

    /** Frames render: the first frame is on screen. */
    @Override
    public void onResumed(VideoPlayer p) {
        loadingBackground.setVisibility(View.GONE);
        if (loadingImage != null) {
            loadingImage.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.setPosition(p.getCurrentPosition());
            if (switching) {
                listener.onDefinitionSwitched(videoInfo.name, true);
            }
        }
        switching = false;
    }

    @Override
    public void onError(VideoPlayer p, String errorCode, String errorMsg) {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            if (switching) {
                listener.onDefinitionSwitched(videoInfo.name, false);
            }
            listener.onPlayError(errorCode);
        }
        switching = false;
    }

    /** Loading begins. */
    @Override
    public void onCompletion(VideoPlayer p) {
        stallStart = SystemClock.uptimeMillis();
        if (listener != null) {
            listener.onBufferingStart();
        }
    }

    /** Loading ends. */
    @Override
    public void onPaused(VideoPlayer p) {
        if (listener != null && stallStart > 0) {
            listener.onBufferingEnd(SystemClock.uptimeMillis() - stallStart);
        }
        stallStart = 0;
    }

    /** Playback completes. */
    @Override
    public void onVideoSizeChanged(VideoPlayer p) {
        if (listener != null) {
            listener.onPlayComplete();
        }
    }

    /** Playback paused. */
    @Override
    public void onSeeked(VideoPlayer p) {
        if (listener != null) {
            listener.onPlayPaused();
        }
    }

    @Override
    public void onBufferingChanged(VideoPlayer p, boolean isBuffering) {
    }

    @Override
    public void onProgress(VideoPlayer p, int progress) {
    }

    @Override
    public void onRotated(VideoPlayer p) {
    }

    @Override
    public void onStopped(VideoPlayer p) {
    }

    @Override
    public void onReleased(VideoPlayer p) {
    }
}
