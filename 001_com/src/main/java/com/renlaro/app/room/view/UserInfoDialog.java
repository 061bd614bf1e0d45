/*
 * Shows a room member's profile in a full-screen translucent dialog, with a grid of management
 * actions chosen from the viewer's and the target's roles. onCreate binds the views and subscribes
 * to five room events. onStart fades the panel in and only then calls loadUserInfo, which fetches
 * the target's UserDetail and runs buildOperations, bindUser, setupOperations and showContent in
 * that order. Tapping an action either navigates away and closes the dialog or asks UserManager or
 * PositionManager to act. The resulting room events reach onNotify, which flips the matching
 * OperationItem in place and refreshes just that grid cell.
 */
package com.renlaro.app.room.view;

import com.renlaro.app.room.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;

import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.ui.FollowBtn;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.PositionManager;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.UserManager;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.stat.RoomStatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息Dialog
 * <p>
 * 根据权限显示相应的用户操作
 */
public class UserInfoDialog extends Dialog implements View.OnClickListener, NotificationObserver {

    /**
     * 聊天
     */
    private final static int OP_CHAT = 1;
    /**
     * Each OP_ constant is the type that the click switch in setupOperations dispatches on, and
     * its paired _KEY string is the value logged as "operation" in the man_operate stat when that
     * item is tapped.
     */
    private final static String CHAT_KEY = "lt";

    /**
     * 主页
     */
    private final static int OP_HOME = 2;
    private final static String HOME_KEY = "grzy";

    /**
     * 禁言
     */
    private final static int OP_MUTE = 3;
    private final static String MUTE_KEY = "jy";

    /**
     * 取消禁言
     */
    private final static int OP_UNMUTE = 4;
    private final static String UNMUTE_KEY = "qxjy";

    /**
     * 踢出游戏位
     */
    private final static int OP_KICK_FROM_POSITION = 5;
    private final static String KICK_FROM_POSITION_KEY = "tcyxw";

    /**
     * 邀请游戏位
     */
    private final static int OP_INVITE_TO_POSITION = 6;
    private final static String INVITE_TO_POSITION_KEY = "yqyxw";

    /**
     * 设为管理
     */
    private final static int OP_SET_ADMIN = 7;
    private final static String SET_ADMIN_KEY = "swgl";

    /**
     * 剥夺管理
     */
    private final static int OP_REMOVE_ADMIN = 8;
    private final static String REMOVE_ADMIN_KEY = "bdgl";

    /**
     * 设为房主
     */
    private final static int OP_SET_OWNER = 9;
    private final static String SET_OWNER_KEY = "swfz";

    /**
     * 禁麦
     */
    private final static int OP_MUTE_MIC = 10;
    private final static String MUTE_MIC_KEY = "jm";

    /**
     * 取消禁麦
     */
    private final static int OP_UNMUTE_MIC = 11;
    private final static String UNMUTE_MIC_KEY = "qxjm";

    /**
     * 布局资源id
     */
    private int layoutId = R.layout.dialog_user_info_l;

    /**
     * 目标用户id
     */
    private long targetUserId;

    /**
     * Sent together with targetUserId as a request parameter in loadUserInfo; it is not checked
     * against roomDetail.
     */
    private long roomId;

    /**
     * 目标用户信息
     */
    private UserDetail userDetail;

    /**
     * 当前房间信息
     */
    private RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();

    /**
     * 对话框View
     */
    private View dialogContentView;

    /**
     * 外层View
     */
    private View containerView;

    /**
     * 操作项
     */
    private List<UserInfoDialog.OperationItem> operationItems;

    /**
     * RecyclerView展示管理选项
     */
    private RecyclerView recyclerView;

    /**
     * 管理项的Adapter
     */
    private ReplyAdapter<UserInfoDialog.OperationItem> adapter;

    /**
     * 关闭按钮
     */
    private View closeButton;

    /**
     * 用户头像
     */
    private ImageLoadView avatarView;

    /**
     * 用户昵称
     */
    private TextView nameView;

    /**
     * 英文昵称
     */
    private TextView nameEnView;

    /**
     * 关注按钮
     */
    private FollowBtn followButton;

    /**
     * 内容区域
     */
    private View contentView;

    /**
     * 第二个内容区域
     */
    private View secondaryContentView;

    /**
     * 加载失败View
     */
    private View errorView;

    /**
     * 加载View
     */
    private View loadingView;

    /**
     * 加载container View
     */
    private View stateView;

    /**
     * The translucent no-title theme, together with the MATCH_PARENT window size set in onCreate,
     * lets dialog_container cover the whole screen so a tap outside the card can close the dialog.
     */
    public UserInfoDialog(@NonNull Context context, long targetUserId, long roomId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.targetUserId = targetUserId;
        this.roomId = roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All views are found here, so the show and load methods must not run before onCreate has
        // finished.
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        setContentView(layoutId);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        dialogContentView = findViewById(R.id.dialog_content);
        // Starts fully transparent so that onStart can fade the card in.
        dialogContentView.setAlpha(0);

        containerView = findViewById(R.id.dialog_container);
        // The full-screen container closes the dialog when tapped; see onClick.
        containerView.setOnClickListener(this);

        avatarView = (ImageLoadView) findViewById(R.id.iv_user_icon);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        followButton = (FollowBtn) findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameEnView = (TextView) findViewById(R.id.tv_user_name_en);
        contentView = findViewById(R.id.user_content_view);
        secondaryContentView = findViewById(R.id.user_content_view_2);
        errorView = findViewById(R.id.tv_error_msg);
        loadingView = findViewById(R.id.loading_view);
        stateView = findViewById(R.id.dialog_state_view);

        // Both content areas stay invisible until showContent fades them in after a successful
        // load.
        contentView.setAlpha(0);
        secondaryContentView.setAlpha(0);

        // Subscribes to position, chat-ban, mic-ban and role events so that open actions can be
        // updated live. The dismiss listener below removes the subscription, which stops onNotify
        // from touching a dialog that is no longer shown.
        EventRegistry.getInstance().registerForKey("room_user_enter_pos", this);
        EventRegistry.getInstance().registerForKey("room_user_exit_pos", this);
        EventRegistry.getInstance().registerForKey("room_user_ban_status_change", this);
        EventRegistry.getInstance().registerForKey("room_user_mac_ban_status_change", this);
        EventRegistry.getInstance().registerForKey("room_user_role_change", this);

        setOnDismissListener(new OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                EventRegistry.getInstance().unregister(UserInfoDialog.this);
            }
        });

        // Logs a man_click stat with the room snapshot each time the dialog is created.
        RoomStatUtil.getBizLogBuilder("man_click", roomDetail).commitAsync();
    }

    /**
     * The load is chained to the end of the 300 ms fade, so the network request starts only after
     * the card is fully visible. Because this runs on every onStart, showing the dialog again
     * triggers a new load.
     */
    @Override
    protected void onStart() {
        super.onStart();
        dialogContentView.animate()
            .alpha(1f)
            .setDuration(300)
            .setInterpolator(new LinearInterpolator())
            .setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    loadUserInfo();
                }
            }).start();
    }

    /**
     * Makes the state area visible at once, but the spinner appears only after a one-second delay,
     * and only if the error view has not appeared by then, so a fast response never flashes it.
     * Both content areas are hidden while loading.
     */
    private void showLoading() {
        stateView.setVisibility(View.VISIBLE);
        AppTaskExecutor.postDelayed(1000, new Runnable() {
            @Override
            public void run() {
                if (errorView.getVisibility() != View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        secondaryContentView.setVisibility(View.GONE);
    }

    /**
     * Replaces the spinner with the error message and makes the whole state area a retry button
     * that calls loadUserInfo again.
     */
    private void showError() {
        stateView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        secondaryContentView.setVisibility(View.GONE);

        stateView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                loadUserInfo();
            }
        });
    }

    /**
     * Hides the state area, fades in both content areas over 560 ms and removes the retry listener
     * that showError may have set.
     */
    private void showContent() {
        stateView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        secondaryContentView.setVisibility(View.VISIBLE);
        contentView.animate().alpha(1f).setDuration(560).start();
        secondaryContentView.animate().alpha(1f).setDuration(560).start();

        stateView.setOnClickListener(null);
    }

    /**
     * Builds the action list from the roles of the viewer and the target. If the viewer's role is
     * not higher than the target's, only chat and home are offered. For example, an admin viewing
     * another admin gets 2 items. Otherwise the list also gets a chat-ban toggle, a position kick
     * or invite toggle, a mic toggle when the target holds a position, an admin toggle for role
     * 100 or 90, and an owner transfer for role 100 in a non-official room. That gives at most 7
     * items.
     */
    private List<OperationItem> buildOperations(RoomDetail room, UserDetail me, UserDetail target, final boolean isOfficialRoom) {

        // Overwrites the viewer's stored role with the room's current view of it before comparing,
        // so the comparison uses the latest role.
        me.userRole = room.getUserRole(me.userId);

        final int meRole = me.getRole();
        final int targetRole = target.getRole();

        List<OperationItem> operationItems = new ArrayList<>();

        if (meRole <= targetRole) {
            operationItems.add(OperationItem.createChatItem());
            operationItems.add(OperationItem.createHomeItem());
            // 我的权限太小
            return operationItems;
        }

        operationItems.add(OperationItem.createChatItem());
        operationItems.add(OperationItem.createHomeItem());

        // When the target can send messages the item offers a ban, and otherwise it offers the
        // unban. onNotify keeps this pairing when a ban event arrives.
        final boolean canSendMsg = target.canSendMsg();
        operationItems.add(new OperationItem(
            canSendMsg ? OP_MUTE : OP_UNMUTE,
            canSendMsg ? "禁言" : "取消禁言",
            canSendMsg ? MUTE_KEY : UNMUTE_KEY,
            canSendMsg ? R.drawable.cg_room_information_shut_icon : R.drawable.cg_room_information_unshut_icon)
        );

        // Position membership decides both the kick or invite choice and whether a mic toggle is
        // added at all.
        final boolean toInPosItem = room.hasInPosition(target.userId);

        operationItems.add(new OperationItem(
            toInPosItem ? OP_KICK_FROM_POSITION : OP_INVITE_TO_POSITION,
            toInPosItem ? "踢出游戏位" : "邀请游戏位",
            toInPosItem ? KICK_FROM_POSITION_KEY : INVITE_TO_POSITION_KEY,
            toInPosItem ? R.drawable.cg_room_information_spurn_icon : R.drawable.cg_room_information_invitation_icon)
        );

        if (toInPosItem) {
            boolean canSpeak = target.canSpeak();
            operationItems.add(new OperationItem(
                canSpeak ? OP_MUTE_MIC : OP_UNMUTE_MIC,
                canSpeak ? "禁麦" : "取消禁麦",
                canSpeak ? MUTE_MIC_KEY : UNMUTE_MIC_KEY,
                canSpeak ? R.drawable.cg_room_information_unmic_icon : R.drawable.cg_room_information_mic_icon)
            );
        }

        // The owner sees the target as an admin if the target is either admin or super admin,
        // while the admin branch below checks only isAdmin.
        if (meRole == 100) {
            // 房主
            final boolean isTargetAdmin = room.isAdmin(target.userId) || room.isSuperAdmin(target.userId);
            // 设置管理
            operationItems.add(new OperationItem(
                isTargetAdmin ? OP_REMOVE_ADMIN : OP_SET_ADMIN,
                isTargetAdmin ? "剥夺管理" : "设为管理",
                isTargetAdmin ? REMOVE_ADMIN_KEY : SET_ADMIN_KEY,
                isTargetAdmin ? R.drawable.cg_room_information_unadmin_icon : R.drawable.cg_room_information_admin_icon)
            );
        } else if (meRole == 90) {
            // 管理员
            final boolean isTargetAdmin = room.isAdmin(target.userId);
            // 设置管理
            operationItems.add(new OperationItem(
                isTargetAdmin ? OP_REMOVE_ADMIN : OP_SET_ADMIN,
                isTargetAdmin ? "剥夺管理" : "设为管理",
                isTargetAdmin ? REMOVE_ADMIN_KEY : SET_ADMIN_KEY,
                isTargetAdmin ? R.drawable.cg_room_information_unadmin_icon : R.drawable.cg_room_information_admin_icon)
            );
        }

        // 非官方房间
        if (meRole == 100 && !isOfficialRoom) {
            // Appended last, so in an owner's list it is always the final grid cell.
            operationItems.add(OperationItem.createOwnerItem());
        }

        return operationItems;
    }

    /**
     * showLoading runs first so the spinner and error state are reset even on a retry. On success
     * userDetail is stored before buildOperations and bindUser run, and operationItems is assigned
     * before setupOperations reads it. This order also means operationItems is non-null only when
     * userDetail is set, which the null checks in onNotify rely on.
     */
    private void loadUserInfo() {
        showLoading();
        HttpClient.create()
            .setHost(ChannelHost.CORE)
            .setPath("/client/1/room.userInfo")
            .put("roomId", roomId)
            .put("targetUserId", targetUserId)
            .execute(new DataResultCallback<UserDetail>() {
                @Override public void onSuccess(UserDetail userDetail) {
                    UserInfoDialog.this.userDetail = userDetail;
                    // The viewer's details come from the room snapshot taken when the dialog was
                    // built, not from the freshly fetched target data.
                    operationItems = buildOperations(roomDetail, roomDetail.currentUserInfo, UserInfoDialog.this.userDetail, UserInfoDialog.this.roomDetail.isOfficialRoom());
                    bindUser(UserInfoDialog.this.userDetail);
                    setupOperations();
                    showContent();
                }

                // Any failure shows the tap-to-retry error state. msg and tips are not shown.
                @Override public void onFailure(String msg, String tips) {
                    showError();
                }
            });
    }

    /**
     * Fills the header from the fetched user. The gender icon sits at the end of the name: a value
     * of 1 gives the boy icon, any other positive value gives the girl icon, and 0 or a negative
     * value gives no icon.
     */
    private void bindUser(final UserDetail user) {

        nameView.setText(user.name);
        nameEnView.setText("昵称：" + user.nicknameEn);

        final Drawable drawable;
        if (user.gender > 0) {
            drawable = getContext().getDrawable(user.gender == 1 ? R.drawable.cg_gender_boy_icon : R.drawable.cg_gender_girl_icon);
        } else {
            drawable = null;
        }
        nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

        followButton.setEnableForState(true, true, true, true);
        followButton.setFollowUserId(user.userId);
        followButton.setFollowState(user.follow);
        // A successful follow or unfollow writes the new state back into the bound UserDetail, so
        // later reads of user.follow match the button.
        followButton.setCallback(new DataResultCallback<Integer>() {
            @Override public void onSuccess(Integer value) {
                user.follow = value;
            }

            @Override public void onFailure(String msg, String tips) {
                ToastUtils.ignoreMessage(ChannelKeyParser.rewriteKey(msg, tips));
            }
        });

        // Loads the avatar as a circle, with the default avatar as placeholder while loading.
        final ImageLoader.ImageOptions options = ImageLoadHelper.getDefaultOptions()
            .circle(true)
            .placeholder(R.drawable.cg_default_avatar);
        ImageLoadHelper.loadImage(avatarView, user.avatar, options);
    }

    /**
     * Sizes the grid at 3 columns when there are more than 2 actions and at 2 columns otherwise.
     * The chat-and-home-only list therefore fills one row, and a 7-item owner list takes three
     * rows. A new factory and adapter are made on each call, so a full rebuild from onNotify
     * replaces the old grid contents.
     */
    private void setupOperations() {

        // recyclerview
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), operationItems.size() > 2 ? 3 : 2));

        MultiTypeHolderFactory factory = new MultiTypeHolderFactory<>();

        // Registers OperationViewHolder under view type 0 with a callback that each cell's click
        // forwards to. This callback is the single place where an action is carried out.
        factory.register(
            0,
            OperationViewHolder.LAYOUT_ID,
            OperationViewHolder.class,
            new ServiceResultCallback<OperationItem>() {
                @Override
                public void onSuccess(OperationItem item) {
                    switch (item.type) {
                        case OP_CHAT:
                            // navigate
                            LoginOptions loginOptions = LoginOptions.create("room");
                            // Navigation to the message list waits for the bind-phone check to
                            // succeed, but the dialog is cancelled at once below without waiting.
                            // A cancelled or failed check therefore closes the dialog without
                            // navigating.
                            ServiceLocator.getAccountService().checkBindPhone(loginOptions, new BindPhoneCallback() {
                                @Override public void onSuccess() {
                                    Navigation.jumpToRouteWithParams(
                                        PageType.imMessageListPage,
                                        new BundleBuilder()
                                            .putLong("targetId", targetUserId)
                                            .getBundle()
                                    );
                                    // dialog_exit_self is broadcast only after a successful jump,
                                    // the same as in the home and avatar paths.
                                    EventRegistry.getInstance().sendEvent("dialog_exit_self");
                                }

                                @Override public void onCancel() {
                                }

                                @Override public void onError(String msg, int code, String tips) {
                                }
                            });

                            // dismiss
                            cancel();
                            break;
                        case OP_HOME:
                            // 跳转主页
                            Navigation.jumpToRouteWithParams(PageType.userPage, new BundleBuilder().putLong("userId", targetUserId).getBundle());
                            cancel();
                            EventRegistry.getInstance().sendEvent("dialog_exit_self");
                            break;
                        // The moderation actions leave the dialog open. The grid changes only when
                        // the matching room event comes back through onNotify, not when the call
                        // is made.
                        case OP_MUTE:
                            UserManager.INSTANCE.setUserSpeakStatus(userDetail, false);
                            break;
                        case OP_UNMUTE:
                            UserManager.INSTANCE.setUserSpeakStatus(userDetail, true);
                            break;
                        case OP_MUTE_MIC:
                            UserManager.INSTANCE.setUserMacStatus(userDetail, false);
                            break;
                        case OP_UNMUTE_MIC:
                            UserManager.INSTANCE.setUserMacStatus(userDetail, true);
                            break;
                        case OP_KICK_FROM_POSITION:
                            PositionManager.INSTANCE.tickUser(userDetail);
                            break;
                        case OP_INVITE_TO_POSITION:
                            PositionManager.INSTANCE.inviteUser(userDetail);
                            break;
                        case OP_SET_ADMIN:
                            UserManager.INSTANCE.setUserAdmin(userDetail, true);
                            break;
                        case OP_REMOVE_ADMIN:
                            UserManager.INSTANCE.setUserAdmin(userDetail, false);
                            break;
                        case OP_SET_OWNER:
                            UserManager.INSTANCE.setRoomOwner(userDetail);
                            break;
                    }
                    // Runs after every branch, including chat and home, and records the item's key
                    // and the target id.
                    RoomStatUtil.getBizLogBuilder("man_operate", roomDetail)
                        .putValue("operation", item.key)
                        .putValue("fuid", targetUserId)
                        .commitAsync();
                }

                @Override public void onError(int code, String message) {

                }
            }
        );

        adapter = new ReplyAdapter<>(getContext(), operationItems, factory);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Tapping the avatar behaves like the home action: jump to the user page, cancel, then
     * broadcast dialog_exit_self.
     */
    @Override
    public void onClick(View v) {
        if (closeButton == v || containerView == v) {
            cancel();
        } else if (avatarView == v) {
            Navigation.jumpToRouteWithParams(PageType.userPage, new BundleBuilder().putLong("userId", targetUserId).getBundle());
            cancel();
            EventRegistry.getInstance().sendEvent("dialog_exit_self");
        }
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // Re-reads the current room here instead of using the roomDetail snapshot, so the check
        // reflects the position change that triggered the event. There is no break in the loop, so
        // every position item is refreshed.
        if ("room_user_enter_pos".equals(notification.name)
            || "room_user_exit_pos".equals(notification.name)) {

            if (operationItems == null) {
                return;
            }

            final RoomDetail room = RoomManager.getInstance().getCurrentRoom();
            final boolean hasInPos = room.hasInPosition(userDetail.userId);

            int position = 0;
            for (OperationItem item : operationItems) {
                if (item.type == OP_KICK_FROM_POSITION
                    || item.type == OP_INVITE_TO_POSITION) {
                    item.type = hasInPos ? OP_KICK_FROM_POSITION : OP_INVITE_TO_POSITION;
                    item.label = hasInPos ? "踢出游戏位" : "邀请游戏位";
                    item.key = hasInPos ? KICK_FROM_POSITION_KEY : INVITE_TO_POSITION_KEY;
                    item.iconRes = hasInPos ? R.drawable.cg_room_information_spurn_icon : R.drawable.cg_room_information_invitation_icon;
                    adapter.notifyDataItem(position);
                }
                position++;
            }
        } else if ("room_user_ban_status_change".equals(notification.name)) {
            // The event's user is matched by id against the loaded target. Only speakStatus is
            // copied, so the rest of the held UserDetail stays as fetched.
            final UserDetail userDetail = (UserDetail) BundleUtils.getParcelable(notification.data, "userDetail");
            if (userDetail != null && operationItems != null && userDetail.userId == UserInfoDialog.this.userDetail.userId) {
                UserInfoDialog.this.userDetail.speakStatus = userDetail.speakStatus;

                final boolean canSendMsg = UserInfoDialog.this.userDetail.canSendMsg();

                int position = 0;
                // Stops after the first chat-ban item. buildOperations adds only one when the list
                // has more than chat and home.
                for (OperationItem item : operationItems) {
                    if (item.type != OP_MUTE && item.type != OP_UNMUTE) {
                        position++;
                        continue;
                    }
                    item.type = canSendMsg ? OP_MUTE : OP_UNMUTE;
                    item.label = canSendMsg ? "禁言" : "取消禁言";
                    item.key = canSendMsg ? MUTE_KEY : UNMUTE_KEY;
                    item.iconRes = canSendMsg ? R.drawable.cg_room_information_shut_icon : R.drawable.cg_room_information_unshut_icon;
                    adapter.notifyDataItem(position);
                    break;
                }
            }
        } else if ("room_user_mac_ban_status_change".equals(notification.name)) {
            // Same matching as the chat-ban case, but only mikeStatus is copied, and the loop
            // refreshes every mic item because it does not break. If the target holds no position,
            // no mic item exists and nothing changes.
            final UserDetail userDetail = (UserDetail) BundleUtils.getParcelable(notification.data, "userDetail");
            if (userDetail != null && operationItems != null && userDetail.userId == UserInfoDialog.this.userDetail.userId) {
                UserInfoDialog.this.userDetail.mikeStatus = userDetail.mikeStatus;

                final boolean canSpeak = UserInfoDialog.this.userDetail.canSpeak();

                int position = 0;
                for (OperationItem item : operationItems) {
                    if (item.type == OP_UNMUTE_MIC || item.type == OP_MUTE_MIC) {
                        item.type = canSpeak ? OP_MUTE_MIC : OP_UNMUTE_MIC;
                        item.label = canSpeak ? "禁麦" : "取消禁麦";
                        item.key = canSpeak ? MUTE_MIC_KEY : UNMUTE_MIC_KEY;
                        item.iconRes = canSpeak ? R.drawable.cg_room_information_unmic_icon : R.drawable.cg_room_information_mic_icon;
                        adapter.notifyDataItem(position);
                    }
                    position++;
                }
            }
        } else if ("room_user_role_change".equals(notification.name)) {
            // The event carries both the changed user and a separate userRole value. Only the
            // user's role is copied into the held details, while newRole picks how the grid is
            // updated.
            final UserDetail u = (UserDetail) BundleUtils.getParcelable(notification.data, "userDetail");
            final int newRole = BundleUtils.getInt(notification.data, "userRole");
            if (u == null || operationItems == null || u.userId != userDetail.userId) {
                return;
            }

            userDetail.userRole = u.userRole;
            // For this role value the whole action list is rebuilt and a new adapter is installed,
            // because the set of allowed items may change. Any other value only toggles the admin
            // item.
            if (newRole == 3) {
                operationItems = buildOperations(roomDetail, roomDetail.currentUserInfo, userDetail, roomDetail.isOfficialRoom());
                setupOperations();
            } else {
                // The admin item is looked for whether it currently holds OP_SET_ADMIN or
                // OP_REMOVE_ADMIN, and is switched to match the new role.
                final boolean showSetAdmin = newRole == 1;
                int position = 0;
                for (OperationItem item : operationItems) {
                    if (item.type == OP_REMOVE_ADMIN || item.type == OP_SET_ADMIN) {
                        item.type = showSetAdmin ? OP_SET_ADMIN : OP_REMOVE_ADMIN;
                        item.label = showSetAdmin ? "设为管理员" : "剥夺管理员";
                        item.iconRes = showSetAdmin ? R.drawable.cg_room_information_admin_icon : R.drawable.cg_room_information_unadmin_icon;
                        item.key = showSetAdmin ? SET_ADMIN_KEY : REMOVE_ADMIN_KEY;
                        adapter.notifyDataItem(position);
                        break;
                    }
                    position++;
                }
            }

        }
    }

    /**
     * Grid cell for one action. It shows the item's label and icon and sends taps to the listener
     * that the holder factory supplies.
     */
    public static class OperationViewHolder extends BaseViewHolder {

        public static final int LAYOUT_ID = R.layout.vh_room_user_operation;

        private TextView labelView;

        private ImageView iconView;

        public OperationViewHolder(View itemView) {
            super(itemView);

            labelView = (TextView) itemView.findViewById(R.id.tv_operation);
            iconView = (ImageView) itemView.findViewById(R.id.iv_operation);
        }

        @Override
        public void setData(Object data) {
            bind((OperationItem) data);
        }

        public void bind(final OperationItem item) {
            // Lets the base holder store the item before the click listener and views are bound.
            super.setData(item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Clicks are forwarded only when the registered listener is a ServiceResultCallback,
                    // which is what setupOperations registers. Any other listener type is ignored.
                    if (getListener() instanceof ServiceResultCallback) {
                        //noinspection unchecked
                        ((ServiceResultCallback) getListener()).onSuccess(item);
                    }
                }
            });

            labelView.setText(item.label);
            iconView.setImageResource(item.iconRes);
        }
    }

    /**
     * One cell of the action grid. Its fields are mutable so that onNotify can switch an item
     * between its paired actions in place and refresh only its position.
     */
    private static class OperationItem {

        public int type;

        private String key;

        private String label;

        private int iconRes;

        /**
         * The parameters take the label before the key, while the fields are declared key first.
         * Callers must pass them in the parameter order.
         */
        public OperationItem(int type, String label, String key, int iconRes) {
            this.type = type;
            this.key = key;
            this.label = label;
            this.iconRes = iconRes;
        }

        /**
         * The chat and home items lead every list that buildOperations returns, in that order.
         */
        public static OperationItem createChatItem() {
            return new OperationItem(
                OP_CHAT,
                "聊天",
                CHAT_KEY,
                R.drawable.cg_room_information_chat_icon
            );
        }

        public static OperationItem createHomeItem() {
            return new OperationItem(
                OP_HOME,
                "主页",
                HOME_KEY,
                R.drawable.cg_room_information_home_icon
            );
        }

        public static OperationItem createOwnerItem() {
            return new OperationItem(
                OP_SET_OWNER,
                "设为房主",
                SET_OWNER_KEY,
                R.drawable.cg_room_information_owner_icon
            );
        }

    }

}
