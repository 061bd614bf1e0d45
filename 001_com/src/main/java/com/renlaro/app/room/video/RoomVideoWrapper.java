/*
 * Video area of a room page: it inflates its own layout and shows one of three states for
 * RoomManager's current room, which are a live stream, an ended stream with a history video to
 * replay, or a waiting panel. refreshRoomInfo sets up the initial state. Room live events, room
 * info changes, chat items (shown as danmaku) and framework notifications then move it between
 * states. Player callbacks inherited from BaseVideoWrapper toggle the cover image, the toolbar and
 * the controls, and apply the stored mute setting. setHostFragment should come before
 * startPlayback, which only plays while that fragment is visible. registerListeners and
 * unregisterListeners are meant to be called as a pair.
 */
package com.renlaro.app.room.video;

import com.renlaro.app.room.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;

import com.renlaro.app.businessbase.adapter.net.state.NetworkStateHelper;
import com.renlaro.app.businessbase.gundamadapter.BaseBizFragment;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DebouncedClickListener;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.RoomLiveListener;
import com.renlaro.app.libraries.channel.RoomChatListener;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.RoomInfoListener;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.room.GroupChatManager;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.RoomVoiceManager;
import com.renlaro.app.room.pojo.ChatItem;
import com.renlaro.app.room.pojo.GamePosition;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.pojo.RoomLiveInfo;
import com.renlaro.app.room.stat.RoomStatUtil;
import com.renlaro.app.videoloader.pojo.PlayerVideoInfo;
import com.renlaro.app.videoloader.view.BaseVideoWrapper;
import com.renlaro.app.videoloader.view.VideoLayout;

import java.util.HashMap;
import java.util.List;

/**
 * 房间Layout里的视频播放控件
 */
public class RoomVideoWrapper extends BaseVideoWrapper implements
    View.OnClickListener, NotificationObserver, RoomChatListener, RoomLiveListener, RoomInfoListener {

    /**
     * Waiting panel, shown only when the room is neither live nor has a history video.
     */
    private View waitView;
    /**
     * Toolbar with back, share and exit buttons; hidden while video plays and shown again when
     * nothing plays or playback fails.
     */
    private View toolBar;
    private TextView tvTitle;
    private ImageView btnBack;
    private ImageView btnExit;

    // 播放历史视频
    private View historyView;
    private TextView tvLastTime;
    private ImageLoadView ivLiveCover;

    private BaseBizFragment hostFragment;
    private boolean hasShownControls = false;
    /**
     * False after setVideoUrl plays a plain video and true again whenever a live stream is loaded;
     * it picks the "live" or "video" stat column and enables lag checks.
     */
    private boolean isLive = true;

    /**
     * At most one delayed playback start is kept; every place that schedules or ends live playback
     * removes the previous one first.
     */
    private Runnable pendingLoadTask;

    private RoomVideoControlView controlView;
    private VideoLayout videoLayout;
    private ImageView videoCover;

    /**
     * Set by refreshRoomInfo; getStatMap and both exit actions use it, so refreshRoomInfo should
     * run before those are reached.
     */
    private RoomDetail roomDetail;       // 当前RoomDetail

    /**
     * Posted by play() as a 2-second fallback to hide the cover; setPosition cancels it and hides
     * the cover at once.
     */
    private Runnable hideCoverTask = new Runnable() {
        @Override
        public void run() {
            videoCover.setVisibility(View.GONE);
        }
    };

    /**
     * Each constructor calls initViews right after super, so the child views exist as soon as the
     * wrapper is built.
     */
    public RoomVideoWrapper(Context context) {
        super(context);
        initViews();
    }

    public RoomVideoWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RoomVideoWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_live_video_wrapper, this, true);

        waitView = findViewById(R.id.v_wait);
        toolBar = findViewById(R.id.tool_bar_3);

        btnBack = (ImageView)findViewById(R.id.btn_back_ex);
        btnExit = (ImageView)findViewById(R.id.btn_exit_ex);
        tvTitle = (TextView)findViewById(R.id.tv_title_ex);
        View spaceView = findViewById(R.id.space_view_ex);
        // Sets the spacer to the status bar height so the toolbar's buttons are not covered by the
        // status bar.
        spaceView.getLayoutParams().height = DensityUtil.getStatusBarHeight();

        btnBack.setOnClickListener(this);
        findViewById(R.id.btn_share_ex).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                RoomManager.getInstance().shareRoom();
            }
        });
        btnExit.setOnClickListener(this);

        // 历史视频
        historyView = findViewById(R.id.view_history_video);
        tvLastTime = (TextView)findViewById(R.id.tv_last_time);
        ivLiveCover = (ImageLoadView)findViewById(R.id.iv_video_cover);

        // The control view is created in code and handed to videoLayout below; its share, exit and
        // back actions mirror the toolbar buttons.
        controlView = new RoomVideoControlView(getContext());
        controlView.setBizActionListener(new RoomVideoControlView.BizActionListener() {
            @Override public void onShare() {
                RoomManager.getInstance().shareRoom();
            }

            @Override public void onExit() {
                RoomManager.getInstance().hangUpRoom(roomDetail);
            }

            @Override
            public void onBack() {
                if (hostFragment != null) {
                    hostFragment.handleBackPress();
                }
            }
        });

        videoLayout = (VideoLayout)findViewById(R.id.video_layout_inner);
        videoLayout.setVideoControlView(controlView);
        // Registers this wrapper as the layout's listener, so the layout reports playback events
        // back to it.
        videoLayout.setVideoLayoutListener(this);

        videoCover = (ImageView)findViewById(R.id.video_cover);
    }

    /**
     * Only acts when the URL differs from the one already loaded; sending the same URL again
     * leaves the current playback running. Any new URL is played as a non-live video with danmaku
     * mode turned off.
     */
    public void setVideoUrl(String videoUrl) {
        if (!TextUtils.equals(videoLayout.getVideoInfo().url, videoUrl)) {
            // 设置弹幕模式为普通模式
            controlView.setDanmakuMode(false);
            videoLayout.stop();
            // 设为非直播模式
            isLive = false;
            videoLayout.setData(videoUrl);
            controlView.refreshVideoName();

            videoLayout.play();
        }
    }

    public void setHostFragment(@NonNull BaseBizFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    /**
     * Rebuilds the whole view from RoomManager's current room. A non-empty live URL, chosen by
     * whether the network is Wi-Fi, wins over a history video, and a history video wins over the
     * waiting panel. Each branch sets the visibility of every panel it shows or hides.
     */
    public void refreshRoomInfo() {
        RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
        boolean hasHistory = roomDetail.hasHistoryVideo();
        String liveUrl = roomDetail.getLiveUrl(NetworkStateHelper.getNetworkState().isWifi());
        // For example, a room with a history video and an empty live URL takes the history branch
        // even though it was streamed before.
        boolean isLiveOn = !TextUtils.isEmpty(liveUrl);

        this.roomDetail = roomDetail;

        String title = "" + roomDetail.getRoomTitle();
        controlView.setTitle(title);
        tvTitle.setText(title);
        ImageLoadHelper.loadImage(videoCover, roomDetail.getLiveCover(),
            ImageLoadHelper.getDefaultOptions().placeholder(R.color.black).error(R.color.black));
        if (isLiveOn) {
            isLive = true;
            // 开播时，wifi下且未在播放状态，显示封面
            toolBar.setVisibility(View.GONE);
            // The cover is shown only on Wi-Fi when nothing is playing yet; on other networks it
            // stays hidden.
            if (NetworkStateHelper.getNetworkState().isWifi() && !videoLayout.isPlaying()) {
                videoCover.setVisibility(View.VISIBLE);
            } else {
                videoCover.setVisibility(View.GONE);
            }
            controlView.setUserNum(roomDetail.getRoomLookNum());

            List<PlayerVideoInfo> videoInfos = roomDetail.liveInfo.convert();
            // Loads every stream variant and starts on the index that matches the chosen live URL;
            // playback itself is not started here.
            videoLayout.setData(videoInfos, roomDetail.liveInfo.findIndex(liveUrl, videoInfos));
            videoLayout.setClearFrameWhenStop(false);
        } else if (hasHistory) {
            // 下播了，有历史视频
            toolBar.setVisibility(View.VISIBLE);
            waitView.setVisibility(View.GONE);
            historyView.setVisibility(View.VISIBLE);
            videoCover.setVisibility(View.GONE);

            tvLastTime.setText("主播已下播 · " + roomDetail.getLastHistoryTime());
            ImageLoadHelper.loadImage(ivLiveCover, roomDetail.getLastHistoryCover());
            // Tapping the history cover replays the last history video in place and hides every
            // overlay panel.
            ivLiveCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventRegistry.getInstance().sendEvent("room_show_video_zone");
                    controlView.setDanmakuMode(false);
                    videoLayout.stop();
                    videoLayout.setData(roomDetail.getLastHistoryUrl(NetworkStateHelper.getNetworkState().isWifi()));
                    videoLayout.play();
                    waitView.setVisibility(View.GONE);
                    historyView.setVisibility(View.GONE);
                    toolBar.setVisibility(View.GONE);
                }
            });
        } else {
            // 未开播，且没有历史视频
            toolBar.setVisibility(View.VISIBLE);
            waitView.setVisibility(View.VISIBLE);
            historyView.setVisibility(View.GONE);
            videoCover.setVisibility(View.GONE);
        }

        // Runs after every branch so the control view's video name matches whatever data was just
        // loaded.
        controlView.refreshVideoName();
    }

    /**
     * Plays only while the host fragment is set and visible; without a host fragment the call just
     * logs.
     */
    public void startPlayback() {
        LogFacade.warnObject("RoomVideo ### start " + videoLayout.getVideoUrl());
        if (hostFragment != null && hostFragment.isPageVisible()) {
            videoLayout.play();
        }
    }

    public void stopPlayback() {
        LogFacade.warnObject("RoomVideo ### stop " + videoLayout.getVideoUrl());
        videoLayout.stop();
    }

    public void pausePlayback(){
        LogFacade.warnObject("RoomVideo ### pause " + videoLayout.getVideoUrl());
        videoLayout.pause();
    }

    /**
     * Unregisters this observer from EventRegistry first, so calling this again does not leave
     * earlier key registrations in place, and then subscribes to the four room notification keys
     * handled in onNotify.
     */
    public void registerListeners() {
        RoomManager.getInstance().addLiveListener(this);
        RoomManager.getInstance().addRoomInfoListener(this);
        EventRegistry.getInstance().unregister(this);
        EventRegistry.getInstance().registerForKey("room_change_video", this);
        EventRegistry.getInstance().registerForKey("room_hide_video_zone", this);
        EventRegistry.getInstance().registerForKey("room_change_video_mute", this);
        EventRegistry.getInstance().registerForKey("room_user_role_change", this);
        GroupChatManager.INSTANCE.registerChatListener(this);
    }

    public void unregisterListeners() {
        RoomManager.getInstance().removeLiveListener(this);
        RoomManager.getInstance().removeRoomInfoListener(this);
        EventRegistry.getInstance().unregister(this);
        GroupChatManager.INSTANCE.unregisterChatListener(this);
        // Also drops any queued delayed playback start, so it cannot fire after the view stops
        // listening.
        AppTaskExecutor.remove(pendingLoadTask);
    }

    // ============================================//
    //             事件处理区域
    // ============================================//

    @Override
    public void onClick(View v) {
        if (btnBack == v) {
            if (hostFragment != null) {
                hostFragment.handleBackPress();
            }
        } else if (btnExit == v) {
            RoomManager.getInstance().hangUpRoom(roomDetail);
        }
    }

    @Override
    public void onLiveStarted(RoomInfo roomInfo, RoomLiveInfo liveInfo, long historyUserId) {
        LogFacade.warnObject("RoomVideo ### onLiveBegin " + videoLayout.getVideoUrl());
        handleLiveChange(liveInfo, historyUserId);
    }

    @Override
    public void onLiveEnded(RoomInfo roomInfo, long userId) {
        LogFacade.warnObject("RoomVideo ### onLiveEnd " + videoLayout.getVideoUrl());
        // The status string is reported through getStatus; it becomes "live_end" here,
        // "live_change" in handleLiveChange and "normal" again in play().
        status = "live_end";
        // Cancels a start queued by an earlier live change, so playback is not restarted after the
        // stream has ended.
        AppTaskExecutor.remove(pendingLoadTask);
        stopPlayback();
        RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
        // Looks up the position of the user whose stream ended and announces it, so position views
        // can refresh.
        GamePosition gamePosition = roomDetail.findPositionByUserId(userId);
        if (gamePosition != null) {
            EventRegistry.getInstance().sendEvent("room_position_change", new BundleBuilder()
                .putInt("position", gamePosition.gamePosition)
                .getBundle());
        }
        if (roomDetail.hasHistoryVideo()) {
            // 下播了，有历史视频
            waitView.setVisibility(View.GONE);
            videoCover.setVisibility(View.GONE);
            historyView.setVisibility(View.VISIBLE);
            toolBar.setVisibility(View.VISIBLE);
            tvLastTime.setText("主播已下播 · " + roomDetail.getLastHistoryTime());
        } else {
            // 未开播，且没有历史视频
            waitView.setVisibility(View.VISIBLE);
            historyView.setVisibility(View.GONE);
            videoCover.setVisibility(View.GONE);
            toolBar.setVisibility(View.VISIBLE);
        }

        // Only when the ending stream belongs to the signed-in account are the end toast shown and
        // the voice chat live state cleared.
        if (userId == ServiceLocator.getAccountService().getUserId()) {
            AppTaskExecutor.post(() -> showLiveEndTip());
            ServiceLocator.getVoiceChatService().updateLiveState(false);
        }
    }

    private static void showLiveEndTip() {
        ToastUtils.showAppShortToast("直播结束");
    }

    @Override
    public void onLiveChanged(RoomInfo roomInfo, RoomLiveInfo liveInfo, long historyUserId) {
        LogFacade.warnObject("RoomVideo ### onLiveChange " + videoLayout.getVideoUrl());
        handleLiveChange(liveInfo, historyUserId);
    }

    @Override
    public void onOnlookerCountChanged(int userNum) {
        controlView.setUserNum(userNum);
    }

    @Override
    public void onRoomNameChanged(String title) {
        controlView.setTitle(title);
        tvTitle.setText(title);
    }

    @Override
    public void onWelcomeTipChanged(String welcomeTip) {

    }

    @Override
    public void onNotify(FrameworkNotification n) {
        if ("room_change_video".equals(n.name)) {
            setVideoUrl(BundleUtils.getString(n.data, "url"));
        } else if ("room_hide_video_zone".equals(n.name)) {
            refreshRoomInfo();
        } else if ("room_change_video_mute".equals(n.name)) {
            boolean videoMute = BundleUtils.getBoolean(n.data, "videoMute");
            if (videoLayout != null) {
                videoLayout.setVoiceEnable(!videoMute);
            }
        } else if ("room_user_role_change".equals(n.name)){
            // 刷新Control
            if (controlView != null) {
                controlView.refreshShareButton();
            }
        }
    }

    /**
     * Shared by live start and live change: it hides every overlay, announces the affected
     * positions, loads the new stream and starts it 5 seconds later. For example, if user 7 starts
     * streaming and historyUserId is 3, two position events are sent, one for 7 and one for 3. If
     * historyUserId is 0 or equal to 7, only the one for 7 is sent.
     */
    private void handleLiveChange(RoomLiveInfo roomLiveInfo, long historyUserId) {
        waitView.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);
        toolBar.setVisibility(View.GONE);
        status = "live_change";

        RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
        GamePosition gamePosition = roomDetail.findPositionByUserId(roomLiveInfo.userInfo.userId);
        if (gamePosition != null) {
            EventRegistry.getInstance().sendEvent("room_position_change", new BundleBuilder()
                .putInt("position", gamePosition.gamePosition)
                .getBundle());
        }
        if (roomLiveInfo.userInfo.userId != historyUserId && historyUserId != 0) {
            GamePosition historyGamePosition = roomDetail.findPositionByUserId(historyUserId);
            if (historyGamePosition != null) {
                EventRegistry.getInstance().sendEvent("room_position_change", new BundleBuilder()
                    .putInt("position", historyGamePosition.gamePosition)
                    .getBundle());
            }
        }

        // Stops the old stream before new data is loaded, so the old source does not keep playing
        // during the 5-second delay.
        stopPlayback();
        String liveUrl = roomDetail.getLiveUrl(NetworkStateHelper.getNetworkState().isWifi());

        this.isLive = true;

        if (ServiceLocator.getVoiceChatService() != null && ServiceLocator.getAccountService() != null && roomLiveInfo != null) {
            // Marks the voice chat service as live only when the new streamer is the signed-in
            // account.
            ServiceLocator.getVoiceChatService().updateLiveState(roomLiveInfo.userInfo.userId == ServiceLocator.getAccountService().getUserId());
        }
        List<PlayerVideoInfo> videoInfos = roomLiveInfo.convert();
        videoLayout.setData(videoInfos, roomLiveInfo.findIndex(liveUrl, videoInfos));

        // Replaces any earlier pending start, so repeated live changes within 5 seconds lead to a
        // single playback start.
        AppTaskExecutor.remove(pendingLoadTask);
        pendingLoadTask = new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        };

        AppTaskExecutor.postDelayed(5000, pendingLoadTask);
    }

    // 新的消息
    @Override
    public void onChatItemAdded(int groupId, ChatItem item) {
        // Chat items from other groups are ignored; only the current room's group feeds the
        // danmaku overlay.
        if (RoomManager.getInstance().getCurrentRoom().getGroupIdInt() == groupId) {
            controlView.addDanmaku(item);
        }
    }

    //删除消息
    @Override
    public void onChatItemRemoved(int groupId, ChatItem item) {
        if (RoomManager.getInstance().getCurrentRoom().getGroupIdInt() == groupId) {
            controlView.removeDanmaku(item);
        }
    }

    // 增量新的消息
    @Override
    public void onChatItemsLoaded(int groupId, List<ChatItem> items) {}

    //=========================================================//
    //                   VideoLayout的统计区域
    //=========================================================//

    @Override
    public HashMap getStatMap() {
        // Stat values come from the roomDetail set by refreshRoomInfo; the column is "live" or
        // "video" depending on isLive.
        HashMap p = new HashMap();
        p.put("ac_page", "room");
        p.put("ac_column", isLive ? "live" : "video");
        p.put("game_id", String.valueOf(roomDetail.getGameId()));
        p.put("room_id", String.valueOf(roomDetail.getRoomId()));
        p.put("k8", String.valueOf(roomDetail.getLiveId()));
        p.put("k9", String.valueOf(roomDetail.getCurrentLiveUserId()));
        return p;
    }

    @Override
    public String createSessionId() {
        // The session id joins a UUID, the current live id and the current time in milliseconds
        // with underscores.
        return DensityUtil.getUuid() + "_" + RoomManager.getInstance().getCurrentRoom().getLiveId() + "_" + System.currentTimeMillis();
    }

    @Override
    public void play() {
        super.play();
        LogFacade.warnObject("RoomVideo ### onStart \n" + videoLayout.getVideoUrl());
        waitView.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);
        toolBar.setVisibility(View.GONE);
        // If no frame has been drawn yet, the cover stays up to hide the blank player until
        // setPosition removes it or the 2-second task fires.
        if (!firstFrameShown) {
            // 首帧未显示，显示封面
            videoCover.setVisibility(View.VISIBLE);
            // 2s后隐藏封面
            AppTaskExecutor.postDelayed(2000, hideCoverTask);
        }
        status = "normal";
    }

    @Override
    public void setDuration(long time) {
        super.setDuration(time);
        LogFacade.warnObject("RoomVideo ### onPrepare " + time + "\n" + videoLayout.getVideoUrl());
    }

    @Override
    public void setPosition(long time) {
        // Logged as the real start of playback: the cover is removed here and the fallback hide
        // task is cancelled.
        super.setPosition(time);
        LogFacade.warnObject("RoomVideo ### onRealStart " + time + "\n" + videoLayout.getVideoUrl());
        AppTaskExecutor.remove(hideCoverTask);
        videoCover.setVisibility(View.GONE);
        // 延后显示控制栏
        videoLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasShownControls) {
                    hasShownControls = true;
                    controlView.showControls(5000);
                }
                videoLayout.setVoiceEnable(!RoomVoiceManager.INSTANCE.isVideoMute());
            }
        }, 10);
    }

    @Override
    public void stop() {
        super.stop();
        LogFacade.warnObject("RoomVideo ### onStop \n" + videoLayout.getVideoUrl());
    }

    @Override
    public void onPlayError(String errorId) {
        super.onPlayError(errorId);
        LogFacade.warnObject("RoomVideo ### onError " + errorId + "\n" + videoLayout.getVideoUrl());
        // Shows the toolbar again, since play() hid it and no video is now covering the area.
        toolBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMuteChanged(boolean mute) {
        super.onMuteChanged(mute);
        // Mute changes reported before the first frame are not saved, so RoomVoiceManager's stored
        // setting only follows changes made while video is showing.
        if (firstFrameShown) {
            RoomVoiceManager.INSTANCE.setVideoMute(mute);
        }
    }

    @Override
    protected boolean canCheckLag() {
        // Lag checks run only for live streams, not for videos played through setVideoUrl.
        return isLive;
    }

    @Override
    protected String getStatus() {
        return status;
    }

    private String status = "normal";

    @Override
    public void onDefinitionSwitch(String definitionLabel) {
        super.onDefinitionSwitch(definitionLabel);
        ToastUtils.showAppShortToast("切换到" + definitionLabel);
        if (controlView != null) {
            controlView.refreshVideoName();
        }
        RoomStatUtil.getBizLogBuilder("video_ratechange", RoomManager.getInstance().getCurrentRoom())
            .putValue("definition", definitionLabel)
            .commitAsync();
    }

    @Override
    public void onDefinitionSwitched(String definitionLabel, boolean success) {
        // A second toast reports whether the definition switch succeeded or failed.
        super.onDefinitionSwitched(definitionLabel, success);
        ToastUtils.showAppShortToast("切换" + definitionLabel + (success ? "成功" : "失败"));
    }
}
