/*
 * Wraps a VideoLayout with a cover image, a play button and a LiveControlView, adding live-stream
 * features on top of BaseVideoWrapper. The video_type attribute sets live mode, so it is read
 * before initViews sets up the control view and error view for it. bind sets the URL and loads the
 * cover images. play and setPosition fade the cover out, and stop restores it. Positions are saved
 * and restored per game id through VideoListState. Danmaku calls reach the control view only in
 * live mode, with canCheckLag as the gate.
 */
package com.renlaro.app.index.video;

import com.renlaro.app.libraries.channel.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renlaro.app.index.model.entity.CardItemNewInfo;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.videoloader.pojo.VideoViewState;
import com.renlaro.app.videoloader.view.BaseVideoWrapper;
import com.renlaro.app.videoloader.view.PlayerActions;
import com.renlaro.app.videoloader.view.VideoLayout;

import java.util.List;
import java.util.Map;

public class VideoLayoutWrapper extends BaseVideoWrapper implements PlayerActions {

    public VideoLayout videoLayout;
    private LiveControlView controlView;

    /**
     * Set by bind; it gates the cover play button and isVideoAvailable.
     */
    private boolean hasVideo;
    private ImageView playCoverButton;
    private ImageView coverImageView;
    private ImageView gameCoverView;

    /**
     * Last cover fade animation, kept so that resetCoverAlpha can cancel it.
     */
    private ObjectAnimator hideAnimator;

    /**
     * Scheduled by play through AppTaskExecutor and removed again in setPosition and stop.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideCover();
        }
    };

    // 封面容器，播放后淡出隐藏
    private View videoContainer;
    /**
     * Set by bind. restorePlayback and savePlayback read gameId from it, so they need bind to have
     * run first.
     */
    private VideoReportParams liveInfo;
    private LiveInfoListener liveInfoListener;

    public void setLiveInfoChangeListener(LiveInfoListener liveInfoChangeListener) {
        this.liveInfoListener = liveInfoChangeListener;
    }

    /**
     * Only set from XML attributes; the one-argument constructor leaves it false.
     */
    private boolean isLive;

    public VideoLayoutWrapper(@NonNull Context context) {
        super(context);
        initViews();
    }

    public VideoLayoutWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initViews();
    }

    public VideoLayoutWrapper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initViews();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VideoLayoutWrapper, 0, 0);

        try {
            int type = a.getInt(R.styleable.VideoLayoutWrapper_video_type, 0);
            // video_type 2 means live; the default 0 and any other value mean non-live.
            isLive = type == 2;
        } finally {
            a.recycle();
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cg_video_wrapper_layout, this, true);
        videoLayout = findViewById(R.id.video_layout_inner);

        // The controls are built in code and get the live mode right after being attached.
        controlView = new LiveControlView(getContext());
        videoLayout.setVideoControlView(controlView);
        controlView.setLiveMode(isLive);

        if (isLive) {
            View errorView = LayoutInflater.from(getContext()).inflate(R.layout.cg_video_live_error_layout, this, false);
            videoLayout.setErrorStateView(errorView);
        }

        videoLayout.setVideoLayoutListener(this);

        videoContainer = findViewById(R.id.index_live_vh_vedio_rl);
        gameCoverView = findViewById(R.id.index_live_vh_game_cover);
        playCoverButton = findViewById(R.id.index_live_vh_game_cover_play);

        // Created in code as the VideoLayout's loading image; CENTER_CROP makes it fill that area.
        coverImageView = new ImageLoadView(getContext());
        coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        videoLayout.setLoadingImage(coverImageView);
    }

    public void bind(String videoUrl, VideoReportParams liveInfo) {
        // An empty or null URL means cover only, and the video layout and play button are hidden.
        hasVideo = !TextUtils.isEmpty(videoUrl);
        this.liveInfo = liveInfo;

        if (hasVideo) {
            videoLayout.setData(videoUrl);
            videoLayout.setClearFrameWhenStop(true);
            videoLayout.setVisibility(View.VISIBLE);
            playCoverButton.setVisibility(View.VISIBLE);
        } else {
            videoLayout.setData(null);
            videoLayout.setVisibility(View.GONE);
            playCoverButton.setVisibility(View.GONE);
        }

        videoContainer.setVisibility(View.VISIBLE);
        // The loading background starts fully transparent, on a 0 to 255 alpha scale.
        videoLayout.setLoadingBackgroundAlpha(0);

        // The static cover and the loading image both load liveInfo.extra, so liveInfo must be
        // non-null here.
        ImageLoadHelper.loadImage(gameCoverView, liveInfo.extra,
                ImageLoadHelper.getDefaultOptions()
                        .placeholder(R.color.color_fg)
                        .error(R.color.color_fg));
        ImageLoadHelper.loadImage(coverImageView, liveInfo.extra,
                ImageLoadHelper.getDefaultOptions()
                        .placeholder(R.color.color_fg)
                        .error(R.color.color_fg));

        // hasVideo is read at click time, so a tap always reflects the latest bind.
        playCoverButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasVideo) {
                    return;
                }
                hideCover();
                videoLayout.startPlay();
            }
        });
    }

    /**
     * Cancelling runs onAnimationCancel, which sets the container GONE, so visibility and alpha
     * must be restored after the cancel.
     */
    private void resetCoverAlpha() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }

        videoContainer.setVisibility(View.VISIBLE);
        videoContainer.setAlpha(1);
    }

    private void hideCover() {
        if (videoContainer == null) {
            return;
        }

        hideAnimator = ObjectAnimator.ofFloat(videoContainer, "alpha", 1, 0);
        hideAnimator.setFloatValues(0);
        hideAnimator.setDuration(300);
        // Both the end path and the cancel path hide the container so that it no longer covers the
        // video.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                videoContainer.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                videoContainer.setVisibility(GONE);
            }
        });
        hideAnimator.start();
    }

    private void showLoadingBackground() {
        videoLayout.setLoadingBackgroundAlpha(255);
    }

    private void hideLoadingBackground() {
        videoLayout.setLoadingBackgroundAlpha(0);
    }

    public boolean isVideoAvailable() {
        return hasVideo;
    }

    private long getCurrentPosition() {
        return videoLayout.getCurrentPosition();
    }

    @Override
    public void play() {
        super.play();
        // 2 秒后隐藏封面
        AppTaskExecutor.executeDelayed(2000, hideRunnable);
    }

    /**
     * Seeks to the position stored for this game id, if there is one, before playing.
     */
    public void restorePlayback() {
        VideoViewState state = VideoListState.INSTANCE.getState(String.valueOf(liveInfo.gameId));
        if (state != null) {
            videoLayout.setSeekPosition(state.getPosition());
        }
        videoLayout.play();
    }

    /**
     * Creates and registers a state on first use, then stores the position and stops.
     * restorePlayback reads it back later.
     */
    public void savePlayback() {
        VideoViewState state = VideoListState.INSTANCE.getState(String.valueOf(liveInfo.gameId));
        if (state == null) {
            state = new VideoViewState();
            VideoListState.INSTANCE.setState(String.valueOf(liveInfo.gameId), state);
        }

        state.setPosition(getCurrentPosition());
        videoLayout.stop();
    }

    public void pausePlayback() {
        videoLayout.pause();
    }

    public void resumePlayback() {
        videoLayout.resume();
    }

    /**
     * A seek hides the cover at once instead of waiting for the 2 s timer, which is removed first.
     */
    @Override
    public void setPosition(long position) {
        super.setPosition(position);

        AppTaskExecutor.removeTask(hideRunnable);

        hideCover();
    }

    public boolean isPlaying() {
        return videoLayout.isPlaying();
    }

    @Override
    protected Map getStatMap() {
        // Stats come from liveInfo once bound; before bind the base map is used.
        if (liveInfo == null) {
            return super.getStatMap();
        }
        return liveInfo.toMap();
    }

    @Override
    public void onPlayError(String errorCode) {
        super.onPlayError(errorCode);
        // Only live wrappers report errors and completion to the listener.
        if (isLive && liveInfoListener != null) {
            liveInfoListener.onPlayStateChanged(this);
        }
    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        if (isLive && liveInfoListener != null) {
            liveInfoListener.onPlayStateChanged(this);
        }
    }

    @Override
    public void stop() {
        super.stop();

        // Makes the cover fully opaque again for the next play.
        resetCoverAlpha();

        if (isLive) {
            controlView.onPauseClicked();
        }

        // Drops any pending cover hide so that the stopped player keeps its cover.
        AppTaskExecutor.cancelTask(hideRunnable);
    }

    @Override
    public String createSessionId() {
        // Joins the uuid from DensityUtil, a fixed _0_ part and the current time in milliseconds.
        return DensityUtil.getUuid() + "_0_" + System.currentTimeMillis();
    }

    @Override
    protected boolean canCheckLag() {
        // Lag checks run only for live playback, and the danmaku methods below reuse this as their
        // live-only gate.
        return isLive;
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        if (liveInfoListener != null) {
            liveInfoListener.onFullscreenChanged(isFullscreen);
        }
    }

    public boolean isVideoFullscreen() {
        return videoLayout.isFullscreen();
    }

    public boolean isDanmakuShowing() {
        return controlView.isDanmakuRunning();
    }


    public boolean hasDanmakuItems() {
        if (canCheckLag()) {
            // The adapter comes from LiveControlView.initViews; the count is only read in live
            // mode.
            return controlView.getDanmakuAdapter().getItemCount() > 0;
        }
        return false;
    }


    public void addDanmakuList(List<CardItemNewInfo.RoomDanmakuInfo> danmakuInfos) {
        if (!canCheckLag()) {
            return;
        }

        // danmakuInfos must be non-null. Each item goes through addDanmaku, which repeats the live
        // check.
        for (CardItemNewInfo.RoomDanmakuInfo danmakuInfo : danmakuInfos) {
            addDanmaku(danmakuInfo);
        }
    }

    public void addDanmaku(CardItemNewInfo.RoomDanmakuInfo danmakuInfo) {
        if (canCheckLag()) {
            controlView.addDanmaku(danmakuInfo);
        }
    }

    public void blankDanmaku(CardItemNewInfo.RoomDanmakuInfo videoRecallBean) {
        if (canCheckLag()) {
            controlView.blankDanmaku(videoRecallBean);
        }
    }

    public interface LiveInfoListener {

        void onLiveInfoRequest();

        /**
         * 直播视频地址变化或暂停时回调
         */
        void onPlayStateChanged(VideoLayoutWrapper wrapper);

        /**
         * 全屏状态改变
         */
        void onFullscreenChanged(boolean isFullscreen);
    }
}
