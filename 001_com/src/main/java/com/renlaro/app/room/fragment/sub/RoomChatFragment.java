/*
 * Drives the in-room screen: it builds the toolbar, the game position and video history zones, the
 * role-dependent buttons and the chat list from the room that RoomManager reports as current, then
 * keeps them updated from room, role and chat callbacks. Setup runs once in onContentViewCreated
 * through bindRoomDetail, which also initialises the group conversation and posts a delayed
 * welcome task. Listeners are registered in onForeground and removed in onBackground. Chat items
 * are filtered by the current room's group id and deduplicated by messageId, and the list follows
 * new items to the bottom unless the user is scrolling.
 */
package com.renlaro.app.room.fragment.sub;

import com.renlaro.app.room.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.ui.dialog.DanmakuInputDialog;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DebouncedClickListener;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.FormatUtils;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.RoomChatListener;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.RoomInfoListener;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.uikit.recyclerview.DividerItemDecoration;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.GroupChatManager;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.fragment.sub.viewholder.RoomChatMessageViewHolder;
import com.renlaro.app.room.pojo.ChatItem;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.stat.RoomStatUtil;
import com.renlaro.app.room.view.AllMemberDialog;
import com.renlaro.app.room.view.GamePositionView;
import com.renlaro.app.room.view.GameStartDialog;
import com.renlaro.app.room.view.VideoHistoryView;
import com.renlaro.messageapi.MessageCenter;

import java.util.ArrayList;
import java.util.List;

public class RoomChatFragment extends BaseBizRootViewFragment implements RoomChatListener, RoomInfoListener {

    /**
     * Assigned only inside the toolbar title item's getView, and that item is added only for
     * non-video rooms, so room-info callbacks must null-check these.
     */
    @Nullable
    private TextView roomNameView;
    @Nullable
    private TextView roomNumView;
    /**
     * Stays null in video rooms, which makes updateShareIcon a no-op there.
     */
    @Nullable
    private ItemIcon shareIcon;
    /**
     * Created on the first successful send attempt and reused afterwards, keeping its send
     * listener.
     */
    private DanmakuInputDialog inputDialog;
    /**
     * Held so onDestroyView can dismiss a tip that is still showing; dismissing it also records
     * that the tip was seen.
     */
    private PopupWindow tipPopup;

    /**
     * Null until initChatList runs; the chat callbacks check it before touching the list.
     */
    ReplyAdapter<ChatItem> messageAdapter;

    private RecyclerView chatList;

    /**
     * True while the chat list is being dragged or is settling; new messages then skip the jump to
     * the bottom so the user's scroll is not interrupted.
     */
    private boolean isScrolling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_chat, container, false);
    }

    @Override
    public void onContentViewCreated() {
        // Every view below is configured from this single snapshot of the current room.
        final RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();

        allUserButton = findView(R.id.btn_all_user);
        configButton = findView(R.id.btn_config_room);

        shareButton = findView(R.id.btn_share_room);

        createRoomButton = findView(R.id.btn_create_room);
        createRoomButton.setOnClickListener(this);
        sendMsgButton = findView(R.id.btn_send_msg);
        sendMsgButton.setOnClickListener(this);
        gameZone = findView(R.id.game_zone);
        chatList = (RecyclerView) findView(R.id.chat_list);
        toolbar = (Toolbar) findView(R.id.tool_bar_2);

        // Video live rooms show the package toggle and hide the toolbar; other rooms get the
        // toolbar and no toggle, so the toolbar fields stay null for video rooms.
        boolean isVideoRoom = roomDetail.isVideoLiveRoom();

        positionView = (GamePositionView) findView(R.id.view_position_zone);
        // Runs before bindRoomDetail, which refreshes this view's position list in initVideoZone.
        positionView.initViews(isVideoRoom);

        packageButton = findViewById(R.id.btn_package);
        // The visibility of unpackageButton is left to the layout here; it only changes when the
        // game zone is hidden or shown again.
        unpackageButton = findViewById(R.id.btn_unpackage);
        packageButton.setVisibility(isVideoRoom ? View.VISIBLE : View.GONE);
        packageButton.setOnClickListener(this);
        unpackageButton.setOnClickListener(this);

        toolbar.setVisibility(isVideoRoom ? View.GONE : View.VISIBLE);

        if (!roomDetail.isVideoLiveRoom()) {
            initToolbar(roomDetail);
        }

        videoHistoryView = (VideoHistoryView) findView(R.id.view_video_zone);
        bindRoomDetail(roomDetail);
    }

    private View createRoomButton;
    private View allUserButton;
    private View configButton;
    private View shareButton;
    private View sendMsgButton;
    private View gameZone;
    private GamePositionView positionView;

    private VideoHistoryView videoHistoryView;

    private View packageButton, unpackageButton;
    private Toolbar toolbar;

    private void initChatList(final RoomDetail roomDetail) {
        chatList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The converter uses each item's type field as its view type, so item.type must be one of
        // the four keys registered below.
        MultiTypeHolderFactory<ChatItem> messageAdapterFactory = new MultiTypeHolderFactory<>(new MultiTypeHolderFactory.PositionConverter<ChatItem>() {
            @Override
            public int convert(List<ChatItem> list, int pos) {
                ChatItem item = list.get(pos);
                return item.type;
            }
        });

        chatList.addItemDecoration(new DividerItemDecoration(DensityUtil.dpToPx(getContext(), 10), false, false));

        // All four types use RoomChatMessageViewHolder and differ only in layout; an item whose
        // type is not 0 to 3 has no registered holder.
        messageAdapterFactory.register(0, RoomChatMessageViewHolder.COMMON_MESSAGE_LAYOUT, RoomChatMessageViewHolder.class);
        messageAdapterFactory.register(1, RoomChatMessageViewHolder.SHARE_MESSAGE_LAYOUT, RoomChatMessageViewHolder.class);
        messageAdapterFactory.register(2, RoomChatMessageViewHolder.USER_ENTER_MESSAGE_LAYOUT, RoomChatMessageViewHolder.class);
        messageAdapterFactory.register(3, RoomChatMessageViewHolder.USER_WELCOME_MESSAGE_LAYOUT, RoomChatMessageViewHolder.class);

        messageAdapter = new ReplyAdapter<>(getContext(), new ArrayList(), messageAdapterFactory);

        // Item animations are turned off, so appended messages appear without animation.
        chatList.setItemAnimator(null);
        chatList.setAdapter(messageAdapter);

        // Removing the listener first keeps a single scroll listener even if this method runs
        // again.
        chatList.removeOnScrollListener(scrollListener);
        chatList.addOnScrollListener(scrollListener);

        LogFacade.debugObject("RoomManager### GroupChatManager init list:"
            + roomDetail.roomInfo.id
            + " "
            + roomDetail.roomInfo.groupId);
        // The conversation is keyed by the group id as a string together with the room id.
        GroupChatManager.INSTANCE.initConversation(String.valueOf(roomDetail.roomInfo.groupId), roomDetail.getRoomId());

        // Cancelling and then reposting keeps at most one pending welcome task. It runs 300 ms
        // later unless unregisterListeners cancels it first.
        AppTaskExecutor.cancel(welcomeRunnable);
        AppTaskExecutor.postDelayed(300L, welcomeRunnable);


    }

    private void initToolbar(final RoomDetail roomDetail) {
        // Toolbar items are added in order: back, title, leave room, share.
        toolbar.addItem(new ItemIcon(getContext(), R.drawable.cg_nav_back_icon_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomChatFragment.this.handleBackPress();
            }
        }));

        toolbar.addItem(new ToolbarItem() {
            @Override
            public View getView() {
                View titleView = LayoutInflater.from(getContext()).inflate(R.layout.view_toolbar_title, toolbar, false);
                roomNameView = (TextView) titleView.findViewById(R.id.tv_room_name);
                roomNumView = (TextView) titleView.findViewById(R.id.tv_room_num);

                StringBuilder sb = new StringBuilder();
                // The title is read once, when the view is built; later changes come through
                // onRoomNameChanged.
                sb.append("" + roomDetail.getRoomTitle());
                String roomTitleText = sb.toString();

                roomNameView.setText(roomTitleText);

                // The look count goes through FormatUtils.formatCount here, while
                // onOnlookerCountChanged later writes the raw integer.
                String roomLookCountText = FormatUtils.formatCount(roomDetail.getRoomLookNum()) + "人围观中";
                roomNumView.setText(roomLookCountText);
                return titleView;
            }

            @Override
            public LinearLayout.LayoutParams getBarLayoutParam() {
                // Zero width with weight 1 lets the title take all the space the icons leave.
                return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }

            @Override
            public void setTransparent(float alpha) {
                //do nothing
            }
        });

        // 添加 "离开房间" icon
        toolbar.addItem(new ItemIcon(getContext(), R.drawable.cg_nav_room_leave_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomManager.getInstance().hangUpRoom(roomDetail);
            }
        }));

        // 添加 "分享" icon
        shareIcon = new ItemIcon(getContext(), R.drawable.cg_nav_room_share_icon, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                RoomManager.getInstance().shareRoom();
            }
        });
        toolbar.addItem(shareIcon);
        // Applied right away so the share icon matches the room's rules before any role change.
        updateShareIcon(roomDetail);
    }

    private void updateShareIcon(final RoomDetail detail) {
        if (shareIcon != null) {
            // Reads canShowShareTop, the toolbar rule, while the bottom share button uses
            // canShowShareBottom.
            boolean show = detail.canShowShareTop();
            shareIcon.getView().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here also fires the popup's dismiss listener, which stops the animation and
        // marks the tip as shown.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        RoomDetail detail = RoomManager.getInstance().getCurrentRoom();
        // The conversation is opened on foreground and closed on background, both keyed by the
        // current room's group id.
        MessageCenter.getInstance().getConversationStore().openConversation(ConversationIdentity.obtain(2, detail.getGroupId()));
        // Registers all listeners; it is paired with unregisterListeners.
        registerListeners();

    }

    @Override
    protected void onBackground() {
        super.onBackground();
        RoomDetail detail = RoomManager.getInstance().getCurrentRoom();
        MessageCenter.getInstance().getConversationStore().closeConversation(ConversationIdentity.obtain(2, detail.getGroupId()));
        // Removes every listener registered on foreground.
        unregisterListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void registerListeners() {

        // A new registration added here also needs its removal in unregisterListeners. Both
        // EventRegistry keys arrive in onNotify, which tells them apart by notification name.
        positionView.registerListeners();
        //分享回调
        RoomManager.getInstance().addRoomInfoListener(this);

        //注册获取视频通知回调
        EventRegistry.getInstance().registerForKey("room_show_video_zone", this);
        // 注册权限变化通知
        EventRegistry.getInstance().registerForKey("room_user_role_change", this);
        //注册聊天回调
        GroupChatManager.INSTANCE.registerChatListener(this);
    }

    private void unregisterListeners() {

        positionView.unregisterListeners();
        //移除分享回调监听
        RoomManager.getInstance().removeRoomInfoListener(this);

        //移除通知监听
        EventRegistry.getInstance().unregister(this);
        GroupChatManager.INSTANCE.unregisterChatListener(this);

        // Cancelling here means a welcome task still pending when the fragment goes to the
        // background is dropped, not run later.
        AppTaskExecutor.cancel(welcomeRunnable);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any state other than idle, that is dragging or settling, counts as scrolling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isScrolling = false;
            } else {
                isScrolling = true;
            }
        }
    };

    private void bindRoomDetail(RoomDetail roomDetail) {

        // The create-room button shows only for official rooms the user does not own.
        // showStartGameTip below depends on this visibility, so it is set first.
        createRoomButton.setVisibility(roomDetail.isOfficialRoom() && !roomDetail.isOwner() ? View.VISIBLE : View.GONE);

        updateButtons(roomDetail);
        initVideoZone(roomDetail);
        initChatList(roomDetail);
        showStartGameTip();

    }

    private void updateButtons(final RoomDetail roomDetail) {
        //所有用户为管理员可见
        allUserButton.setOnClickListener(this);
        allUserButton.setVisibility(roomDetail.isManager() ? View.VISIBLE : View.GONE);

        //配置的为管理员可见
        configButton.setOnClickListener(this);
        // The button is visible when the user is owner or super admin; the condition hides it only
        // when both are false.
        configButton.setVisibility((!roomDetail.isOwner() && !roomDetail.isSuperAdmin()) ? View.GONE : View.VISIBLE);

        //可以分享房间, 则分享
        shareButton.setVisibility(roomDetail.canShowShareBottom() ? View.VISIBLE : View.GONE);
        // updateButtons runs again on a role change, and setOnClickListener replaces the earlier
        // listeners rather than stacking them.
        shareButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                RoomManager.getInstance().shareRoom();
            }
        });
    }

    private void initVideoZone(final RoomDetail roomDetail) {
        positionView.refreshPositionList();

        videoHistoryView.setHistory(new VideoHistoryView.VideoHistoryListener() {
            @Override
            public void onPlayVideo(String url) {
                // Playing a history video sends its url on the room_change_video event for a
                // listener outside this fragment.
                EventRegistry.getInstance().sendEvent("room_change_video", new BundleBuilder().putString("url", url).getBundle());
                RoomStatUtil.addAction("room_recorded_change", roomDetail);
            }

            @Override
            public void onExitVideo() {
                // Exiting swaps back to the position zone before telling others to hide the video
                // zone.
                showPositionView();
                EventRegistry.getInstance().sendEvent("room_hide_video_zone");
                RoomStatUtil.addAction("room_recorder_exit", roomDetail);
            }
        });

        // The position zone is the starting view; the history view appears only after a
        // room_show_video_zone event.
        showPositionView();
    }

    private void showPositionView() {
        videoHistoryView.setVisibility(View.GONE);
        positionView.setVisibility(View.VISIBLE);
    }

    private void showVideoHistory() {
        videoHistoryView.setVisibility(View.VISIBLE);
        positionView.setVisibility(View.GONE);
    }

    /**
     * Slides the game zone back in and swaps the toggle buttons at the end.
     */
    private void showGameZone() {
        gameZone.setVisibility(View.VISIBLE);
        // The zone is made visible before it slides back to translation 0, so the slide can be
        // seen. The toggles swap only after the 150 ms animation ends.
        gameZone.animate().translationX(0).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                packageButton.setVisibility(View.VISIBLE);
                unpackageButton.setVisibility(View.GONE);
            }
        }).start();
    }

    private void hideGameZone() {
        // Slides left by the zone width plus the toggle width, for example 300 px + 40 px gives
        // -340. It then hides the zone and swaps the toggles when the animation ends.
        gameZone.animate().translationX(-gameZone.getWidth() - packageButton.getWidth()).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                gameZone.setVisibility(View.GONE);
                packageButton.setVisibility(View.GONE);
                unpackageButton.setVisibility(View.VISIBLE);
            }
        }).start();
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        super.onNotify(notification);

        // room_show_video_zone needs no data; it logs a stat and switches to the history view.
        if ("room_show_video_zone".equals(notification.name)) {
            RoomStatUtil.addAction("room_recorded", RoomManager.getInstance().getCurrentRoom());
            showVideoHistory();
        } else if ("room_user_role_change".equals(notification.name)) {
            UserDetail userDetail = (UserDetail) BundleUtils.getParcelable(notification.data, "userDetail");
            // The userDetail payload only gates the refresh; the button states are recomputed from
            // the current room, not from that user.
            if (userDetail != null) {
                RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
                updateButtons(roomDetail);
                createRoomButton.setVisibility(roomDetail.isOfficialRoom() && !roomDetail.isOwner() ? View.VISIBLE : View.GONE);
                // Mirrors the visibility rule in bindRoomDetail, so a role change keeps the
                // create-room button consistent.
                updateShareIcon(roomDetail);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Fetched once per click; the send branch's login callback uses this snapshot later.
        final RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
        if (view.getId() == R.id.btn_create_room) {
            RoomStatUtil.addAction("game_create", roomDetail);
            GameStartDialog gameStartDialog = new GameStartDialog(getContext());
            gameStartDialog.show();
        } else if (view.getId() == R.id.btn_all_user) {
            // Skips the dialog if the fragment is no longer attached to an activity.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            AllMemberDialog allMemberDialog = new AllMemberDialog(getContext(), RoomManager.getInstance().getCurrentRoom().getRoomId());
            allMemberDialog.show();
        } else if (view.getId() == R.id.btn_config_room) {
            RoomStatUtil.addAction("room_operate", roomDetail);
            // The config page receives whether the room is official and the room build from
            // RoomManager.
            final Bundle bundle = new BundleBuilder()
                .putBoolean("isOfficialRoom", RoomManager.getInstance().getCurrentRoom().isOfficialRoom())
                .putParcelable("roomConfig", RoomManager.getInstance().getRoomBuild())
                .getBundle();
            Navigation.jumpToRouteWithParams(PageType.roomConfigPage, bundle);
        } else if (view.getId() == R.id.btn_send_msg) {
            // The mute check runs only after login succeeds, using the roomDetail captured at
            // click time.
            RoomManager.getInstance().checkLoginThen("登录才能发送弹幕哟", new Runnable() {
                @Override
                public void run() {
                    if (roomDetail.canSendMsg()) {
                        sendChatMessage(roomDetail);
                    } else {
                        ToastUtils.showAppShortToast("你已被禁言");
                    }
                }
            });
        } else if (view == packageButton) {
            hideGameZone();
        } else if (view == unpackageButton) {
            showGameZone();
        }
    }

    private void sendChatMessage(final RoomDetail roomDetail) {
        RoomStatUtil.addAction("bscreen_type", roomDetail);
        // The input dialog opens only when the account service reports success; cancel and error
        // do nothing.
        ServiceLocator.getAccountService().checkBindPhone(LoginOptions.create("room"), new BindPhoneCallback() {
            @Override
            public void onSuccess() {
                // Returns early if the fragment is detached by the time this callback runs.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (inputDialog == null) {
                    inputDialog = new DanmakuInputDialog(getContext());
                    inputDialog.setSendListener(new DanmakuInputDialog.OnSendListener() {
                        @Override
                        public void onTextSubmitted(String text) {
                            // The group id is read from the current room at send time, not from
                            // the roomDetail passed in. The draft is cleared before dismissing so
                            // the reused dialog opens empty.
                            GroupChatManager.INSTANCE.sendTextMessage(RoomManager.getInstance().getCurrentRoom().getGroupId(), text);
                            inputDialog.setDraftText("");
                            inputDialog.dismiss();
                        }
                    });
                }
                inputDialog.show();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String phone, int errorCode, String errorMessage) {
            }
        });

    }

    @Override
    public void onOnlookerCountChanged(int count) {
        if (roomNumView != null) {
            roomNumView.setText(count + "人围观中");
        }
    }

    @Override
    public void onRoomNameChanged(String title) {
        // Official room titles are not overwritten by a room name change.
        if (roomNameView != null && !RoomManager.getInstance().getCurrentRoom().isOfficialRoom()) {
            roomNameView.setText(title);
        }
    }

    @Override
    public void onWelcomeTipChanged(String welcomeTip) {

    }

    @Override
    public void onChatItemsLoaded(int groupId, List<ChatItem> items) {
        // Items for another group are ignored, and the room check reads the current room each
        // time.
        if (messageAdapter != null && RoomManager.getInstance().getCurrentRoom().getGroupIdInt() == groupId) {
            messageAdapter.addAllItems(items);
            if (!isScrolling) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) chatList.getLayoutManager();
                // Jumps to the last item with offset 0; for example, after 5 items load into an
                // empty list, getDataCount is 5 and position 4 is the target.
                mLayoutManager.scrollToPositionWithOffset(messageAdapter.getDataCount() - 1, 0);
            }
        }
    }

    @Override
    public void onChatItemAdded(int groupId, ChatItem item) {
        LogFacade.debugObject("RoomManager### GroupChatManager onDataCome " + (messageAdapter != null), new Object[0]);

        if (messageAdapter != null && RoomManager.getInstance().getCurrentRoom().getGroupIdInt() == groupId) {
            // A linear scan over the whole list drops an item with a repeated messageId;
            // TextUtils.equals also treats two null ids as equal.
            for (ChatItem temp : messageAdapter.getModel()) {
                if (TextUtils.equals(temp.messageId, item.messageId)) {
                    return;
                }
            }

            messageAdapter.addItem(item);
            if (!isScrolling) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) chatList.getLayoutManager();
                mLayoutManager.scrollToPositionWithOffset(messageAdapter.getDataCount() - 1, 0);
            }
        }

    }

    @Override
    public void onChatItemRemoved(int groupId, ChatItem item) {
        if (messageAdapter != null && RoomManager.getInstance().getCurrentRoom().getGroupIdInt() == groupId) {
            ChatItem willRemoveItem = null;
            // The first stored item with the same messageId is the one removed, since the incoming
            // item may be a different object from the stored one.
            for (ChatItem temp : messageAdapter.getModel()) {
                if (TextUtils.equals(temp.messageId, item.messageId)) {
                    willRemoveItem = temp;
                    break;
                }
            }
            messageAdapter.removeItem(willRemoveItem);
        }
    }

    /**
     * 创建房间提示引导
     */
    private void showStartGameTip() {
        // Waits 300 ms, then checks again that the fragment is attached and visible and that the
        // create-room button is shown, since any of these may change during the delay.
        AppTaskExecutor.postDelayed(300, new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || !isAdded() || !isPageVisible() || createRoomButton == null) {
                    return;
                }
                if (createRoomButton.getVisibility() != View.VISIBLE) {
                    return;
                }

                final AppEnvironment.Preferences preferences = AppContext.getInstance().getPreferences();
                // The preference flag makes the tip a one-time guide; it is set to true only when
                // the popup is dismissed.
                if (!preferences.getBoolean("sp_hash_show_start_game_tip", false)) {
                    final LottieAnimationView tipView = new LottieAnimationView(getContext());
                    tipView.setAnimation("lottie/room_start_game_tip.json");
                    // Repeats the animation indefinitely until it is dismissed.
                    tipView.setRepeatCount(LottieDrawable.INFINITE);
                    tipView.playAnimation();

                    tipPopup = new PopupWindow(tipView,
                        DensityUtil.dpToPx(getContext(), 215),
                        DensityUtil.dpToPx(getContext(), 100));
                    // A background drawable is set so that the outside-touch setting below can
                    // dismiss the popup.
                    tipPopup.setBackgroundDrawable(new ColorDrawable());
                    tipPopup.setOutsideTouchable(true);

                    // The offsets move the 215 by 100 dp popup left by 107 dp, about half its
                    // width, and up by 133 dp, more than its height. It therefore ends 33 dp above
                    // the anchor's bottom edge instead of hanging below it.
                    tipPopup.showAsDropDown(createRoomButton, -DensityUtil.dpToPx(getContext(), 107), -DensityUtil.dpToPx(getContext(), 133));

                    tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tipView.cancelAnimation();
                            preferences.putBoolean("sp_hash_show_start_game_tip", true);
                        }
                    });
                }
            }
        });
    }

    private Runnable welcomeRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the current room when it runs, 300 ms after initChatList posted it, and hands
            // the current user's info to GroupChatManager's enter-room handling.
            RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
            LogFacade.debugObject("RoomManager### GroupChatManager welcome msg", new Object[0]);
            GroupChatManager.INSTANCE.handleUserEnterRoom(roomDetail.currentUserInfo);
        }
    };
}
