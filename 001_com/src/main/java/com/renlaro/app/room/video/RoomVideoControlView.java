/*
 * Implements the player control overlay for a room: it inflates either a small or a fullscreen
 * layout into itself and routes button clicks to the attached VideoPlayer, the VideoControls event
 * listener or a BizActionListener. It also mirrors player callbacks in the play and mute icons.
 * setVideoPlayer registers this view as a player listener, and setFullscreen swaps layouts by
 * re-inflating and rebinding every view field. Overlay visibility is tracked in controlsVisible,
 * and a posted hideRunnable hides the overlay after a delay. In fullscreen, chat items become
 * danmaku through addDanmaku and removeDanmaku, with barrages holding a local list for lookups.
 */
package com.renlaro.app.room.video;

import com.renlaro.app.room.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvevia.videoplayer.api.base.DanmakuScreen;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.ui.dialog.DanmakuInputDialog;
import com.renlaro.app.libraries.base.config.ConfigBoolean;
import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.DebouncedClickListener;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.FormatUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.model.live.Barrage;
import com.renlaro.app.room.GroupChatManager;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.pojo.ChatItem;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.stat.RoomStatUtil;
import com.renlaro.app.videoloader.view.VideoControls;
import com.renlaro.app.videoloader.view.VideoPlayer;
import com.renlaro.app.videoloader.view.VideoPlayerView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class RoomVideoControlView extends FrameLayout implements VideoPlayerView, View.OnClickListener {
    /**
     * Delay in milliseconds before the posted hideRunnable hides the overlay; onPlayClicked passes
     * it to showControls.
     */
    private static final int HIDE_DELAY_MS = 2000;

    // 小屏和大屏都有的布局
    private ImageView playButton;
    private ImageView muteButton;
    private ImageView fullscreenButton;
    private ImageView backButton;
    private ImageView exitButton;
    private ImageView shareButton;
    private TextView titleText;
    private TextView playerNumText;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * The quality button is shown or hidden by refreshVideoName, and a click on it is forwarded to
     * eventListener.onBackPressed.
     */
    private FrameLayout qualityButton;
    private TextView qualityText;

    /**
     * The top and bottom bars and their backgrounds are looked up again on each inflate; in
     * fullscreen, setVisibility toggles all four without null checks.
     */
    @Nullable
    private View topView;
    @Nullable
    private View topBgView;
    @Nullable
    private View bottomView;
    @Nullable
    private View bottomBgView;
    @Nullable
    private View danmakuContainer;
    private View seekContainer;
    @Nullable
    private View danmakuButton;
    @Nullable
    private ImageView danmakuSwitchButton;
    /**
     * Given an adapter, line count and move time only when the fullscreen layout is inflated.
     */
    private DanmakuScreen danmakuScreen;

    /**
     * Shared buffer for formatTime; it is cleared before each format so output from earlier calls
     * does not pile up.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    /**
     * Returned by isShowing; only showControls and hide change it, not direct setVisibility calls.
     */
    private boolean controlsVisible;
    private RoomDetail roomDetail;

    /**
     * True while the user drags the seek bar; syncProgress then returns 0 without touching the
     * bar, so it does not fight the thumb.
     */
    private boolean seeking;
    /**
     * The user's danmaku on/off choice; it survives re-inflation and is combined with the remote
     * config flag in isDanmakuShown.
     */
    private boolean danmakuOn = true;

    /**
     * Created only by a fullscreen inflate; while it is null, addDanmaku and removeDanmaku return
     * at once.
     */
    private DanmakuBarrageAdapter danmakuAdapter;
    /**
     * Every Barrage handed to the adapter, kept so removeDanmaku can find an item by message id;
     * cleared when leaving fullscreen.
     */
    private ArrayList<Barrage> barrages = new ArrayList<>();
    /**
     * Created lazily on the first successful phone-binding check and reused afterwards.
     */
    private DanmakuInputDialog sendDialog;

    /**
     * Switches setVisibility between hiding the whole view and hiding only the bars; setFullscreen
     * updates it after the new layout is inflated.
     */
    private boolean fullscreen;

    private VideoPlayer videoPlayer;

    private VideoControls eventListener;

    private BizActionListener bizActionListener;

    /**
     * A single instance, so removeCallbacks can cancel a pending hide before a new one is posted.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Defaults to true and is re-applied by inflateLayout, because each new layout starts with its
     * own default visibilities.
     */
    private boolean danmakuMode = true;

    /**
     * Cached so that a re-inflated layout gets the same title text.
     */
    private String title = "";

    /**
     * Cached viewer-count text, restored into the new TextView on each inflate.
     */
    private String userNumText = "";

    /**
     * Each constructor builds the formatter and inflates the small layout, so every view field is
     * bound as soon as construction ends.
     */
    public RoomVideoControlView(Context context) {
        super(context);
        initFormatter();
        inflateLayout(false);
    }

    public RoomVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFormatter();
        inflateLayout(false);

    }

    public RoomVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFormatter();
        inflateLayout(false);
    }

    /**
     * The Formatter writes into formatBuilder using the default locale.
     */
    private void initFormatter() {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Replaces all children with the chosen layout and rebinds every field, so view references
     * held from before are stale afterwards. The current room is read again here for share
     * visibility and stats.
     */
    @SuppressLint("WrongViewCast")
    private void inflateLayout(boolean fullScreen) {
        roomDetail = RoomManager.getInstance().getCurrentRoom();
        int layoutId = fullScreen ? R.layout.view_live_video_full : R.layout.view_live_video_small;

        // Clearing the children first keeps a fullscreen toggle from stacking two layouts inside
        // this view.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);

        // top和bottom的bgView和view要一起设置GONE或者VISIBLE，所以要保留bgview的引用
        topView = findViewById(R.id.v_top);
        topBgView = findViewById(R.id.v_top_bg);
        bottomView = findViewById(R.id.v_bottom);
        bottomBgView = findViewById(R.id.v_bottom_bg);

        muteButton = findViewById(R.id.btn_mute);
        muteButton.setOnClickListener(this);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        fullscreenButton = findViewById(R.id.btn_full);
        fullscreenButton.setOnClickListener(this);
        // The fullscreen button and the exit button are hidden in the fullscreen layout and shown
        // in the small one.
        fullscreenButton.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        shareButton = findViewById(R.id.btn_share);
        // Share uses a debounced listener of its own instead of going through onClick like the
        // other buttons.
        shareButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (bizActionListener != null) {
                    bizActionListener.onShare();
                }
            }
        });
        shareButton.setVisibility(roomDetail.canShowShareTop() ? View.VISIBLE : View.GONE);
        exitButton = findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        exitButton.setVisibility(fullScreen ? View.GONE : View.VISIBLE);

        qualityText = findViewById(R.id.tv_quality);
        qualityButton = findViewById(R.id.btn_quality);
        qualityButton.setOnClickListener(this);
        titleText = findViewById(R.id.tv_title);
        playerNumText = findViewById(R.id.tv_player_num);
        titleText.setText(title);
        playerNumText.setText(userNumText);

        // The send button and the danmaku switch exist only in some layouts; when config disables
        // danmaku they become INVISIBLE, which keeps their space in the layout.
        danmakuButton = findViewById(R.id.btn_danmaku);
        if (danmakuButton != null) {
            danmakuButton.setVisibility(isDanmakuEnabled() ? View.VISIBLE : View.INVISIBLE);
            danmakuButton.setOnClickListener(this);
        }
        danmakuSwitchButton = findViewById(R.id.btn_danmaku_switch);
        if (danmakuSwitchButton != null) {
            danmakuSwitchButton.setVisibility(isDanmakuEnabled() ? View.VISIBLE : View.INVISIBLE);
            danmakuSwitchButton.setOnClickListener(this);
            // The icon shows the remembered danmakuOn state, so a toggle survives a layout swap.
            danmakuSwitchButton.setImageResource(danmakuOn ? R.drawable.cg_video_danmaku_icon_on :
                R.drawable.cg_video_danmaku_icon_off);
        }
        danmakuContainer = findViewById(R.id.v_video_danmaku_container);
        danmakuScreen = findViewById(R.id.danmaku_screen);
        // Fullscreen only: move time 10 * 1000 = 10000 is passed to the screen, danmaku run on 4
        // lines, and a new adapter is attached on each entry into fullscreen.
        if (fullScreen && danmakuScreen != null) {
            danmakuScreen.setMoveTime(10 * 1000);
            danmakuScreen.setLines(4);
            danmakuAdapter = new DanmakuBarrageAdapter();
            danmakuScreen.setAdapter(danmakuAdapter);

            // The screen starts hidden if the user switched danmaku off or config disabled it.
            danmakuScreen.setVisibility(isDanmakuShown() ? View.VISIBLE : View.GONE);
        }

        seekContainer = findViewById(R.id.v_video_seek_container);
        currentTimeText = findViewById(R.id.tv_current_time);
        totalTimeText = findViewById(R.id.tv_total_time);
        seekBar = findViewById(R.id.ag_seek_bar);
        // The range 0..1000 makes progress a per-mille of duration; for example, 30000 ms into a
        // 120000 ms video gives progress 250.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // The new layout has default visibilities, so the current mode is applied again.
        applyDanmakuMode(danmakuMode);

        // An optional spacer view is set to the status bar height.
        View spaceView = findViewById(R.id.space_view);
        if (spaceView != null) {
            ViewGroup.LayoutParams lp = spaceView.getLayoutParams();
            lp.height = DensityUtil.getStatusBarHeight();
            spaceView.setLayoutParams(lp);
        }
    }

    /**
     * Toggles pause and start on the player, then asks the event listener to show the controls in
     * either case.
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

    /**
     * A missing event listener counts as unlocked; when the controls are locked, back is ignored.
     */
    private void onBackClick() {
        boolean isLocked = eventListener != null ? eventListener.isLocked() : false;
        if (!isLocked) {
            if (bizActionListener != null) {
                bizActionListener.onBack();
            }
        }
    }

    /**
     * A fullscreen click only asks the event listener to hide its controls.
     */
    private void onFullscreenClick() {
        if (eventListener != null) {
            eventListener.hideControls();
        }
    }

    /**
     * Flips the voice state only; the icon is refreshed later by updateMuteIcon, which runs from
     * setVideoPlayer and onBufferingChanged.
     */
    private void onMuteClick() {
        if (videoPlayer != null) {
            videoPlayer.setVoiceEnabled(!videoPlayer.isVoiceEnabled());
        }
    }

    /**
     * Runs a login check first. Once logged in, the current room's canSendMsg decides between
     * opening the send dialog and showing a muted toast.
     */
    private void requestSendDanmaku() {
        RoomManager.getInstance().checkLoginThen("登录才能发弹幕哟", new Runnable() {
            @Override
            public void run() {
                if (RoomManager.getInstance().getCurrentRoom().canSendMsg()) {
                    showSendDialog();
                } else {
                    ToastUtils.showAppShortToast("你已被禁言");
                }

            }
        });
    }

    /**
     * Records a stat, then requires phone binding; the dialog opens only on success, and errors or
     * cancellation do nothing.
     */
    private void showSendDialog() {
        RoomStatUtil.addAction("bscreen_type", roomDetail);
        ServiceLocator.getAccountService().requireBindPhone(LoginOptions.create("room"), new BindPhoneCallback() {

            @Override
            public void onSuccess() {
                if (sendDialog == null) {
                    sendDialog = new DanmakuInputDialog(getContext());
                    sendDialog.setSendListener(new DanmakuInputDialog.OnSendListener() {
                        @Override
                        public void onTextSubmitted(String text) {
                            // The text is sent to the current room's group chat, then the draft is
                            // cleared and the dialog is closed.
                            GroupChatManager.INSTANCE.sendTextMessage(
                                RoomManager.getInstance().getCurrentRoom().getGroupId(), text);
                            sendDialog.setDraftText("");
                            sendDialog.dismiss();
                        }
                    });
                }
                sendDialog.show();
            }

            @Override
            public void onError(String address, int errorCode, String reason) {

            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Dispatches by identity against the current fields; because inflateLayout reassigns them,
     * clicks always match the views of the latest layout.
     */
    @Override
    public void onClick(View v) {
        if (v == playButton) {
            onPlayClick();
        } else if (v == muteButton) {
            onMuteClick();
        } else if (v == fullscreenButton) {
            onFullscreenClick();
        } else if (v == backButton) {
            onBackClick();
        } else if (v == danmakuButton) {
            requestSendDanmaku();
        } else if (v == exitButton) {
            if (bizActionListener != null) {
                bizActionListener.onExit();
            }
        } else if (v == danmakuSwitchButton) {
            // Toggles based on the screen's actual visibility rather than on danmakuOn, then syncs
            // the icon and the flag to the result.
            if (danmakuScreen.getVisibility() == View.VISIBLE) {
                danmakuScreen.setVisibility(View.GONE);
                danmakuSwitchButton.setImageResource(R.drawable.cg_video_danmaku_icon_off);
                danmakuOn = false;
            } else {
                danmakuScreen.setVisibility(View.VISIBLE);
                danmakuSwitchButton.setImageResource(R.drawable.cg_video_danmaku_icon_on);
                danmakuOn = true;
            }
        } else if (v == qualityButton) {
            if (eventListener != null) {
                eventListener.onBackPressed();
            }
        }
    }

    private boolean isDanmakuShown() {
        return danmakuOn && isDanmakuEnabled();
    }

    /**
     * A missing config entry counts as enabled, so danmaku is on unless config says otherwise.
     */
    private boolean isDanmakuEnabled() {
        ConfigBoolean enabled = ConfigManager.getInstance().get("key_open_danmaku", ConfigBoolean.class);
        if (enabled == null) {
            return true;
        }
        return enabled.enable;
    }

    @Override
    public void setEventListener(VideoControls eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Re-inflates for the new mode. Entering fullscreen records a stat and calls
     * setPassword("full"), while leaving clears barrages and stops the danmaku screen.
     * refreshVideoName runs afterwards because the quality views are new.
     */
    @Override
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            inflateLayout(true);
            RoomStatUtil.addAction("video_full", roomDetail);

            RoomManager.getInstance().setPassword("full");
        } else {
            inflateLayout(false);
            barrages.clear();
            stopDanmaku();
        }
        refreshVideoName();
        this.fullscreen = fullscreen;
    }

    @Override
    public void onVideoSizeChanged(VideoPlayer player) {

    }

    /**
     * The stop icon shows while playback is running.
     */
    @Override
    public void onStart(VideoPlayer player) {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.cg_video_stop_icon);
        }
    }

    @Override
    public void onPrepared(VideoPlayer player) {

    }

    @Override
    public void onStopped(VideoPlayer player) {

    }

    @Override
    public void onPaused(VideoPlayer player) {

    }

    @Override
    public void onResumed(VideoPlayer player) {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.cg_video_stop_icon);
        }
    }

    /**
     * After a seek, the play icon is shown, and a stat is recorded in danmaku mode.
     */
    @Override
    public void onSeeked(VideoPlayer player) {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.cg_video_play_icon);
        }
        if (danmakuMode) {
            RoomStatUtil.addAction("video_stop", roomDetail);
        }
    }

    @Override
    public void onRotated(VideoPlayer player) {

    }

    /**
     * Syncs the seek bar and time labels one last time on release; the returned position is not
     * used.
     */
    @Override
    public void onReleased(VideoPlayer player) {
        getPlaybackPosition();
    }

    @Override
    public void onProgress(VideoPlayer player, int bufferPercent) {

    }

    /**
     * The mute icon is refreshed on each buffering change.
     */
    @Override
    public void onBufferingChanged(VideoPlayer player, boolean buffering) {
        updateMuteIcon();
    }

    @Override
    public void onError(VideoPlayer player, String domain, String detail) {

    }

    @Override
    public void onCompletion(VideoPlayer player) {

    }

    private void stopDanmaku() {
        if (danmakuScreen != null) {
            danmakuScreen.stop();
        }
    }

    private void updateMuteIcon() {
        if (muteButton == null) {
            return;
        }
        if (videoPlayer != null && videoPlayer.isVoiceEnabled()) {
            muteButton.setImageResource(R.drawable.cg_video_voice_icon_on);
        } else {
            muteButton.setImageResource(R.drawable.cg_video_voice_icon_off);
        }
    }

    /**
     * Moves listener registration from the old player to the new one and refreshes both icons;
     * player must be non-null, since it is dereferenced directly.
     */
    @Override
    public void setVideoPlayer(VideoPlayer player) {
        if (videoPlayer != null) {
            videoPlayer.removePlayerListener(this);
        }
        player.addPlayerListener(this);
        videoPlayer = player;
        updatePlayIcon();
        updateMuteIcon();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isShowing() {
        return controlsVisible;
    }

    @Override
    public void setLocked(boolean locked) {

    }

    /**
     * Cancels any pending hide, hides through the overridden setVisibility, and tells the event
     * listener the controls are disabled.
     */
    @Override
    public void hide() {
        removeCallbacks(hideRunnable);
        setVisibility(View.GONE);
        controlsVisible = false;
        if (eventListener != null) {
            eventListener.setControlsEnabled(false);
        }
    }

    /**
     * Shows the overlay and schedules an auto-hide after HIDE_DELAY_MS.
     */
    @Override
    public void onPlayClicked() {
        showControls(HIDE_DELAY_MS);
    }

    /**
     * Stops danmaku and unregisters from the player, so icons stop following player events until
     * setVideoPlayer is called again.
     */
    @Override
    public void onPauseClicked() {
        stopDanmaku();
        if (videoPlayer != null) {
            videoPlayer.removePlayerListener(this);
        }
    }

    /**
     * The stop icon shows while playing; the play icon shows when paused or when there is no
     * player. playButton is used without a null check.
     */
    private void updatePlayIcon() {
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.cg_video_stop_icon);
            } else {
                playButton.setImageResource(R.drawable.cg_video_play_icon);
            }
        } else {
            playButton.setImageResource(R.drawable.cg_video_play_icon);
        }
    }

    /**
     * Always cancels the pending hide, so repeated calls extend the timer. Only the first call
     * while hidden changes visibility and enables the controls. A timeout of 0 or less keeps the
     * overlay up, as the seek bar drag needs.
     */
    public void showControls(int timeout) {
        removeCallbacks(hideRunnable);
        if (!controlsVisible) {
            updatePlayIcon();
            setVisibility(View.VISIBLE);
            controlsVisible = true;
            if (eventListener != null) {
                eventListener.setControlsEnabled(true);
            }
        }

        if (timeout > 0) {
            postDelayed(hideRunnable, timeout);
        }
    }

    /**
     * Danmaku mode shows the danmaku area and viewer count and hides the seek area; otherwise the
     * reverse. The danmaku container may be missing from a layout.
     */
    private void applyDanmakuMode(boolean danmakuMode) {
        if (danmakuMode) {
            if (danmakuContainer != null) {
                danmakuContainer.setVisibility(View.VISIBLE);
            }
            seekContainer.setVisibility(View.GONE);
            playerNumText.setVisibility(View.VISIBLE);
        } else {
            if (danmakuContainer != null) {
                danmakuContainer.setVisibility(View.GONE);
            }
            seekContainer.setVisibility(View.VISIBLE);
            playerNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds; for example, 3725000 ms gives 3725 s,
     * shown as "1:02:05", and 65000 ms gives "01:05".
     */
    private String formatTime(long positionMs) {
        long totalSeconds = positionMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Reads the current position by syncing the seek UI without forcing it to the end.
     */
    private long getPlaybackPosition() {
        return syncProgress(false);
    }

    /**
     * Returns 0 with no update when there is no player or a drag is in progress. With completed
     * set, the position equals the duration. Example: 45000 of 180000 ms gives progress 250, and a
     * 40% buffer gives secondary progress 400 on the same 0..1000 scale. A duration of 0 leaves
     * the bar alone but still writes the times.
     */
    private long syncProgress(boolean completed) {
        if (videoPlayer == null || seeking) {
            return 0;
        }
        long duration = videoPlayer.getDuration();
        long position = completed ? duration : videoPlayer.getCurrentPosition();
        if (duration > 0) {
            int progress = (int) (position * 1000 / duration);
            seekBar.setProgress(progress);
        }

        int bufferPercentage = videoPlayer.getBufferPercentage();
        seekBar.setSecondaryProgress(bufferPercentage * 10);

        currentTimeText.setText(formatTime(position));
        totalTimeText.setText(formatTime(duration));
        return position;
    }

    /**
     * Shows the quality button with the name the event listener provides, or hides it when the
     * name is empty; without a listener, nothing changes.
     */
    public void refreshVideoName() {
        if (eventListener != null) {
            String videoName = eventListener.getDisplayVideoName();
            if (!TextUtils.isEmpty(videoName)) {
                qualityButton.setVisibility(VISIBLE);
                qualityText.setText(videoName);
            } else {
                qualityButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stored as well as displayed, so the next inflate can restore it.
     */
    public void setTitle(String title) {
        this.title = title;
        titleText.setText(this.title);
    }

    /**
     * Formats the count with a fixed suffix and caches the text for re-inflation.
     */
    public void setUserNum(int userCount) {
        userNumText = FormatUtils.formatCount(userCount) + "人" + "云游中";
        playerNumText.setText(userNumText);
    }

    public void setBizActionListener(BizActionListener bizActionListener) {
        this.bizActionListener = bizActionListener;
    }

    /**
     * Applied to the current layout now and again by every later inflate.
     */
    public void setDanmakuMode(boolean danmakuMode) {
        this.danmakuMode = danmakuMode;
        applyDanmakuMode(danmakuMode);
    }

    /**
     * In fullscreen, only the top and bottom bars and their backgrounds change, while this view
     * stays visible so the danmaku screen keeps showing; the fullscreen layout must provide all
     * four views.
     */
    @Override
    public void setVisibility(int visibility) {
        if (!fullscreen) {
            super.setVisibility(visibility);
            return;
        }
        topView.setVisibility(visibility);
        topBgView.setVisibility(visibility);
        bottomView.setVisibility(visibility);
        bottomBgView.setVisibility(visibility);

    }

    /**
     * Re-reads the current room, so share visibility follows its latest state.
     */
    public void refreshShareButton() {
        RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
        shareButton.setVisibility(roomDetail.canShowShareTop() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only chat items of type 0 become danmaku, each stored as a Barrage of type 1 in both the
     * local list and the adapter; calls made before a fullscreen inflate are dropped.
     */
    public void addDanmaku(ChatItem chatItem) {
        if (danmakuAdapter == null) {
            return;
        }
        if (chatItem.type == 0) {
            Barrage barrageItem = new Barrage();
            barrageItem.barrageId = chatItem.messageId;
            barrageItem.cgUserId = chatItem.getSenderId();
            barrageItem.content = chatItem.text.content;
            barrageItem.type = 1;
            barrages.add(barrageItem);
            danmakuAdapter.add(barrageItem);
        }
    }

    /**
     * Blanks the content of the first barrage whose id matches the message id, leaving it in the
     * list, then asks the screen to update its running items so the change shows.
     */
    public void removeDanmaku(ChatItem chatItem) {
        if (danmakuAdapter == null || danmakuScreen == null) {
            return;
        }

        LogFacade.debugObject(
            "RoomManager### GroupChatManager handleRemoveMessage danmaku" + chatItem.getDisplayText() + " messageId = "
                + chatItem.messageId + " ", new Object[0]);

        if (chatItem.type == 0) {
            boolean found = false;
            for (Barrage barrage : barrages) {
                if (TextUtils.equals(barrage.barrageId, chatItem.messageId)) {
                    barrage.content = "";  // 清空被删除弹幕的内容
                    found = true;
                    break;
                }
            }
            LogFacade.debugObject("RoomManager### GroupChatManager handleRemoveMessage danmaku found", new Object[0]);

            if (found) {
                danmakuScreen.updateAllRunningItem();
            }
        }
    }

    /**
     * Callbacks to the hosting screen: share comes from the debounced share button, exit from the
     * exit button, and back only when the controls are not locked.
     */
    public interface BizActionListener {
        void onShare();

        void onExit();

        void onBack();
    }

    /**
     * While the user drags, each progress change seeks at once; for example, progress 250 on a
     * 200000 ms video seeks to 200000 * 250 / 1000 = 50000 ms.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (videoPlayer != null && fromUser) {
                long position = videoPlayer.getDuration() * progress / 1000L;
                videoPlayer.seekTo((int) position);
                currentTimeText.setText(formatTime((int) position));
            }
        }

        // Shows the overlay with no auto-hide and sets seeking, so syncProgress leaves the bar
        // alone during the drag.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (videoPlayer == null) {
                return;
            }
            showControls(0);
            seeking = true;
        }

        // Clears seeking before syncing so the update runs. Then the play icon is refreshed and,
        // if the overlay is still showing, the auto-hide timer restarts through onPlayClicked.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (videoPlayer == null) {
                return;
            }
            seeking = false;
            getPlaybackPosition();
            updatePlayIcon();

            if (isShowing()) {
                onPlayClicked();
            }
        }
    };
}
