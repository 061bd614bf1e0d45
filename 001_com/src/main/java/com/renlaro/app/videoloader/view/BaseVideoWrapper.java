/*
 * Collects playback statistics for a video view and keeps the view at a 16:9 aspect ratio. Each
 * PlayerActions callback builds a tech event through BizLogBuilder from the subclass's
 * getStatMap() entries and the current sessionId. play() opens a session when no first frame has
 * been shown yet and schedules lagChecker every 60 s. setPosition() marks the first frame,
 * buffering callbacks count stalls, and stop() sends a last lag report, resets the counters and
 * cancels the checker. Subclasses supply session ids, extra fields, lag permission and status
 * through the protected hooks, and overrides must call super.
 */
package com.renlaro.app.videoloader.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计视频播放数据
 */
public class BaseVideoWrapper extends FrameLayout implements PlayerActions {

    /** 每次检测卡顿率的间隔 */
    private static final int LAG_CHECK_INTERVAL_MS = 60000;
    /** 记录是否已经展示首帧 */
    protected boolean firstFrameShown = false;
    /** 本场视频播放的唯一id */
    protected String sessionId;
    /** 上次开始播放的时间 */
    protected long watchStartTime;
    /** 通过 setDuration 方法设置的时长 */
    protected long videoDuration;
    /** 播放过程中卡顿的次数 */
    protected long lagCount;
    /** 上次上报卡顿率的时间 */
    protected long lagCheckTime;
    /** 卡顿的时间长度 */
    protected long stallDuration;

    public BaseVideoWrapper(Context context) {
        super(context);
    }

    public BaseVideoWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @CallSuper
    @Override
    public void play() {
        // Restarts the watch clock on every play, so watch_duration in later events counts only
        // from the latest play(), not from the start of the session; uptimeMillis does not advance
        // during deep sleep.
        watchStartTime = SystemClock.uptimeMillis();
        lagCount = 0;
        stallDuration = 0;
        // A play after a pause keeps firstFrameShown true and so reuses the session id. Only the
        // first play, or one after stop() or onPlayError() cleared the flag, makes a new id and
        // sends the begin event.
        if (!firstFrameShown) {
            sessionId = createSessionId();
            BizLogBuilder.createTech("video_begin_tech")
                .addMap(getStatMap())
                .putValue("session_id", sessionId)
                .commitAsync();
        }
        // lagChecker then reposts itself only while canCheckLag() holds and the first frame flag
        // stays set.
        AppTaskExecutor.postDelayed(LAG_CHECK_INTERVAL_MS, lagChecker);
    }

    @CallSuper
    @Override
    public void setDuration(long duration) {
        videoDuration = duration;
        BizLogBuilder.createTech("video_prepare_tech")
            .addMap(getStatMap())
            .putValue("duration", videoDuration)
            .putValue("session_id", sessionId)
            .commitAsync();
    }

    @CallSuper
    @Override
    public void setPosition(long position) {
        // Marks the first frame as shown; this gates lag counting in onBufferingStart, the lag
        // reports and the first-frame-failure event.
        firstFrameShown = true;
        BizLogBuilder.createTech("video_first_frame_tech")
            .addMap(getStatMap())
            .putValue("k1", position)
            .putValue("duration", videoDuration)
            .putValue("session_id", sessionId)
            .commitAsync();
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {

    }

    @CallSuper
    @Override
    public void retry() {

    }

    @CallSuper
    @Override
    public void onPlayComplete() {
        BizLogBuilder.createTech("video_complete_tech")
            .addMap(getStatMap())
            .putValue("watch_duration", SystemClock.uptimeMillis() - watchStartTime)
            .putValue("session_id", sessionId)
            .putValue("duration", videoDuration)
            .commitAsync();
    }

    @CallSuper
    @Override
    public void onPlayPaused() {
        BizLogBuilder.createTech("video_pause_tech")
            .addMap(getStatMap())
            .putValue("watch_duration", SystemClock.uptimeMillis() - watchStartTime)
            .putValue("duration", videoDuration)
            .putValue("session_id", sessionId)
            .commitAsync();
    }

    @CallSuper
    @Override
    public void playPrevious() {

    }

    @CallSuper
    @Override
    public void stop() {
        // A final report is sent only if the periodic checker has not reported recently; the gap
        // must exceed 55 000 ms. For example, a last report at 100 000 and a stop at 160 000 gives
        // 60 000 and sends; a stop at 130 000 gives 30 000 and skips. Here k2 comes from
        // getStatus().
        if (firstFrameShown && canCheckLag()) {
            long now = SystemClock.uptimeMillis();
            // 上报一次卡顿率
            if (now - lagCheckTime > LAG_CHECK_INTERVAL_MS - 5000) {
                BizLogBuilder.createTech("video_lag_tech")
                    .addMap(getStatMap())
                    .putValue("k1", lagCount)
                    .putValue("k2", getStatus())
                    .putValue("session_id", sessionId)
                    .putValue("watch_duration", SystemClock.uptimeMillis() - watchStartTime)
                    .commitAsync();
            }
        }
        BizLogBuilder.createTech("video_stop_tech")
            .addMap(getStatMap())
            .putValue("watch_duration", SystemClock.uptimeMillis() - watchStartTime)
            .putValue("duration", videoDuration)
            .putValue("session_id", sessionId)
            .commitAsync();
        // Clearing the flag makes the next play() start a new session, and removing lagChecker
        // ends the periodic reports.
        firstFrameShown = false;
        lagCount = 0;
        stallDuration = 0;
        AppTaskExecutor.removeCallbacks(lagChecker);
    }

    @CallSuper
    @Override
    public void onDefinitionSwitch(String definitionLabel) {

    }

    @CallSuper
    @Override
    public void onMuteChanged(boolean mute) {

    }

    @CallSuper
    @Override
    public void onBufferingStart() {
        // Buffering before the first frame does not add to lagCount.
        if (firstFrameShown) {
            ++lagCount;
        }
    }

    @CallSuper
    @Override
    public void onBufferingEnd(long stallTime) {
        // Adds up across buffering episodes until play() or stop() sets it back to zero.
        stallDuration += stallTime;
    }

    @CallSuper
    @Override
    public void onDefinitionSwitched(String definitionLabel, boolean success) {
    }

    @CallSuper
    @Override
    public void onPlayError(String reason) {
        // An error before any first frame also sends the first-frame-failure event. Clearing the
        // flag afterwards makes the next play() create a new session id.
        if (!firstFrameShown) {
            BizLogBuilder.createTech("video_first_frame_fail_tech")
                .addMap(getStatMap())
                .putValue("watch_duration", SystemClock.uptimeMillis() - watchStartTime)
                .putValue("duration", videoDuration)
                .putValue("session_id", sessionId)
                .commitAsync();
        }
        BizLogBuilder.createTech("video_error_tech")
            .addMap(getStatMap())
            .putValue("watch_duration", SystemClock.uptimeMillis() - watchStartTime)
            .putValue("duration", videoDuration)
            .putValue("session_id", sessionId)
            .putValue("reason", reason)
            .commitAsync();
        firstFrameShown = false;
    }

    /** 子类重写此方法，返回用于打点的参数集合 */
    protected Map getStatMap() {
        // By default events carry only the fields each call adds.
        return new HashMap();
    }

    /** 重写此方法，返回单次播放的唯一 id */
    protected String createSessionId() {
        return "";
    }

    /** 重写此方法，返回是否可以进行卡顿率上报 */
    protected boolean canCheckLag() {
        return true;
    }

    /** 重写此方法，返回当前的播放状态 */
    protected String getStatus() {
        return "normal";
    }

    /** 定时上报卡顿率的任务 */
    private Runnable lagChecker = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once lag checks are disallowed or the first-frame flag is
            // cleared. Each report zeroes lagCount, so a report covers one interval, and it
            // records lagCheckTime so stop() can skip a near-duplicate report.
            if (canCheckLag() && firstFrameShown) {
                BizLogBuilder.createTech("video_lag_tech")
                    .addMap(getStatMap())
                    .putValue("k1", lagCount)
                    .putValue("k2", "normal")
                    .putValue("session_id", sessionId)
                    .putValue("watch_duration", SystemClock.uptimeMillis() - watchStartTime)
                    .commitAsync();
                lagCount = 0;
                lagCheckTime = SystemClock.uptimeMillis();
                AppTaskExecutor.postDelayed(LAG_CHECK_INTERVAL_MS, this);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 首先取得父容器建议的宽度，高度按 16:9 计算
        int sw = MeasureSpec.getSize(widthMeasureSpec);
        // Height is width × 9 / 16, truncated and forced EXACTLY whatever the parent suggested.
        // For example, a width of 1080 px gives 67.5 × 9 = 607.5, measured as 607 px.
        float r = sw / 16.f;
        int sh = (int)(r * 9);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(sh, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
