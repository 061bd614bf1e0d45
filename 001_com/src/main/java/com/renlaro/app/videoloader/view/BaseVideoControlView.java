/*
 * Provides a base for a playback control overlay that shows and hides itself and turns a
 * VideoControls listener's controls on and off to match. It registers itself as a listener on one
 * VideoPlayer at a time. Subclasses build their views in initView and override the player
 * callbacks and click handling, which are empty here. showWithTimeout and hide form the visibility
 * cycle, with a posted hideRunnable closing the overlay after a delay.
 */
package com.renlaro.app.videoloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public abstract class BaseVideoControlView extends FrameLayout implements View.OnClickListener, VideoPlayerView {

    /**
     * Delay onPlayClicked uses before the overlay hides again.
     */
    private static final int DEFAULT_HIDE_DELAY_MS = 4000;

    protected VideoControls eventListener;

    protected VideoPlayer videoPlayer;

    /**
     * Tracks the shown state set by showWithTimeout and hide, instead of reading the view's
     * visibility.
     */
    protected boolean visible;

    /**
     * Kept as a single instance so that removeCallbacks can cancel a pending hide before a new one
     * is posted.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    protected ImageView playIcon;

    protected ImageView pauseIcon;

    protected ImageView fullscreenIcon;

    /**
     * Each constructor calls initView, which runs before any subclass field initializers, so
     * initView must not rely on those fields.
     */
    public BaseVideoControlView(Context context) {
        super(context);
        initView();
    }

    public BaseVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public abstract void initView();

    @Override
    public void setEventListener(VideoControls controls) {
        this.eventListener = controls;
    }

    /**
     * Moves the registration from the previous player to the new one; player must be non-null.
     */
    @Override
    public void setVideoPlayer(VideoPlayer player) {
        if (videoPlayer != null) {
            videoPlayer.removePlayerListener(this);
        }
        player.addPlayerListener(this);
        videoPlayer = player;
    }

    @Override
    public boolean isShowing() {
        return visible;
    }

    /**
     * Disables the listener's controls as well as hiding the view.
     */
    @Override
    public void hide() {
        setVisibility(GONE);
        visible = false;
        if (eventListener != null) {
            eventListener.setControlsEnabled(false);
        }
    }

    @Override
    public void setLocked(boolean locked) {

    }

    @Override
    public void onPlayClicked() {
        showWithTimeout(DEFAULT_HIDE_DELAY_MS);
    }

    /**
     * Only unregisters this view from the current player, so no further player callbacks reach it;
     * the player reference is kept.
     */
    @Override
    public void onPauseClicked() {
        if (videoPlayer != null) {
            videoPlayer.removePlayerListener(this);
        }
    }

    /**
     * Empty defaults for the player callbacks; subclasses override the ones they react to.
     */
    @Override
    public void onStart(VideoPlayer player) {

    }

    @Override
    public void onPrepared(VideoPlayer player) {

    }

    @Override
    public void onProgress(VideoPlayer player, int bufferPercent) {

    }

    @Override
    public void onSeeked(VideoPlayer player) {

    }

    @Override
    public void onPaused(VideoPlayer player) {

    }

    @Override
    public void onResumed(VideoPlayer player) {

    }

    @Override
    public void onStopped(VideoPlayer player) {

    }

    @Override
    public void onBufferingChanged(VideoPlayer player, boolean isBuffering) {

    }

    @Override
    public void onReleased(VideoPlayer player) {

    }

    @Override
    public void onCompletion(VideoPlayer player) {

    }

    @Override
    public void onError(VideoPlayer player, String what, String extra) {

    }

    @Override
    public void onRotated(VideoPlayer player) {

    }

    @Override
    public void onVideoSizeChanged(VideoPlayer player) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Cancels any pending hide first, so repeated calls extend the display instead of stacking
     * hides. The listener is enabled only on the change from hidden to shown. A timeout of zero or
     * less leaves the overlay up until hide is called; showWithTimeout(4000) hides after 4 s
     * unless it is called again.
     */
    public void showWithTimeout(int timeoutMs) {
        removeCallbacks(hideRunnable);
        if (!visible) {
            setVisibility(VISIBLE);
            visible = true;
            if (eventListener != null) {
                eventListener.setControlsEnabled(true);
            }
        }
        if (timeoutMs > 0) {
            postDelayed(hideRunnable, timeoutMs);
        }
    }

    protected void forwardPlayRequest() {
        if (eventListener != null) {
            eventListener.toggleFullscreen();
        }
    }

    protected void forwardPauseRequest() {
        if (eventListener != null) {
            eventListener.showControls();
        }
    }

    protected void forwardFullscreenRequest() {
        if (eventListener != null) {
            eventListener.isLocked();
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {

    }
}
