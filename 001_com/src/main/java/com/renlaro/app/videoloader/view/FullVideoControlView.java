/*
 * Fullscreen playback controls that extend BaseVideoControlView and use its inherited videoPlayer,
 * eventListener, playIcon, pauseIcon and fullscreenIcon fields, plus its showWithTimeout(),
 * isShowing() and onPlayClicked(). initView() inflates its own layout and binds those fields, a
 * seek bar, two time labels and a lock-dependent fullscreenButton. It wires a seek listener on a
 * 0–1000 scale, with a seeking flag that pauses refreshes during a drag. Each player callback
 * calls super first and then refreshes icons or progress. onClick maps each view to an inherited
 * forward method or to a listener call.
 */
package com.renlaro.app.videoloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.videoloader.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * 全屏
 */
public class FullVideoControlView extends BaseVideoControlView {

    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView fullscreenButton;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * True during a drag; while it is set, updateProgress() leaves the views alone.
     */
    private boolean seeking;

    public FullVideoControlView(Context context) {
        super(context);
    }

    public FullVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        // With attachToRoot true the layout is added to this view, so the findViewById calls below
        // find its children.
        LayoutInflater.from(getContext()).inflate(R.layout.ag_full_video_controller, this, true);

        playIcon = (ImageView)findViewById(R.id.btn_play);
        // pauseIcon is bound to the mute button, and updateMuteIcon() shows the voice on/off
        // images on it.
        pauseIcon = (ImageView)findViewById(R.id.btn_mute);
        playIcon.setOnClickListener(this);

        pauseIcon.requestFocus();
        pauseIcon.setOnClickListener(this);

        // fullscreenIcon holds the back button. Its top margin is set to the status bar height so
        // the button sits below the status bar.
        fullscreenIcon = (ImageView)findViewById(R.id.ag_btn_back);
        fullscreenIcon.setOnClickListener(this);
        fullscreenButton = (ImageView)findViewById(R.id.ag_btn_fullscreen);
        fullscreenButton.setOnClickListener(this);
        // Stays hidden until setLocked(true).
        fullscreenButton.setVisibility(GONE);

        ((ViewGroup.MarginLayoutParams)fullscreenIcon.getLayoutParams()).topMargin =
            DensityUtil.getStatusBarHeight();

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        currentTimeView = (TextView)findViewById(R.id.tv_current_time);
        totalTimeView = (TextView)findViewById(R.id.tv_total_time);

        seekBar = (SeekBar)findViewById(R.id.ag_seek_bar);
        // updateProgress() and onProgressChanged() both convert through this 0–1000 scale.
        seekBar.setMax(1000);

        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (videoPlayer == null) {
                    return;
                }

                // A 0 timeout keeps the controls up for the whole drag.
                showWithTimeout(0);

                seeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (videoPlayer == null || !fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }

                long duration = videoPlayer.getDuration();
                // For example, progress 500 of a 90 000 ms video seeks to 45 000 and shows 00:45.
                long newPosition = (duration * progress) / 1000L;
                videoPlayer.seekTo((int)newPosition);
                currentTimeView.setText(formatTime((int)newPosition));
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (videoPlayer == null) {
                    return;
                }

                // Cleared before updateProgress(), which would otherwise skip the resync.
                seeking = false;

                updateProgress();
                updatePlayIcon();

                // Restarts the auto-hide timer through onPlayClicked() only while the controls are
                // visible.
                if (isShowing()) {
                    onPlayClicked();
                }
            }
        };
        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    @Override
    public void setLocked(boolean locked) {
        // The fullscreen button is shown only while locked.
        fullscreenButton.setVisibility(locked ? VISIBLE : GONE);
    }

    /**
     * 设置是否显示回退键
     *
     * @param isVisible 是否显示
     */
    public void setBackVisibility(boolean isVisible) {
        // The null check lets this be called before initView() has bound the back button.
        if (fullscreenIcon != null) {
            fullscreenIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置播放器实例
     *
     * @param player 播放器
     */
    @Override
    public void setVideoPlayer(VideoPlayer player) {
        super.setVideoPlayer(player);

        updatePlayIcon();
        updateMuteIcon();
    }

    @Override
    public void onResumed(VideoPlayer player) {
        super.onResumed(player);
        playIcon.setImageResource(R.drawable.cg_video_stop_icon);
    }

    @Override
    public void onSeeked(VideoPlayer player) {
        super.onSeeked(player);
        playIcon.setImageResource(R.drawable.cg_video_play_icon);
    }

    @Override
    public void onVideoSizeChanged(VideoPlayer player) {
        super.onVideoSizeChanged(player);
        // true shows the bar full and the current time equal to the duration.
        updateProgress(true);
        updatePlayIcon();
    }

    @Override
    public void onReleased(VideoPlayer player) {
        super.onReleased(player);
        updateProgress();
    }

    @Override
    public void onBufferingChanged(VideoPlayer player, boolean loading) {
        super.onBufferingChanged(player, loading);
        updateMuteIcon();
    }

    /**
     * 切换全屏状态
     *
     * @param isFullscreen 是否全屏
     */
    @Override
    public void setFullscreen(boolean isFullscreen) {
        super.setFullscreen(isFullscreen);

        // 状态变化切换全屏按钮图标
        fullscreenButton.setImageResource(
            isFullscreen ? R.drawable.cg_video_def_icon : R.drawable.cg_video_full_icon);
    }

    /**
     * 更新静音图标
     */
    private void updateMuteIcon() {
        if (videoPlayer != null && videoPlayer.isVoiceEnabled()) {
            pauseIcon.setImageResource(R.drawable.cg_video_voice_icon_on);
        } else {
            pauseIcon.setImageResource(R.drawable.cg_video_voice_icon_off);
        }
    }

    /**
     * 更新播放和暂停按钮图标
     */
    private void updatePlayIcon() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            playIcon.setImageResource(R.drawable.cg_video_stop_icon);
        } else {
            playIcon.setImageResource(R.drawable.cg_video_play_icon);
        }
    }

    /**
     * 通知外部回退键事件
     */
    @Override
    protected void forwardFullscreenRequest() {
        // The back button reaches this through onClick and reports onBackPressed(); without a
        // listener nothing happens.
        if (eventListener != null) {
            eventListener.onBackPressed();
        }
    }

    /**
     * 通知转发切换全屏事件
     */
    private void notifyFullscreenClick() {
        if (eventListener != null) {
            eventListener.toggleFullscreen();
        }
    }

    @Override
    public void onClick(View v) {

        // pauseIcon calls forwardPlayRequest(), playIcon calls forwardPauseRequest(), the back
        // button (fullscreenIcon) calls the forwardFullscreenRequest() override above, and
        // fullscreenButton asks the listener to toggleFullscreen().
        if (v == pauseIcon) {
            forwardPlayRequest();
        } else if (v == playIcon) {
            forwardPauseRequest();
        } else if (v == fullscreenIcon) {
            forwardFullscreenRequest();
        } else if (v == fullscreenButton) {
            notifyFullscreenClick();
        }
    }

    /**
     * 格式化视频播放时长
     *
     * @param timeMs 时长,单位: 毫秒
     * @return 时长,使用':'分割
     */
    private String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        // 计算播放秒
        long seconds = totalSeconds % 60;
        // 计算播放分
        long minutes = (totalSeconds / 60) % 60;
        // 计算播放时
        long hours = totalSeconds / 3600;

        // Clears the shared buffer; otherwise toString() would return every earlier result as
        // well. For example, 3 605 000 ms gives 1:00:05 and 65 000 ms gives 01:05.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds)
            .toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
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

        if (videoPlayer == null || seeking) {
            return 0;
        }

        long duration = videoPlayer.getDuration();
        long position = 0;
        if (!isClean) {
            position = videoPlayer.getCurrentPosition();
        } else {
            position = duration;
        }
        // A zero duration leaves the bar unchanged and avoids dividing by zero. The 1000L keeps
        // the math in long: 45 000 of 90 000 gives 500.
        if (duration > 0) {
            long pos = 1000L * position / duration;
            seekBar.setProgress((int)pos);
        }

        int percent = videoPlayer.getBufferPercentage();
        // Multiplied by 10 to fit the 1000 max, so a percentage of 40 becomes 400.
        seekBar.setSecondaryProgress(percent * 10);
        currentTimeView.setText(formatTime(position));
        totalTimeView.setText(formatTime(duration));

        return position;
    }
}
