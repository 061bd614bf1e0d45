/*
 * Shows the default playback controls over a player and forwards button taps to a
 * VideoControlListener. The controls are mute, fullscreen, back and center-play buttons, a seek
 * bar, and position and duration labels. setVideoPlayer() registers the view as a player listener,
 * and player callbacks refresh the play icon, mute icon and progress. The seek bar uses a fixed
 * 0–1000 scale: updateProgress() maps the position onto it and user drags map back to a seek
 * position, while the seeking flag stops refreshes from fighting a drag. showWithTimeout() and
 * hide() toggle visibility and tell the listener, and setFullscreen() resizes text, buttons,
 * margins and the seek bar for either mode.
 */
package com.renlaro.app.videoloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.videoloader.R;

import java.lang.reflect.Field;
import java.util.Formatter;
import java.util.Locale;

/**
 * Default video control view
 *
 */
public class DefaultVideoControlView extends FrameLayout
    implements VideoPlayerView, View.OnClickListener {

    /**
     * Delay before the controls hide themselves after onPlayClicked(), which is also called after
     * a drag ends.
     */
    private static final int AUTO_HIDE_DELAY_MS = 3000;
    /**
     * Kept apart from getVisibility(). While it is true, showWithTimeout() skips its refresh and
     * the listener call and only restarts the timer.
     */
    private boolean controlsVisible;
    private VideoPlayer player;
    private VideoControlListener eventListener;

    private ImageView muteButton;
    private ImageView fullscreenButton;
    private ImageView backButton;
    private ImageView centerPlayButton;
    private View titleLayout;
    private View controlLayout;
    private SeekBar seekBar;
    private TextView durationView;
    private TextView positionView;

    /**
     * True while the user drags the seek bar; during that time updateProgress() returns 0 without
     * touching any view.
     */
    private boolean seeking;

    /**
     * Shared buffer that formatter writes into; formatTime() must clear it before each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    /**
     * 延时隐藏控制栏
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public DefaultVideoControlView(Context context) {
        super(context);
        initViews();
    }

    public DefaultVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DefaultVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void onStart(VideoPlayer player) {

        centerPlayButton.setImageResource(R.drawable.ng_yy_video_stop_icon_l);
    }

    @Override
    public void onStopped(VideoPlayer player) {

    }

    @Override
    public void onResumed(VideoPlayer player) {

        centerPlayButton.setImageResource(R.drawable.ng_yy_video_stop_icon_l);
    }

    @Override
    public void onSeeked(VideoPlayer player) {

        centerPlayButton.setImageResource(R.drawable.ng_yy_video_play_icon_l);
    }

    @Override
    public void onVideoSizeChanged(VideoPlayer player) {
        // Passing true takes the position to be the duration, so the bar fills and both labels
        // match. For example, a duration of 120 000 gives progress 1000 and 02:00 / 02:00.
        updateProgress(true);
        updatePlayButton();
    }

    @Override
    public void onReleased(VideoPlayer player) {
        updateProgress();
    }

    @Override
    public void onCompletion(VideoPlayer player) {

    }

    /**
     * 更新静音图标
     *
     * @param player 播放器
     * @param loading 状态值
     */
    @Override
    public void onBufferingChanged(VideoPlayer player, boolean loading) {
        updateMuteButton();
    }

    @Override
    public void onError(VideoPlayer player, String what, String extra) {

    }

    @Override
    public void onPaused(VideoPlayer player) {

    }

    @Override
    public void onRotated(VideoPlayer player) {

    }

    @Override
    public void onPrepared(VideoPlayer player) {

    }

    @Override
    public void onProgress(VideoPlayer player, int bufferingProgress) {

    }

    @Override
    public void setLocked(boolean locked) {

    }

    private void initViews() {
        // A non-null root makes inflate attach the layout to this view and return this view, so
        // the findViewById calls below search the inflated children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.ag_video_controller, this);
        controlLayout = root.findViewById(R.id.ag_control_layout);
        titleLayout = root.findViewById(R.id.ag_title_layout);
        backButton = (ImageView)root.findViewById(R.id.ag_btn_back);
        muteButton = (ImageView)root.findViewById(R.id.ag_btn_mute);
        fullscreenButton = (ImageView)root.findViewById(R.id.ag_btn_fullscreen);
        centerPlayButton = (ImageView)root.findViewById(R.id.ag_btn_center_play);

        seekBar = (SeekBar)root.findViewById(R.id.ag_seek_bar);
        durationView = (TextView)root.findViewById(R.id.ag_tv_duration);
        positionView = (TextView)root.findViewById(R.id.ag_tv_current_position);

        formatBuilder = new StringBuilder();
        // Locale.getDefault() decides how the digits in the time labels are written.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        backButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        muteButton.requestFocus();
        muteButton.setOnClickListener(this);
        centerPlayButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(seekListener);
        // updateProgress() and the drag listener both convert through this 0–1000 scale, so
        // changing it here means changing both.
        seekBar.setMax(1000);
    }

    /**
     * 设置播放器实例
     *
     * @param player 播放器
     */
    @Override
    public void setVideoPlayer(VideoPlayer player) {
        // Unregisters from any earlier player so that player's callbacks stop reaching this view.
        // The new player is dereferenced before being stored, so it must not be null.
        if (this.player != null) {
            this.player.removePlayerListener(this);
        }
        player.addPlayerListener(this);
        this.player = player;
        updatePlayButton();
        updateMuteButton();
    }

    /**
     * 更新进度信息
     *
     * @return 当前进度
     * @see #updateProgress(boolean) 更新进度条
     */
    private long updateProgress() {
        return updateProgress(false);
    }

    /**
     * 更新控制条信息
     *
     * @param isClean 是否将进度显示为视频时长
     * @return 当前播放进度值, 播放器 null,返回0;正在拖动进度条,不更新数据,返回 0
     */
    private long updateProgress(boolean isClean) {

        if (player == null || seeking) {
            return 0;
        }

        long duration = player.getDuration();
        long position = 0;
        if (!isClean) {
            position = player.getCurrentPosition();
        } else {
            position = duration;
        }

        // With a zero or negative duration the bar keeps its old value, which also avoids dividing
        // by zero. Multiplying by 1000 first keeps precision in long math: 30 000 of 120 000 ms
        // gives 30 000 000 / 120 000 = 250.
        if (duration > 0) {
            long pos = 1000L * position / duration;
            seekBar.setProgress((int)pos);
        }

        int percent = player.getBufferPercentage();
        // The percentage is scaled by 10 to fit the 1000 max, so 40 becomes 400.
        seekBar.setSecondaryProgress(percent * 10);

        positionView.setText(formatTime(position));
        durationView.setText(formatTime(duration));
        return position;
    }

    /**
     * 更新播放和暂停按钮图标
     */
    private void updatePlayButton() {
        if (player != null && player.isPlaying()) {
            centerPlayButton.setImageResource(R.drawable.ng_yy_video_stop_icon_l);
        } else {
            centerPlayButton.setImageResource(R.drawable.ng_yy_video_play_icon_l);
        }
    }

    /**
     * 更新静音图标
     */
    private void updateMuteButton() {

        // The icon follows isVoiceEnabled(), not a mute flag.
        if (player != null && player.isVoiceEnabled()) {
            muteButton.setImageResource(R.drawable.cg_video_voice_icon_on);
        } else {
            muteButton.setImageResource(R.drawable.cg_video_voice_icon_off);
        }
    }

    /**
     * 通知转发静音点击事件
     */
    private void notifyMuteClick() {

        if (eventListener != null) {
            eventListener.onMuteClick();
        }
    }

    /**
     * 通知转发播放和暂停按钮点击事件
     */
    private void notifyCenterPlayClick() {

        if (eventListener != null) {
            eventListener.onPlayClick();
        }
    }

    /**
     * 通知转发全屏按钮点击事件
     */
    private void notifyFullscreenClick() {

        if (eventListener != null) {
            eventListener.onFullscreenClick();
        }
    }

    /**
     * 通知转发返回按钮点击事件
     */
    protected void notifyBackClick() {

        if (eventListener != null) {
            eventListener.onBackClick();
        }
    }

    /**
     * Truncates to whole seconds: 125 999 ms gives 125 s, shown as 02:05. The hour field appears
     * only when non-zero (3 725 000 ms gives 1:02:05) and does not wrap at 24.
     */
    private String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        // 秒
        long seconds = totalSeconds % 60;
        // 分
        long minutes = (totalSeconds / 60) % 60;
        // 时
        long hours = totalSeconds / 3600;

        // Formatter appends to formatBuilder and toString() returns the whole buffer, so without
        // this reset each label would contain every earlier result.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds)
            .toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the buttons bound in initViews(); clicks from any
        // other view are ignored.
        if (v == muteButton) {
            notifyMuteClick();
        } else if (v == fullscreenButton) {
            notifyFullscreenClick();
        } else if (v == centerPlayButton) {
            notifyCenterPlayClick();
        } else if (v == backButton) {
            notifyBackClick();
        }
    }

    /**
     * 显示控制栏,3s后隐藏
     */
    @Override
    public void onPlayClicked() {
        showWithTimeout(AUTO_HIDE_DELAY_MS);
    }

    /**
     * 从播放器移除监听
     */
    @Override
    public void onPauseClicked() {
        if (player != null) {
            // After this the player sends no callbacks to this view until setVideoPlayer()
            // registers it again.
            player.removePlayerListener(this);
        }
    }

    /**
     * 开启呈现效果并设置超时时长
     *
     * @param timeoutMs 超时时长
     * @see #hide() 隐藏视图
     */
    public void showWithTimeout(int timeoutMs) {
        // 清除所有待执行的 hide
        removeCallbacks(hideRunnable);
        // The refresh and the listener notification run only on a change from hidden to shown; a
        // repeat call only restarts the timer.
        if (!controlsVisible) {
            updatePlayButton();
            this.setVisibility(VISIBLE);
            updateProgress();
            controlsVisible = true;
            if (eventListener != null) {
                eventListener.onControlVisibilityChanged(true);
            }
        }
        // A timeout of 0 or less keeps the controls up until hide() or a later timed call; the
        // drag listener relies on this.
        if (timeoutMs > 0) {
            this.postDelayed(hideRunnable, timeoutMs);
        }
    }

    /**
     * 当前是否显示
     *
     * @return 是否显示
     */
    @Override
    public boolean isShowing() {
        return controlsVisible;
    }

    /**
     * 隐藏视图
     *
     * @see #showWithTimeout(int) 开启呈现过程
     */
    @Override
    public void hide() {
        // Unlike showWithTimeout(), this notifies the listener on every call, even when the
        // controls are already hidden.
        this.setVisibility(GONE);
        controlsVisible = false;
        if (eventListener != null) {
            eventListener.onControlVisibilityChanged(false);
        }
    }

    /**
     * 切换全屏状态
     *
     * @param isFullscreen 是否全屏
     */
    @Override
    public void setFullscreen(boolean isFullscreen) {

        titleLayout.setVisibility(isFullscreen ? VISIBLE : GONE);

        // 状态变化切换全屏按钮图标
        fullscreenButton.setImageResource(
            isFullscreen ? R.drawable.ng_yy_video_narrow_icon : R.drawable.ng_yy_video_full_icon);

        // 全屏15 ，其它9
        int textSize = isFullscreen ? 15 : 9;
        // 全屏29.其它17
        int buttonSize = DensityUtil.dipToPx(getContext(), isFullscreen ? 29 : 17);

        durationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        positionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // 全屏80 ，其他40
        controlLayout.getLayoutParams().height =
            DensityUtil.dipToPx(getContext(), isFullscreen ? 80 : 40);

        // 全屏24 ，其他14
        MarginLayoutParams lps = (MarginLayoutParams)durationView.getLayoutParams();
        // getLayoutParams() returns the params the views hold, so these edits change them in
        // place. The casts assume MarginLayoutParams and throw ClassCastException under a parent
        // that supplies another type.
        lps.rightMargin = DensityUtil.dipToPx(getContext(), isFullscreen ? 24 : 14);

        // 全屏23 ，其他10
        lps = (MarginLayoutParams)positionView.getLayoutParams();
        lps.leftMargin = DensityUtil.dipToPx(getContext(), isFullscreen ? 23 : 10);

        lps = (MarginLayoutParams)muteButton.getLayoutParams();
        lps.width = buttonSize;
        lps.height = buttonSize;
        // 全屏20 ，其他8
        lps.rightMargin = DensityUtil.dipToPx(getContext(), isFullscreen ? 20 : 8);

        lps = (MarginLayoutParams)fullscreenButton.getLayoutParams();
        lps.width = buttonSize;
        lps.height = buttonSize;
        // 全屏23 ，其他10
        lps.rightMargin = DensityUtil.dipToPx(getContext(), isFullscreen ? 23 : 10);

        // 全屏15，其他8
        int paddingSize = DensityUtil.dipToPx(getContext(), isFullscreen ? 15 : 8);
        seekBar.setPadding(paddingSize, 0, paddingSize, 0);
        // 全屏5, 其它2.5
        seekBar.setMinimumHeight(DensityUtil.dipToPx(getContext(), isFullscreen ? 5 : 2.5f));
        // A dp value such as 2.5 becomes a pixel count through DensityUtil and is written to the
        // progress track's private maximum height by setProgressMaxHeight().
        setProgressMaxHeight(DensityUtil.dipToPx(getContext(), isFullscreen ? 5 : 2.5f));
        seekBar.setThumb(getContext().getResources().getDrawable(
            isFullscreen ? R.drawable.ag_video_seek_dot : R.drawable.ag_video_seek_dot_small));
    }

    private void setProgressMaxHeight(int mMaxHeight) {
        try {
            // For a plain SeekBar, two superclass steps lead from SeekBar through AbsSeekBar to
            // ProgressBar, which declares mMaxHeight. If the field is missing or cannot be set,
            // the exception is logged and the height stays unchanged.
            Field field = seekBar.getClass().getSuperclass().getSuperclass()
                .getDeclaredField("mMaxHeight");
            field.setAccessible(true);
            field.set(seekBar, mMaxHeight);
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * 设置 视频控制器事件监听器,主要用于通知事件
     *
     * @param eventListener 事件监听器
     * @see VideoControlListener
     */
    @Override
    public void setEventListener(VideoControlListener eventListener) {
        this.eventListener = eventListener;
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {

            if (player == null) {
                return;
            }

            // A 0 timeout cancels any pending auto-hide and keeps the controls visible during the
            // drag.
            showWithTimeout(0);
            // Set after showWithTimeout(), so that method's updateProgress() still runs once
            // before refreshes freeze.
            seeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (player == null || !fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = player.getDuration();
            // Maps the bar value back to milliseconds: progress 250 of a 120 000 ms video seeks to
            // 30 000. Each user move seeks at once, not only on release.
            long newPosition = (duration * progress) / 1000L;
            player.seekTo((int)newPosition);
            positionView.setText(formatTime((int)newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {

            if (player == null) {
                return;
            }

            // Cleared before updateProgress() so that the bar and labels can resync to the
            // player's actual position.
            seeking = false;
            updateProgress();
            updatePlayButton();
            // If the controls are still shown, onPlayClicked() restarts the 3 s auto-hide that the
            // drag cancelled.
            if (isShowing()) {
                onPlayClicked();
            }
        }
    };
}
