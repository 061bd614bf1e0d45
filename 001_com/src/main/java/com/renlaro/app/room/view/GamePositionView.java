/*
 * Runs the game-position panel on a room page: a grid of position slots plus the buttons around
 * it, kept in step with the current room. initViews must run first to inflate the video or audio
 * layout and cache the views; refreshPositionList then reads the current RoomDetail from
 * RoomManager, fills the adapter, sets up the expand and collapse toggle and ends by calling
 * refreshButtons. registerListeners subscribes this view to RoomManager mic callbacks and to
 * position, queue and apply events through EventRegistry, and unregisterListeners drops them
 * again. onNotify routes each event to a handler that updates one slot, the title or the button
 * state, while the mic button decides whether to join the room's voice channel before opening the
 * volume dialog.
 */
package com.renlaro.app.room.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.businessbase.modelapi.volume.IVolumeChangeListener;
import com.renlaro.app.businessbase.modelapi.volume.VolumeCallback;
import com.renlaro.app.businessbase.modelapi.volume.VolumeSituation;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.FormatUtils;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.MicStateListener;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.PositionManager;
import com.renlaro.app.room.R;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.RoomVoiceManager;
import com.renlaro.app.room.UserManager;
import com.renlaro.app.room.fragment.viewholder.GamePositionViewHolder;
import com.renlaro.app.room.pojo.GamePosition;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.stat.RoomStatUtil;

import java.util.Collection;
import java.util.List;

/**
 * 房间页上的上游戏位面板
 */
public class GamePositionView extends FrameLayout implements View.OnClickListener, NotificationObserver, MicStateListener {

    /**
     * Created lazily by the first refreshPositionList call and reused afterwards, so it stays null
     * until then; removeQueueItem checks for that.
     */
    private ReplyAdapter<GamePosition> adapter;

    private RecyclerView gamePositionList;
    private View btnExitPosition;
    private TextView btnMacSwitch;
    private View btnShareRoom;

    private FrameLayout gamePositionContainer;
    private TextView gamePositionTitle;

    private View gameManagerContainer;
    private TextView btnManageQueue;
    private TextView btnGameManager;
    private UserStartGameButton btnGame;
    /**
     * Replaced in initViews; it picks the layout, the grid column count (6 or 4) and how many
     * slots count as the first, always visible block (6 or 8).
     */
    private boolean isVideoMode = true;
    /**
     * True while the container shows one extra row; it only flips in onAnimationEnd, so it lags
     * the visible height during the 250 ms animation.
     */
    private boolean expanded = false;
    // 动画 中
    private boolean animating = false;

    /**
     * Lets the collapsed container height be forced once, on the first refresh that finds more
     * slots than the first block, so later refreshes don't overwrite a height set by the expand
     * animation.
     */
    private boolean needsInitialHeight = true;

    /**
     * None of the constructors inflate anything; initViews must be called before any other method,
     * or every view field is still null.
     */
    public GamePositionView(Context context) {
        super(context);
    }

    public GamePositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GamePositionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates straight into this FrameLayout and routes five buttons' clicks to onClick; btnGame
     * is cached for refreshButtons but gets no click listener here.
     */
    public void initViews(boolean isVideoMode) {
        this.isVideoMode = isVideoMode;
        LayoutInflater.from(getContext()).inflate(
            isVideoMode ? R.layout.view_game_position_video : R.layout.view_game_position_audio, this, true);

        btnExitPosition = findViewById(R.id.btn_exit_position);
        btnExitPosition.setOnClickListener(this);

        btnMacSwitch = findViewById(R.id.btn_mac_switch);
        btnMacSwitch.setOnClickListener(this);

        btnShareRoom = findViewById(R.id.btn_share_room);
        btnShareRoom.setOnClickListener(this);

        gamePositionList = findViewById(R.id.game_position_list);
        gamePositionContainer = findViewById(R.id.game_position_container);
        gamePositionTitle = findViewById(R.id.game_position_title);

        gameManagerContainer = findViewById(R.id.game_manager_container);
        btnManageQueue = findViewById(R.id.btn_manage_queue);
        btnManageQueue.setOnClickListener(this);

        btnGameManager = findViewById(R.id.btn_game_manager);
        btnGameManager.setOnClickListener(this);

        btnGame = findViewById(R.id.btn_game);
    }

    /**
     * Safe to call again on every list change: the adapter and grid are only built once, while
     * data, expand label, arrow, click handler, title and buttons are rebuilt each time from the
     * current RoomDetail.
     */
    public void refreshPositionList() {
        View btnExpand = findViewById(R.id.btn_expand);
        View ivExpand = findViewById(R.id.iv_expand);
        // Rotation of the arrow below turns around this point, 9dp in from its top-left corner, so
        // the 0 and 180 degree states flip it in place.
        float pivot = DensityUtil.dp2px(getContext(), 9.0F);
        ivExpand.setPivotX(pivot);
        ivExpand.setPivotY(pivot);

        final TextView tvExpandDesc = findViewById(R.id.tv_expand_desc);

        final RoomDetail detail = RoomManager.getInstance().getCurrentRoom();
        List<GamePosition> positions = detail.getGamePositionList();
        int allNum = positions.size();
        // Video mode shows one row of 6 columns, audio mode two rows of 4; for example 10 audio
        // positions give expandable true and a label reading "剩余2位 展开".
        final int firstRowNum = isVideoMode ? 6 : 8;
        final boolean expandable = allNum > firstRowNum;

        if (adapter == null) {
            MultiTypeHolderFactory<GamePosition> holderFactory = new MultiTypeHolderFactory<>();
            holderFactory.register(0,
                isVideoMode ? GamePositionViewHolder.videoLayoutId : GamePositionViewHolder.audioLayoutId,
                GamePositionViewHolder.class, new ServiceResultCallback<GamePosition>() {
                    @Override
                    public void onSuccess(GamePosition data) {
                        // A taken slot opens the user info dialog unless it is the current user's
                        // own; an empty slot acts only if the current user holds no position, with
                        // managers entering directly and others applying.
                        if (data.userInfo != null) {
                            // 点了其他人，弹出用户信息
                            if (data.userInfo.userId != detail.currentUserInfo.userId) {
                                UserManager.INSTANCE.showUserInfoDialog(detail.getRoomId(), data.userInfo.userId);
                            }
                        } else {
                            // 点了未使用 的位置
                            if (!detail.hasInPosition()) {
                                if (detail.isManager()) {
                                    // 房主直接上游戏位
                                    PositionManager.INSTANCE.enterPosition();
                                } else {
                                    PositionManager.INSTANCE.applyPosition();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });

            // Vertical scrolling is turned off, so the container's height alone decides how many
            // grid rows are visible.
            gamePositionList.setLayoutManager(new GridLayoutManager(getContext(),
                isVideoMode ? 6 : 4) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            adapter = new ReplyAdapter<>(getContext(), positions, holderFactory);
            gamePositionList.setAdapter(adapter);
        }

        // Replaces the adapter's data with the latest list on every refresh, including the first,
        // when the same list was just handed to the constructor.
        adapter.setData((Collection) positions);
        // An 18dp toggle when there are hidden slots, otherwise height 0 so it takes no space.
        btnExpand.getLayoutParams().height = expandable ? DensityUtil.dp2px(getContext(),
            18.0F) : 0;
        tvExpandDesc.setText(expanded ? "收起" : "剩余" + (allNum - firstRowNum) + "位 展开");

        ivExpand.setRotation(expanded ? 180 : 0);
        // A new listener replaces the old one each refresh, so it always closes over this
        // refresh's allNum and firstRowNum.
        btnExpand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expandable) {
                    return;
                }
                // Taps during an animation are dropped, so a second animation never starts from a
                // half-changed container height.
                if (animating) {
                    return;
                }
                // One row's height comes from the first grid child, so this needs at least one
                // laid-out slot.
                int rowHeight = gamePositionList.getChildAt(0).getHeight();

                // Read once when the tap happens; each frame adds or removes one row from it, e.g.
                // 200px with 100px rows grows to 300px on expand and back to 200px on collapse.
                final int containerHeight = gamePositionContainer.getHeight();

                if (expanded) {
                    // The int values are never read; only the animated fraction from 0 to 1 drives
                    // the height.
                    ValueAnimator animator = ValueAnimator.ofInt(0, 1);
                    animator.setDuration(250);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = animation.getAnimatedFraction();
                            gamePositionContainer.getLayoutParams().height =
                                (int)(containerHeight - value * rowHeight);
                            gamePositionContainer.requestLayout();
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                            expanded = false;

                            tvExpandDesc.setText("剩余" + (allNum - firstRowNum) + "位 展开");
                            ivExpand.setRotation(0);
                        }
                    });

                    animator.start();
                    // Set after start, and cleared together with the new expanded value only when
                    // the animation ends.
                    animating = true;
                } else {
                    ValueAnimator animator = ValueAnimator.ofInt(0, 1);
                    animator.setDuration(250);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = animation.getAnimatedFraction();
                            gamePositionContainer.getLayoutParams().height =
                                (int)(containerHeight + value * rowHeight);
                            gamePositionContainer.requestLayout();
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                            expanded = true;

                            tvExpandDesc.setText("收起");
                            ivExpand.setRotation(180);
                        }
                    });

                    animator.start();
                    animating = true;
                }
            }
        });

        String key = detail.getPositionUserNum() + "人正在游戏中";
        gamePositionTitle.setText(key);

        refreshButtons();

        // Only applies while collapsed; video uses one square row of (screen width − 60dp) / 6,
        // e.g. 1080px at density 3 gives (1080 − 180) / 6 = 150px, and audio uses two 94dp rows.
        if (!this.expanded && expandable && needsInitialHeight) {
            needsInitialHeight = false;
            int rowHeight = isVideoMode ? (DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(),
                60.0F)) / 6 : DensityUtil.dp2px(getContext(), 94.0F) * 2;
            gamePositionContainer.getLayoutParams().height = rowHeight;
        }
    }

    /**
     * Derives every button's visibility, text and status from the current RoomDetail; callers use
     * it after any change to position, role, queue or mic state.
     */
    private void refreshButtons() {
        RoomDetail detail = RoomManager.getInstance().getCurrentRoom();
        final boolean inPosition = detail.hasInPosition();
        boolean isManager = detail.isManager();
        boolean underApply = detail.underApply();
        boolean isPositionClose = detail.getPositionSwitch();

        btnGame.bindRoomDetail(detail);

        if (inPosition) {
            btnMacSwitch.setVisibility(View.VISIBLE);
            btnShareRoom.setVisibility(View.VISIBLE);
            // Shown as selected only when the mic is open and the room lets the current user
            // speak.
            setBtnMac(
                RoomVoiceManager.INSTANCE.isMicOpen() && detail.canSpeak());

            btnExitPosition.setVisibility(View.VISIBLE);

            if (isManager) {
                btnGameManager.setText("开始游戏");
                btnGameManager.setBackground(
                    com.renlaro.app.businessbase.ui.ButtonDrawables.createStartButtonBackground(getContext()));
            } else {
                // Non-managers in a position get status 4, while outside one they get 3 (applying,
                // with queue size), 2 (getPositionSwitch true) or 1, checked in that order.
                btnGame.setStatus(4);
            }

        } else {
            btnMacSwitch.setVisibility(View.GONE);
            btnShareRoom.setVisibility(View.GONE);
            btnExitPosition.setVisibility(View.GONE);

            if (isManager) {
                btnGameManager.setText("上游戏位");
                btnGameManager.setBackground(
                    com.renlaro.app.businessbase.ui.ButtonDrawables.createApplyButtonBackground(getContext()));
            } else {
                if (underApply) {
                    btnGame.setStatus(3, detail.getQueueSize());
                } else if (isPositionClose) {
                    btnGame.setStatus(2);
                } else {
                    btnGame.setStatus(1);
                }
            }
        }

        // Managers see the manager container with the queue button and never btnGame; everyone
        // else sees only btnGame.
        if (isManager) {
            gameManagerContainer.setVisibility(VISIBLE);
            btnGame.setVisibility(GONE);

            // Count passes through FormatUtils here, while onQueueSizeChanged writes the raw
            // number.
            btnManageQueue.setText("查看排队申请(当前" + FormatUtils.formatCount(
                detail.getQueueSize()) + "人)");
        } else {
            gameManagerContainer.setVisibility(GONE);
            btnGame.setVisibility(VISIBLE);
        }
    }

    private void setBtnMac(boolean open) {
        btnMacSwitch.setSelected(open);
    }

    /**
     * Joins the room's voice channel with the room and user ids; on success it takes a mic seat
     * only if the user may speak, then opens the volume dialog, and on failure it toasts the error
     * code joined directly to the message.
     */
    private void enterVoiceChannel(final RoomDetail detail) {
        RoomVoiceManager.INSTANCE.enterVoiceChannel(detail.getRoomId(), detail.getCurrentUserId(),
            true, new VoidResultCallback() {
                @Override
                public void onSuccess() {
                    if (detail.canSpeak()) {
                        RoomVoiceManager.INSTANCE.enterMacSeat(true);
                    }
                    bindVolumeListener(detail);
                }

                @Override
                public void onError(int code, String msg) {
                    ToastUtils.showAppShortToast(code + msg);
                }
            });
    }

    @Override
    public void onClick(View v) {
        // Read once per click and shared by every branch below.
        RoomDetail detail = RoomManager.getInstance().getCurrentRoom();
        if (v.getId() == R.id.btn_exit_position) {
            PositionManager.INSTANCE.exitPosition(true);
            RoomStatUtil.addAction("pos_exit", detail);
        } else if (v.getId() == R.id.btn_share_room) {
            RoomManager.getInstance().shareRoom();
        } else if (v.getId() == R.id.btn_mac_switch) {
            // 连麦中不能调节房间音量
            if (ServiceLocator.getLinemeService().getLineState() != ILineMeView.LineState.IDLE) {
                ToastUtils.showAppShortToast("当前在连麦中，无法调节房间音量");
                return;
            }

            // Decision for the mic button: no channel joins this room's channel; a room channel
            // holding this room's id opens the volume dialog directly; another room's channel
            // joins this one instead; any other channel only shows a toast.
            boolean hasJoinChannel = VoiceChatManager.instance().isInChannel();
            String channelName = VoiceChatManager.instance().channelName();
            String safeChannelName;
            // A null channel name becomes empty so startsWith and contains below can't throw.
            if (channelName == null) {
                safeChannelName = "";
            } else {
                safeChannelName = channelName;
            }

            LogFacade.debug("RoomVoiceManager### 打开声音面板:" + channelName + " " + hasJoinChannel);
            if (hasJoinChannel) {
                // Room match is a substring check on the id's decimal text, so roomId 12 also
                // matches a channel name containing 123.
                if (safeChannelName.startsWith(RoomVoiceManager.INSTANCE.getRoomChannelPrefix())) {
                    // 是房间频道, 可能是当前房间，也可能是别的房间
                    if (safeChannelName.contains(String.valueOf(detail.getRoomId()))) {
                        // 就是当前房间, 那么直接打开声音面板即可
                        bindVolumeListener(detail);
                    } else {
                        // 是另外一个房间, 进入当前房间的语音频道
                        enterVoiceChannel(detail);
                    }
                } else {
                    // Same lineme check as above, giving a different toast for an occupied
                    // non-room channel.
                    if (ServiceLocator.getLinemeService().getLineState() != ILineMeView.LineState.IDLE) {
                        ToastUtils.showAppShortToast("当前正在语聊中，无法打开房间声音面板。" + channelName);
                    } else {
                        ToastUtils.showAppShortToast("当前频道被占用，无法打开声音面板。" + channelName);
                    }
                }
            } else {
                // 没有进入任何频道, 进入当前房间的语音频道
                enterVoiceChannel(detail);
            }

        } else if (v.getId() == R.id.btn_manage_queue) {
            // Queue dialog for the current room, with false as its third argument.
            new QueueDialog(getContext(),
                RoomManager.getInstance().getCurrentRoom().getRoomId(), false).show();
        } else if (v.getId() == R.id.btn_game_manager) {
            // Only managers see this button; once in a position it starts the cloud game with the
            // game id cast to int and "room" as source, otherwise it takes a position.
            if (detail.hasInPosition()) {
                ServiceLocator.getCloudGameService()
                    .startGame(getContext(), (int)detail.getGameId(), detail.getRoomId(), "room");
            } else {
                PositionManager.INSTANCE.enterPosition();
            }
        }
    }

    /**
     * Opens the room volume dialog and keeps a mic listener registered only between its onStart
     * and onStop; only mic moves crossing zero act, closing the mic on a drop to 0 and opening it
     * on a rise from 0, each logged with the result and direction.
     */
    private void bindVolumeListener(final RoomDetail detail) {
        final IVolumeChangeListener listener = new IVolumeChangeListener() {
            @Override
            public void onVolumeChanged(Stream stream, int oldVolume, int newVolume) {
                if (stream != Stream.MIC) {
                    return;
                }

                if (oldVolume > 0 && newVolume == 0) {
                    boolean opened = RoomVoiceManager.INSTANCE.tryCloseMic();

                    RoomStatUtil.getBizLogBuilder("pos_mic", detail)
                        .putValue("condition", opened ? "on" : "off").putValue("k1", "off").commitAsync();
                } else if (oldVolume == 0 && newVolume > 0) {
                    boolean opened = RoomVoiceManager.INSTANCE.tryOpenMic();
                    if (!opened) {
                        // Raised only when opening the mic fails; the stat entry below is still
                        // written with condition off.
                        ToastUtils.showAppShortToast("开启语聊失败，请退出房间重进");
                    }

                    RoomStatUtil.getBizLogBuilder("pos_mic", detail)
                        .putValue("condition", opened ? "on" : "off").putValue("k1", "on").commitAsync();
                }
            }

            @Override
            public void onVolumeChanging(Stream stream, int volumeLevel) {
            }
        };
        ServiceLocator.getVolumeService().showVolumeDialog(
            getContext(),
            VolumeSituation.ROOM,
            new VolumeCallback() {
                @Override
                public void onStart() {
                    ServiceLocator.getVolumeService().addListener(listener);
                }

                @Override
                public void onStop() {
                    ServiceLocator.getVolumeService().removeListener(listener);
                }
            }
        );
    }

    /**
     * Must be balanced by unregisterListeners, since both the mic listener and the eight event
     * keys keep a reference to this view.
     */
    public void registerListeners() {
        RoomManager.getInstance().addMicListener(this);
        EventRegistry.getInstance().registerForKey("room_position_queue_num_change", this);
        EventRegistry.getInstance().registerForKey("room_position_list_change", this);
        EventRegistry.getInstance().registerForKey("room_position_change", this);
        EventRegistry.getInstance().registerForKey("room_user_enter_pos", this);
        EventRegistry.getInstance().registerForKey("room_user_exit_pos", this);
        EventRegistry.getInstance().registerForKey("room_user_role_change", this);
        EventRegistry.getInstance().registerForKey("room_user_apply_position", this);
        EventRegistry.getInstance().registerForKey("room_user_apply_result", this);
    }

    public void unregisterListeners() {
        RoomManager.getInstance().removeMicListener(this);
        // A single unregister call drops this observer from every key registered above.
        EventRegistry.getInstance().unregister(this);
    }

    /**
     * Mic state changes only affect the buttons, so the list is left alone.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        refreshButtons();
    }

    @Override
    public void onReset() {
        refreshButtons();
    }

    /**
     * The queue size is shown as the queue head count, and only managers see that button text.
     */
    @Override
    public void onQueueSizeChanged(int queueSize) {
        RoomDetail detail = RoomManager.getInstance().getCurrentRoom();
        if (detail.isManager()) {
            // Reached only for managers, matching refreshButtons, which shows the queue button to
            // managers alone.
            btnManageQueue.setText(
                "查看排队申请(当前" + queueSize + "人)");
        }
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // Each event's data Bundle is read with the keys userDetail, gamePosition, position,
        // queueNumber or applyResult, depending on the event.
        if ("room_position_queue_num_change".equals(notification.name)) {
            UserDetail user = (UserDetail) BundleUtils.getParcelable(notification.data,
                "userDetail");
            int queueNum = BundleUtils.getInt(notification.data,
                "queueNumber");
            onQueueNumChange(user, queueNum);

        } else if ("room_position_list_change".equals(notification.name)) {
            refreshPositionList();
        } else if ("room_position_change".equals(notification.name)) {
            // A 1-based slot number, converted by removeQueueItem.
            int index = BundleUtils.getInt(notification.data,
                "position");
            removeQueueItem(index);
        } else if ("room_user_enter_pos".equals(notification.name)) {
            onUserPositionChange(notification.data);
        } else if ("room_user_exit_pos".equals(notification.name)) {
            onUserPositionChange(notification.data);
        } else if ("room_user_role_change".equals(notification.name)) {
            refreshButtons();
        } else if ("room_user_apply_position".equals(notification.name)) {
            onApplyPosition(notification.data);
        } else if ("room_user_apply_result".equals(notification.name)) {
            onApplyResult(notification.data);
        }
    }

    /**
     * Ignores events lacking a user or position or meant for another room; for a non-manager whose
     * own application was refused, the button drops to status 2.
     */
    private void onApplyResult(Bundle bundle) {
        UserDetail user = (UserDetail) BundleUtils.getParcelable(bundle,
            "userDetail");
        GamePosition gamePosition = (GamePosition) BundleUtils.getParcelable(bundle,
            "gamePosition");
        RoomDetail detail = RoomManager.getInstance().getCurrentRoom();
        boolean applyResult = BundleUtils.getBoolean(bundle, "applyResult");
        if (user == null || gamePosition == null || gamePosition.roomId != detail.getRoomId()) {
            return;
        }

        if (!detail.isManager()) {
            // 如果审核被拒绝了
            if (!applyResult && user.userId == ServiceLocator.getAccountService().getUserId()) {
                btnGame.setStatus(2);
            }
        }
    }

    /**
     * When the current non-manager user's own application arrives, the button shows status 3 with
     * the room's queue size.
     */
    private void onApplyPosition(Bundle bundle) {
        UserDetail user = (UserDetail) BundleUtils.getParcelable(bundle,
            "userDetail");
        GamePosition gamePosition = (GamePosition) BundleUtils.getParcelable(bundle,
            "gamePosition");
        RoomDetail detail = RoomManager.getInstance().getCurrentRoom();
        if (user == null || gamePosition == null || gamePosition.roomId != detail.getRoomId()) {
            return;
        }

        if (!detail.isManager()) {
            if (user.userId == ServiceLocator.getAccountService().getUserId()) {
                btnGame.setStatus(3,
                    detail.getQueueSize());
            }
        }
    }

    /**
     * Shared by enter and exit events: refreshes the affected slot, rebuilds the buttons only if
     * the current user moved, and always updates the player count title.
     */
    private void onUserPositionChange(Bundle bundle) {
        UserDetail user = (UserDetail) BundleUtils.getParcelable(bundle,
            "userDetail");
        GamePosition gamePosition = (GamePosition) BundleUtils.getParcelable(bundle,
            "gamePosition");
        RoomDetail detail = RoomManager.getInstance().getCurrentRoom();
        int index = BundleUtils.getInt(bundle,
            "position");
        if (user == null || gamePosition == null || gamePosition.roomId != detail.getRoomId()) {
            return;
        }

        removeQueueItem(index);

        if (ServiceLocator.getAccountService().getUserId() == user.userId) {
            refreshButtons();
        }

        String key = detail.getPositionUserNum() + "人正在游戏中";
        gamePositionTitle.setText(key);
    }

    /**
     * Turns the 1-based position into an adapter index and asks the adapter to refresh that one
     * item; position 1 maps to index 0, while 0 or anything past the data count is ignored.
     */
    private void removeQueueItem(int position) {
        if (adapter != null) {
            int index = position - 1; // adapter数据是从0开始,而position是从1开始的
            if (index < 0 || index > adapter.getDataCount() - 1) {
                return;
            }
            adapter.notifyDataItem(index);
        }
    }

    /**
     * Only the current user's own queue number is shown, and only while getApplyStatus returns 1,
     * as status 3 with that number.
     */
    private void onQueueNumChange(UserDetail userDetail, int queueNumber) {
        if (userDetail == null) {
            return;
        }

        RoomDetail detail = RoomManager.getInstance().getCurrentRoom();
        if (detail.getCurrentUserId() == userDetail.userId) {
            if (detail.getApplyStatus() == 1) {
                btnGame.setStatus(3, queueNumber);
            }
        }
    }
}
