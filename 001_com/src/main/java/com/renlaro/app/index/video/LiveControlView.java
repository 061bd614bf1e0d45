/*
 * Overlay control bar for a video player that also hosts a two-line danmaku strip. setVideoPlayer
 * registers this view as a listener on the player, and player callbacks keep the play and volume
 * icons in step. Taps go straight to the player, or for fullscreen and back to the VideoControls
 * event listener. showControls and the delayed hideControlsRunnable toggle the control layout and
 * report the state through setControlsEnabled. A SeekBar scaled to 0–1000 maps to the playback
 * position, and the seeking flag pauses progress refreshes while the user drags.
 */
package com.renlaro.app.index.video;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvevia.videoplayer.api.base.DanmakuScreen;
import com.renlaro.app.index.model.entity.CardItemNewInfo;
import com.renlaro.app.index.ui.viewholder.RoomDanmakuHolder;
import com.renlaro.app.libraries.base.config.ConfigBoolean;
import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.videoloader.view.VideoControls;
import com.renlaro.app.videoloader.view.VideoPlayer;
import com.renlaro.app.videoloader.view.VideoPlayerView;

import java.util.Formatter;
import java.util.Locale;

public class LiveControlView extends FrameLayout implements View.OnClickListener, VideoPlayerView {

    /**
     * Default auto-hide delay used when onPlayClicked shows the controls again.
     */
    private static final int HIDE_DELAY_MS = 2000;

    private DanmakuScreen.Adapter danmakuAdapter;
    private DanmakuScreen danmakuScreen;

    private ImageView muteButton;
    private ImageView playButton;
    private ImageView fullButton;

    private VideoPlayer videoPlayer;
    /**
     * formatBuilder is the Formatter's backing buffer. formatTime empties it before each use, so
     * both are shared scratch state.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;

    private FrameLayout titleLayout;
    private ImageView backButton;

    // 直播时隐藏
    private View seekContainer;
    /**
     * Shown in place of the seek row in live mode; see setLiveMode.
     */
    private View emptySpaceView;

    private boolean liveMode;
    /**
     * Decides whether the title bar follows the controls in the overridden setVisibility.
     */
    private boolean fullscreen;
    /**
     * Tracks the show/hide state of the controls on its own, because setVisibility is overridden
     * and never hides this view itself.
     */
    private boolean controlsVisible;
    /**
     * True while the user drags the seek bar. updateProgress returns early so that playback
     * position does not overwrite the thumb.
     */
    private boolean seeking;
    private VideoControls eventListener;

    public LiveControlView(Context context) {
        super(context);
        initFormatter();
        // fullscreen is still false at construction, so the small danmaku item layout is chosen
        // first.
        initViews(fullscreen);
    }

    public LiveControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFormatter();
        initViews(fullscreen);
    }

    public LiveControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFormatter();
        initViews(fullscreen);
    }

    private void initFormatter() {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * When ConfigManager has no value for the key, danmaku default to enabled.
     */
    private boolean isDanmakuEnabled() {
        ConfigBoolean openDanmaku = ConfigManager.getInstance().get("key_open_danmaku", ConfigBoolean.class);
        if (openDanmaku == null) {
            return true;
        }
        return openDanmaku.enable;
    }

    private void initViews(boolean isFullScreen) {
        // The same small control layout is inflated whatever isFullScreen is. The flag only
        // changes the danmaku item layout and the fullscreen button.
        int layoutId = R.layout.cg_video_list_controll_small;

        // Clears any earlier inflation so that a repeated call does not stack a second layout.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);

        danmakuScreen = findViewById(R.id.danmaku_screen);
        danmakuScreen.setVisibility(isDanmakuEnabled() ? View.VISIBLE : View.GONE);
        // 弹幕区域行数
        danmakuScreen.setLines(2);
        // 弹幕停留时间
        danmakuScreen.setMoveTime(10000L);

        if (danmakuScreen != null) {
            // The adapter captures isFullScreen, so a mode change needs a new adapter;
            // setFullscreen builds one.
            danmakuAdapter = new DanmakuScreen.Adapter() {
                @Override
                protected DanmakuScreen.ItemHolder onCreateItemHolder(int viewType, LayoutInflater inflater, ViewGroup parent) {
                    return new RoomDanmakuHolder(viewType, inflater.inflate(isFullScreen ? RoomDanmakuHolder.FULL_LAYOUT_ID : RoomDanmakuHolder.SMALL_LAYOUT_ID, parent, false));
                }
            };
            danmakuScreen.setAdapter(danmakuAdapter);
        }

        playButton = findViewById(R.id.btn_play);
        muteButton = findViewById(R.id.btn_mute);
        fullButton = findViewById(R.id.btn_full);
        playButton.setOnClickListener(this);
        muteButton.requestFocus();
        muteButton.setOnClickListener(this);
        fullButton.setOnClickListener(this);
        fullButton.setVisibility(isFullScreen ? GONE : VISIBLE);

        titleLayout = findViewById(R.id.ag_title_layout);
        backButton = findViewById(R.id.ag_btn_back);
        backButton.setOnClickListener(this);

        seekContainer = findViewById(R.id.v_video_seek_container);
        currentTimeView = findViewById(R.id.tv_current_time);
        totalTimeView = findViewById(R.id.tv_total_time);
        seekBar = findViewById(R.id.ag_seek_bar);
        // The seek bar works in thousandths of the duration. For example, progress 250 on a 60 000
        // ms video is 15 000 ms.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        emptySpaceView = findViewById(R.id.empty_space_view);

        // Applies the stored liveMode to the new views. At construction this is false, so the seek
        // row shows until setLiveMode(true) is called.
        setLiveMode(liveMode);
    }

    /**
     * Swaps the seek row for the empty spacer when live, and back when not. It needs the views
     * found by initViews.
     */
    public void setLiveMode(boolean isLive) {
        liveMode = isLive;
        emptySpaceView.setVisibility(isLive ? View.VISIBLE : View.GONE);
        seekContainer.setVisibility(isLive ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setVideoPlayer(VideoPlayer videoPlayer) {
        // Detaches from the previous player first, so callbacks from that player stop reaching
        // this view.
        if (this.videoPlayer != null) {
            this.videoPlayer.removePlayerListener(this);
        }
        // videoPlayer must not be null. The listener is added before the field is replaced.
        videoPlayer.addPlayerListener(this);
        this.videoPlayer = videoPlayer;
        updatePlayIcon();
        updateVolumeIcon();
    }

    private void updateVolumeIcon() {
        if (this.videoPlayer != null && this.videoPlayer.isVoiceEnabled()) {
            muteButton.setImageResource(R.drawable.cg_video_voice_icon_on);
        } else {
            muteButton.setImageResource(R.drawable.cg_video_voice_icon_off);
        }
    }

    private void updatePlayIcon() {
        if (this.videoPlayer != null && this.videoPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.cg_video_stop_icon);
        } else {
            playButton.setImageResource(R.drawable.cg_video_play_icon);
        }
    }

    /**
     * Only flips the player's voice flag. The icon is refreshed later by updateVolumeIcon from
     * setVideoPlayer or onBufferingChanged.
     */
    private void onMuteClick() {
        if (videoPlayer != null) {
            videoPlayer.setVoiceEnabled(!videoPlayer.isVoiceEnabled());
        }
    }

    /**
     * Toggles playback and then asks the listener to show the controls. The stop icon is set by
     * the onStart and onResumed callbacks.
     */
    private void onPlayClick() {
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
            } else {
                videoPlayer.start();
            }
        }
        if (eventListener != null) {
            eventListener.showControls();
        }
    }

    @Override
    public boolean isShowing() {
        return controlsVisible;
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
        controlsVisible = false;
        if (eventListener != null) {
            eventListener.setControlsEnabled(false);
        }
    }

    @Override
    public void onPlayClicked() {
        showControls(HIDE_DELAY_MS);
    }

    /**
     * Cancels any pending auto-hide first, so a repeated call restarts the timer instead of
     * stacking hides. A delayMs of zero or less keeps the controls up until hide is called:
     * seeking passes 0, and onPlayClicked passes 2000.
     */
    public void showControls(int delayMs) {
        removeCallbacks(hideControlsRunnable);
        if (!controlsVisible) {
            updatePlayIcon();
            setVisibility(View.VISIBLE);
            controlsVisible = true;

            if (eventListener != null) {
                eventListener.setControlsEnabled(true);
            }
        }

        if (delayMs > 0) {
            postDelayed(hideControlsRunnable, delayMs);
        }
    }

    /**
     * Posted with postDelayed on this view and removed again by each showControls call.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches by identity against the buttons found in initViews.
        if (v == muteButton) {
            onMuteClick();
        } else if (v == playButton) {
            onPlayClick();
        } else if (v == fullButton) {
            onFullClick();
        } else if (v == backButton) {
            onBackClick();
        }
    }

    private void onFullClick() {
        if (eventListener != null) {
            eventListener.toggleFullscreen();
        }
    }

    private void onBackClick() {
        // The back button sits in titleLayout, which setFullscreen shows only in fullscreen, so
        // this toggle normally leaves fullscreen. It is ignored while the listener reports locked.
        if (eventListener != null && !eventListener.isLocked()) {
            eventListener.toggleFullscreen();
        }
    }

    @Override
    public void setLocked(boolean locked) {

    }

    @Override
    public void setFullscreen(boolean isFullscreen) {
        // Each adapter captures its own isFullscreen, so switching the item layout takes a new
        // adapter, and start then resumes scrolling.
        if (danmakuScreen != null) {
            // 切换弹幕控制器的模式
            danmakuAdapter = new DanmakuScreen.Adapter() {
                @Override
                protected DanmakuScreen.ItemHolder onCreateItemHolder(int viewType, LayoutInflater inflater, ViewGroup parent) {
                    return new RoomDanmakuHolder(viewType, inflater.inflate(isFullscreen ? RoomDanmakuHolder.FULL_LAYOUT_ID : RoomDanmakuHolder.SMALL_LAYOUT_ID, parent, false));
                }
            };
            danmakuScreen.setAdapter(danmakuAdapter);
            danmakuScreen.start();
        }

        fullscreen = isFullscreen;
        // Fullscreen hides the enter-fullscreen button and shows the title bar that holds back.
        fullButton.setVisibility(isFullscreen ? GONE : VISIBLE);
        titleLayout.setVisibility(isFullscreen ? VISIBLE : GONE);
    }

    @Override
    public void setEventListener(VideoControls eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onStart(VideoPlayer videoPlayer) {
        playButton.setImageResource(R.drawable.cg_video_stop_icon);
    }

    @Override
    public void onResumed(VideoPlayer videoPlayer) {
        playButton.setImageResource(R.drawable.cg_video_stop_icon);
    }

    @Override
    public void onProgress(VideoPlayer videoPlayer, int percent) {

    }

    @Override
    public void onError(VideoPlayer videoPlayer, String what, String extra) {

    }

    /**
     * Clears and stops the danmaku and detaches from the player. Player callbacks stop until
     * setVideoPlayer is called again.
     */
    @Override
    public void onPauseClicked() {
        stopDanmaku();
        if (videoPlayer != null) {
            videoPlayer.removePlayerListener(this);
        }
    }

    @Override
    public void onPaused(VideoPlayer videoPlayer) {

    }

    @Override
    public void onPrepared(VideoPlayer videoPlayer) {

    }

    @Override
    public void onVideoSizeChanged(VideoPlayer videoPlayer) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVisibility(int visibility) {
        // Does not call super, so this view itself stays visible. Only the control layout changes,
        // and the title bar follows it only in fullscreen.
        titleLayout.setVisibility(fullscreen ? visibility : GONE);
        findViewById(R.id.ag_control_layout).setVisibility(visibility);
    }

    @Override
    public void onCompletion(VideoPlayer videoPlayer) {
        updatePlayIcon();
    }

    @Override
    public void onRotated(VideoPlayer videoPlayer) {

    }

    @Override
    public void onStopped(VideoPlayer videoPlayer) {

    }

    @Override
    public void onReleased(VideoPlayer videoPlayer) {
        // Refreshes the progress views once. This does nothing while seeking or when no player is
        // set.
        refreshProgress();
    }

    @Override
    public void onSeeked(VideoPlayer videoPlayer) {
        playButton.setImageResource(R.drawable.cg_video_play_icon);
    }

    @Override
    public void onBufferingChanged(VideoPlayer videoPlayer, boolean startOrEnd) {
        updateVolumeIcon();
    }

    /**
     * Splits milliseconds into h:mm:ss and drops the hour part under one hour. For example, 3 725
     * 000 ms is 3725 s, giving 1:02:05, and 65 000 ms gives 01:05.
     */
    private String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // The Formatter appends to formatBuilder, so without this reset the previous time would
        // prefix the new one.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private long refreshProgress() {
        return updateProgress(false);
    }

    /**
     * complete forces the position to the full duration. refreshProgress passes false and so reads
     * the current position.
     */
    private long updateProgress(boolean complete) {
        if (videoPlayer == null || seeking) {
            return 0L;
        }

        long position = 0;
        long duration = videoPlayer.getDuration();

        if (complete) {
            position = duration;
        } else {
            position = videoPlayer.getCurrentPosition();
        }

        // Skips the bar update for a zero or unknown duration to avoid dividing by zero. For
        // example, 30 000 of 120 000 ms gives 250 of 1000.
        if (duration > 0) {
            long progressMs = position * 1000 / duration;
            seekBar.setProgress((int) progressMs);
        }
        int totalBuffered = videoPlayer.getBufferPercentage();
        // A buffer percentage of 0–100 is multiplied by 10 to match the 0–1000 bar range.
        seekBar.setSecondaryProgress(totalBuffered * 10);

        currentTimeView.setText(formatTime(position));
        totalTimeView.setText(formatTime(duration));

        return position;
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (videoPlayer == null) {
                return;
            }

            // Keeps the controls up with no auto-hide while the user drags.
            showControls(0);
            seeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress from updateProgress also fires this callback, and fromUser filters it
            // out so that it does not cause a seek.
            if (videoPlayer == null || !fromUser) {
                return;
            }

            long duration = videoPlayer.getDuration();
            // The inverse of the updateProgress scaling. For example, progress 500 on a 90 000 ms
            // duration seeks to 45 000 ms; multiplying first keeps precision.
            long newPosition = (duration * progress) / 1000L;
            videoPlayer.seekTo((int) newPosition);

            currentTimeView.setText(formatTime((int) newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (videoPlayer == null) {
                return;
            }

            // seeking must be cleared before refreshProgress or the refresh would return early.
            // onPlayClicked then restarts the 2 s auto-hide if the controls still show.
            seeking = false;
            refreshProgress();
            updatePlayIcon();
            if (isShowing()) {
                onPlayClicked();
            }
        }
    };

    public boolean isDanmakuRunning() {
        if (danmakuScreen != null) {
            return danmakuScreen.isRunning();
        }
        return false;
    }


    public DanmakuScreen.Adapter getDanmakuAdapter() {
        return danmakuAdapter;
    }

    /**
     * Starts the screen lazily on an incoming item, so danmaku resume on their own after
     * stopDanmaku.
     */
    public void addDanmaku(CardItemNewInfo.RoomDanmakuInfo danmakuInfo) {
        if (danmakuScreen != null) {
            if (!danmakuScreen.isRunning()) {
                danmakuScreen.start();
            }

            if (danmakuAdapter != null) {
                danmakuAdapter.add(danmakuInfo);
            }
        }
    }

    /**
     * Changes the item in place and rebinds the running items. RoomDanmakuHolder then hides the
     * entry because its content is empty.
     */
    public void blankDanmaku(CardItemNewInfo.RoomDanmakuInfo danmakuInfo) {
        danmakuInfo.content = "";
        danmakuScreen.updateAllRunningItem();
    }

    /**
     * Clears the queued items before stopping the screen.
     */
    private void stopDanmaku() {
        if (danmakuScreen != null) {
            danmakuAdapter.clear();
            danmakuScreen.stop();
        }
    }
}
