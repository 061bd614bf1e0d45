/*
 * Shows one room. It reads roomId, the invite flag and an optional prefetched RoomDetail from the
 * page extras, then either binds that detail directly or first asks RoomManager to join the room.
 * Once a detail is held, initChatList makes it the current room and reports entry, and
 * bindRoomDetail rebuilds the follow button, video wrapper and tab pager from it. Framework
 * notifications naming the held room refresh, close or hang up the page. Foreground and background
 * callbacks start and stop video, rejoin after the first resume, and leave the voice channel or
 * close the mic unless the cloud game service is running. The roomDetail field is the shared
 * state: a back press sends an exit request only while it is non-null and no hang-up has been
 * recorded.
 */
package com.renlaro.app.room.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.LazyLoadFragmentPagerAdapter;
import com.renlaro.app.businessbase.ui.StateView;
import android.support.design.widget.TabLayout;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKey;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.RoomLiveListener;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.model.user.User;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.RoomVoiceManager;
import com.renlaro.app.room.R;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.pojo.RoomLiveInfo;
import com.renlaro.app.room.stat.RoomStatUtil;
import com.renlaro.app.room.video.RoomVideoWrapper;
import com.renlaro.app.room.view.RoomFollowBtn;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间详情
 */
@PageRegistration(value = {"room_exit_self", "room_refresh_self", "room_hang_up"})
public class RoomDetailFragment extends BaseBizRootViewFragment implements RoomLiveListener {

    // Room id taken from the extras. initRoom does nothing unless it is positive, and joinRoom
    // sends it with the join request.
    private long roomId;
    // 房间信息
    private RoomDetail roomDetail;
    // 房间顶部
    private Toolbar toolbar;
    // 关注按钮
    private RoomFollowBtn followBtn;

    // 视频直播相关
    private View tabLayoutContainer;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    // Touched by the lifecycle methods only while isVideoLive is true, so a non-video room never
    // starts or stops playback.
    private RoomVideoWrapper mVideoWrapper;

    private StateView stateView;

    // 是否是房间邀请进去的
    private boolean roomInvite = false;
    // 是否是视频直播
    private boolean isVideoLive = false;

    // 首次以及是否恢复
    private boolean firstResume = true;

    // Last selected tab index; bindRoomDetail uses it to reopen the same tab after it rebuilds the
    // adapter.
    private int currentPage;

    // Set when a room_exit_self notification for this room arrives while the page is hidden.
    // onForeground then calls handleBackPress instead of resuming video or rejoining.
    private boolean pendingExit = false;

    // True once the room has hung up; it makes interceptBackPress return false so no exit request is
    // sent for a room that is already gone.
    private boolean hangUpFlag = false;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_detail, container, false);
    }

    @Override
    public void onContentViewCreated() {
        // The toolbar is hidden while loading and on success, and only showLoadError makes it
        // visible.
        toolbar = (Toolbar) findView(R.id.tool_bar_error);
        followBtn = (RoomFollowBtn) findView(R.id.btn_follow);
        viewPager = (ViewPager) findView(R.id.view_pager);
        tabLayout = (TabLayout) findView(R.id.tab_layout);
        mVideoWrapper = (RoomVideoWrapper) findView(R.id.video_view);
        tabLayoutContainer = findView(R.id.tab_layout_container);

        stateView = (StateView) findView(R.id.state_view);
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the join request again.
                joinRoom();
            }
        });

        toolbar.setBackTitle("");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initRoom touches stateView, toolbar and the pager, so it depends on the views found in
        // onContentViewCreated.
        initRoom(getExtras());
    }

    // With a prefetched detail in the bundle, no join request is made and the detail is bound at
    // once. Playback then waits for onForeground. Without a detail, joinRoom fetches it. A roomId
    // of zero or below leaves the page with no request and nothing bound.
    private void initRoom(Bundle bundle) {
        roomId = BundleUtils.getLong(bundle, "roomId");
        roomInvite = BundleUtils.getBoolean(bundle, "roomInvite");
        roomDetail = (RoomDetail) BundleUtils.getParcelable(bundle, "roomDetail");

        if (roomId > 0) {
            if (roomDetail != null) {
                initChatList();
                RoomManager.getInstance().enterVoiceChannelIfNeeded(roomDetail);
                bindRoomDetail();
            } else {
                joinRoom();
            }
        }
    }

    /**
     * 根据房间id请求房间信息<br/>
     * 成功后调用{@link #initChatList()}
     */
    private void joinRoom() {
        // The error toolbar is hidden while loading and is shown again only if the request fails.
        stateView.setState(StateView.ContentState.LOADING);
        toolbar.setVisibility(View.GONE);

        // Start point for the duration field in both log events. For example, a start at 1000 ms
        // and a callback at 1350 ms logs duration 350.
        final long startTime = SystemClock.uptimeMillis();
        BizLogBuilder.map("room_open_start_loading")
            .putValue("room_id", roomId)
            .commitAsync();
        RoomManager.getInstance().requestJoinRoom(roomId, roomInvite, "", new DataResultCallback<RoomDetail>() {
            @Override
            public void onSuccess(RoomDetail data) {
                // The reply can arrive after the fragment is detached. In that case nothing is
                // bound, because the views and activity may be gone.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                stateView.setState(StateView.ContentState.CONTENT);
                toolbar.setVisibility(View.GONE);
                roomDetail = data;

                // initChatList runs before entering voice and binding, so the current room is set
                // and hangUpFlag is cleared before anything else reads them.
                initChatList();

                RoomManager.getInstance().enterVoiceChannelIfNeeded(roomDetail);

                bindRoomDetail();

                // Playback starts only here and in onForeground; bindRoomDetail alone sets up the
                // wrapper but never plays it.
                if (isVideoLive) {
                    mVideoWrapper.startPlayback();
                }

                BizLogBuilder.map("room_open_load_complete")
                    .putValue("room_id", roomId)
                    .putValue("duration", SystemClock.uptimeMillis() - startTime)
                    .commitAsync();
            }

            @Override
            public void onFailure(String code, String msg) {
                showLoadError(code, msg);
                BizLogBuilder.map("room_open_load_fail")
                    .putValue("room_id", roomId)
                    .putValue("duration", SystemClock.uptimeMillis() - startTime)
                    .putValue("code", code)
                    .putValue("message", msg)
                    .commitAsync();
            }
        });
    }

    // Parses code and message into a ChannelKey whose buildKey text is shown as the error text.
    // The view null check comes after parsing, so parsing runs even when the views are absent.
    private void showLoadError(String code, String msg) {
        ChannelKey key = ChannelKeyParser.parseKey(code, msg);
        // Key number 4003001 takes the isRoomDismiss branch: it shows the dismiss image and no
        // toast. Any other number also shows the key text as a toast.
        boolean isRoomDismiss = key.number == 4003001;
        String errMsg = key.buildKey();
        if (stateView == null || toolbar == null) {
            return;
        }
        stateView.setState(StateView.ContentState.ERROR);
        if (isRoomDismiss) {
            // 房间已解散
            stateView.setErrorImage(R.drawable.cg_blank_img_dismiss);
        } else {
            ToastUtils.showAppShortToast(errMsg);
        }
        stateView.setErrorTxt("" + errMsg);
        toolbar.setVisibility(View.VISIBLE);
    }

    // Maps a tab index to the value set through RoomManager.setPassword: 0 gives chat, 1 gives
    // roomlist, 2 gives info. Any other index leaves the previous value in place. It is called
    // from the page listener and from each bindRoomDetail.
    private void reportTabStat(int pos) {
        if (pos == 0) {
            RoomManager.getInstance().setPassword("chat");
        } else if (pos == 1) {
            RoomManager.getInstance().setPassword("roomlist");
        } else if (pos == 2) {
            RoomManager.getInstance().setPassword("info");
        }
    }

    // Keeps currentPage equal to the selected tab, so the next bindRoomDetail reopens that tab.
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            reportTabStat(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 设置当前房间，上报页面浏览和进入房间
     */
    private void initChatList() {
        RoomManager.getInstance().setCurrentRoom(roomDetail);
        initToolbar();

        RoomStatUtil.INSTANCE.enterRoom(roomDetail);
        // Cleared on every entry, including the rejoin in onForeground, so a back press after
        // re-entering sends an exit request again.
        hangUpFlag = false;

        LogFacade.infoObject("Room### enter room " + roomDetail.getRoomId());
    }

    /**
     * 上报页面浏览
     */
    private void initToolbar() {
        // When detached, no page_view action is recorded.
        if (!isAdded()) {
            return;
        }

        if (roomDetail != null) {
            RoomStatUtil.addAction("page_view", roomDetail);
        }
    }

    // Rebuilds the page from roomDetail each time it is called: after a join, after a resume
    // rejoin and after a refresh notification. Each call creates a new adapter. The pager gets one
    // tab (chat), or three when the room is both official and video live.
    private void bindRoomDetail() {
        RoomDetail detail = roomDetail;
        if (detail == null) {
            return;
        }

        // An official room that is not video live still shows the tab bar, with the chat tab as
        // its only tab.
        tabLayoutContainer.setVisibility(detail.isOfficialRoom() ? View.VISIBLE : View.GONE);

        bindFollowButton(detail);

        // onForeground, onBackground and onDestroyView read this value to decide whether to touch
        // the wrapper, so it must be set here before those run.
        isVideoLive = detail.isVideoLiveRoom();
        if (isVideoLive) {
            mVideoWrapper.setHostFragment(this);
            mVideoWrapper.refreshRoomInfo();
            mVideoWrapper.registerListeners();
            mVideoWrapper.setVisibility(View.VISIBLE);
        } else {
            mVideoWrapper.setVisibility(View.GONE);
        }

        // One arguments bundle is shared by all tabs. For gameId 42, url becomes the H5 host
        // followed by /game/detail?gameId=42&from=room.
        Bundle arguments = new BundleBuilder()
            .putParcelable("roomDetail", detail)
            .putString("url", ChannelHost.H5.getHostName() + "/game/detail?gameId=" + detail.getGameId() + "&from=room")
            .putBoolean("fullscreen", true)
            .getBundle();
        List<LazyLoadFragmentPagerAdapter.FragmentInfo> infos = new ArrayList<>();
        infos.add(new LazyLoadFragmentPagerAdapter.FragmentInfo("聊天", "chat",
            "com.renlaro.app.room.fragment.sub.RoomChatFragment", arguments));

        // 只有官方房间且视频直播时才显示房间、详情tab
        if (detail.isOfficialRoom() && isVideoLive) {
            infos.add(new LazyLoadFragmentPagerAdapter.FragmentInfo("房间", "roomlist",
                "com.renlaro.app.room.fragment.sub.RoomListFragment", arguments));
            infos.add(new LazyLoadFragmentPagerAdapter.FragmentInfo("详情", "gameDetail",
                "com.renlaro.app.businessbase.webview.WebViewFragment", arguments));
        }
        LazyLoadFragmentPagerAdapter adapter = new LazyLoadFragmentPagerAdapter(this, infos);

        // Writes ViewPager's private mRestoredCurItem before setAdapter. When the adapter is
        // attached, the pager then opens on currentPage instead of tab 0. If reflection fails, it
        // is only logged and the pager opens on the first tab. Index 0 needs no restore.
        if (currentPage > 0) {
            // 恢复停留在原来页面
            try {
                Field field = ViewPager.class.getDeclaredField("mRestoredCurItem");
                field.setAccessible(true);
                field.set(viewPager, currentPage);
            } catch (Exception e) {
                LogFacade.warnObject(e);
            }
        }
        reportTabStat(currentPage);

        viewPager.setAdapter(adapter);
        // With at most three tabs, a limit of 2 keeps every tab page created whichever one is
        // selected.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager, true);
        // Removing before adding stops repeated binds from registering the listener more than
        // once.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    // Whatever follow result comes back is written into the live user's follow field. Only results
    // 1 and 3 are also logged as room_follow with the followed user id. The button stays hidden
    // without a live user. Otherwise its visibility is decided later by loadFollowUser.
    private void bindFollowButton(final RoomDetail detail) {
        followBtn.setFollowState(detail.getFollowStatus());
        followBtn.setCanUnFollow(true); // 房间内可以取消关注
        followBtn.setCallback(new DataResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                if (data.intValue() == 1
                    || data.intValue() == 3) {
                    RoomStatUtil.getBizLogBuilder("room_follow", detail)
                        .putValue("fuid", followBtn.getFollowUserId())
                        .commitAsync();
                }

                if (detail.getCurrentLiveUserInfo() != null) {
                    detail.getCurrentLiveUserInfo().follow = data;
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(code, msg));
            }
        });

        UserDetail userDetail = detail.getCurrentLiveUserInfo();
        if (userDetail != null) {
            loadFollowUser(userDetail.userId);
        } else {
            followBtn.setVisibility(View.GONE);
        }
    }

    // Called from bindFollowButton and from the live start and change callbacks, so the button
    // tracks the current live user. It is shown only for a non-null user with a positive userId.
    private void loadFollowUser(long uid) {
        MessageCenter.getInstance().getUser(String.valueOf(uid), new UserCallback() {
            @Override
            public void onGetUser(@Nullable User user) {
                if (user != null && user.userId > 0) {
                    followBtn.setVisibility(View.VISIBLE);
                    followBtn.setFollowUser(user);
                } else {
                    followBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    // Handles the three names listed in @PageRegistration. Each acts only when the notification
    // refers to the room in roomDetail, so notifications for other rooms are ignored.
    @Override
    public void onNotify(FrameworkNotification notification) {
        if ("room_refresh_self".equals(notification.name)) {
            RoomDetail remoteRoomDetail = (RoomDetail) BundleUtils.getParcelable(notification.data, "roomDetail");
            boolean result = BundleUtils.getBoolean(notification.data, "result");
            long roomId = BundleUtils.getLong(notification.data, "roomId");
            // The refresh case matches on the roomId field of the data. The exit and hang-up cases
            // instead compare against the RoomDetail carried in the bundle.
            if (roomDetail != null && roomDetail.getRoomId() == roomId) {
                if (result && remoteRoomDetail != null) {
                    roomDetail = remoteRoomDetail;
                    RoomManager.getInstance().setCurrentRoom(roomDetail);
                    // While hidden, only the data and current room are replaced. The UI is rebuilt
                    // later by the rejoin in onForeground.
                    if (isPageVisible()) {
                        bindRoomDetail();
                    }
                } else {
                    String code = BundleUtils.getString(notification.data, "errorCode");
                    String msg = BundleUtils.getString(notification.data, "errorMsg");
                    showLoadError(code, msg);
                }
            }
        } else if ("room_exit_self".equals(notification.name)) {
            // 当前房间已退出，关闭页面
            RoomDetail remoteRoomDetail = (RoomDetail) BundleUtils.getParcelable(notification.data, "roomDetail");
            // Detail cleared first, so the back press through interceptBackPress finds no room and
            // does not send a second exit.
            if (remoteRoomDetail != null && roomDetail != null && remoteRoomDetail.getRoomId() == roomDetail.getRoomId()) {
                roomDetail = null;
                if (isPageVisible()) {
                    handleBackPress();
                } else {
                    pendingExit = true;
                }
            }
        } else if ("room_hang_up".equals(notification.name)) {
            RoomDetail remoteRoomDetail = (RoomDetail) BundleUtils.getParcelable(notification.data, "roomDetail");
            // A hang-up that arrives while the page is hidden is dropped: no flag is set and no
            // exit is deferred.
            if (remoteRoomDetail != null && roomDetail != null
                && roomDetail.getRoomId() == remoteRoomDetail.getRoomId()
                && isPageVisible()) {
                hangUpFlag = true;
                handleBackPress();
            }
        }
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        LogFacade.infoObject("RoomVoiceManager### onForeground hashCode:" + hashCode() + " roomId:" + (roomDetail != null ? roomDetail.getRoomId() : 0L));
        if (pendingExit) {
            handleBackPress();
        } else {
            if (isVideoLive) {
                mVideoWrapper.startPlayback();
                mVideoWrapper.registerListeners();
            }
            RoomManager.getInstance().addLiveListener(this);
            if (firstResume) {
                firstResume = false;
                return;
            }

            RoomDetail detail = roomDetail;
            if (detail != null) {
                // Runs with the old detail before the request, so the current room, the entry stat
                // and the hangUpFlag reset happen even if the rejoin fails.
                initChatList();
                // The rejoin always passes true as the invite flag, whereas joinRoom passes the
                // flag read from the extras.
                RoomManager.getInstance().requestJoinRoom(detail.getRoomId(), true, "", new DataResultCallback<RoomDetail>() {
                    @Override
                    public void onSuccess(RoomDetail data) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        stateView.setState(StateView.ContentState.CONTENT);
                        toolbar.setVisibility(View.GONE);
                        roomDetail = data;
                        RoomManager.getInstance().setCurrentRoom(roomDetail);

                        RoomManager.getInstance().enterVoiceChannelIfNeeded(roomDetail);

                        bindRoomDetail();
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        showLoadError(code, msg);
                    }
                });
            }
        }
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        LogFacade.infoObject("RoomVoiceManager### onBackground hashCode:" + hashCode()
            + " roomId:" + (roomDetail != null ? roomDetail.getRoomId() : 0L)
            + " cover:" + isSuspended());
        if (isVideoLive) {
            mVideoWrapper.stopPlayback();
            mVideoWrapper.unregisterListeners();
        }
        RoomManager.getInstance().removeLiveListener(this);
        if (isSuspended()) {
            // 房间被覆盖时退出频道
            if (!ServiceLocator.getCloudGameService().isRunning() && roomDetail != null) {
                LogFacade.infoObject("RoomVoiceManager### 房间被覆盖，退出频道");
                RoomVoiceManager.INSTANCE.exitVoiceChannel(roomDetail.getRoomId(), new VoidResultCallback() {
                    @Override
                    public void onSuccess() { }

                    @Override
                    public void onError(int code, String msg) { }
                });
            }
        } else {
            // 房间退到后台时关麦
            if (!ServiceLocator.getCloudGameService().isRunning()) {
                LogFacade.infoObject("RoomVoiceManager### 房间退到后台，关麦");
                RoomVoiceManager.INSTANCE.closeMic(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isVideoLive) {
            mVideoWrapper.stopPlayback();
            mVideoWrapper.unregisterListeners();
        }
    }

    @Override
    public boolean interceptBackPress() {
        // 房间已经挂断
        if (hangUpFlag) {
            return false;
        }
        if (roomDetail != null) {
            RoomManager.getInstance().exitRoom(roomDetail.getRoomId(), new VoidResultCallback() {
                @Override
                public void onSuccess() {
                    LogFacade.infoObject("Room### leave room " + (roomDetail != null ? roomDetail.getRoomId() : 0L));
                    RoomStatUtil.INSTANCE.leaveRoom(roomDetail, false);
                    roomDetail = null; // 置空
                    handleBackPress();
                }

                @Override
                public void onError(int code, String msg) {
                    if (code == 100) {
                        hangUpFlag = true;
                        RoomStatUtil.INSTANCE.leaveRoom(roomDetail, true);
                        roomDetail = null;
                        handleBackPress();
                    }
                }
            }, false);
            return true;
        }
        return false;
    }

    @Override
    public void onLiveStarted(RoomInfo roomInfo, RoomLiveInfo liveRoomInfo, long currentLiveUserId) {
        loadFollowUser(liveRoomInfo.userInfo.userId);
    }

    @Override
    public void onLiveChanged(RoomInfo roomInfo, RoomLiveInfo liveRoomInfo, long currentLiveUserId) {
        loadFollowUser(liveRoomInfo.userInfo.userId);
    }

    @Override
    public void onLiveEnded(RoomInfo roomInfo, long currentLiveUserId) {
    }

    @Override
    public boolean isLoggable() {
        return false;
    }

    @Override
    public String getPageName() {
        return "room";
    }

    @Override
    public String getPageId() {
        return "room_module";
    }

    @Override
    protected boolean shouldDispatchToChildren() {
        return true;
    }
}
