/*
 * Keeps the app's room state in one process-wide object: the room on screen and at most one
 * hung-up room that the user still holds in the background, each RoomDetail.EMPTY when absent.
 * Server pushes, framework account and line-me notifications, and app foreground or background
 * changes all come in here, update those two fields, and then fan out through four listener lists
 * and EventRegistry events. Join, quick-join, leave, hang-up, create and share flows chain confirm
 * dialogs, HttpClient requests and RoomVoiceManager channel calls, and those calls either move
 * rooms between the two fields or clear them. Creating the singleton subscribes it to every push
 * and notification it handles, so getInstance must have run before those messages can reach it.
 */
package com.renlaro.app.room;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.businessbase.modelapi.room.RoomEventListener;
import com.renlaro.app.businessbase.modelapi.share.entity.GameInvitationMsg;
import com.renlaro.app.businessbase.modelapi.share.entity.ShareInfos;
import com.renlaro.app.businessbase.ui.dialog.LottieLoadingDialog;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppForegroundMonitor;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.MicStateListener;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.RoomLiveListener;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.RoomInfoListener;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.ValueListener;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.model.RoomJoiner;
import com.renlaro.app.room.pojo.GamePosition;
import com.renlaro.app.room.pojo.RoomBuild;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.pojo.RoomLiveInfo;
import com.renlaro.app.room.pojo.msg.EmptyResponse;
import com.renlaro.app.room.pojo.msg.RoomUserMsgData;
import com.renlaro.app.room.pojo.msg.RoomLiveMsgData;
import com.renlaro.app.room.pojo.msg.RoomConfigMsgData;
import com.renlaro.app.room.pojo.msg.GameEntryMsgData;
import com.renlaro.app.room.stat.RoomStatUtil;
import com.renlaro.app.room.view.LoginDialog;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.PushCommandHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A single instance is created lazily through SingletonHolder. PositionManager, UserManager and
 * RoomVoiceManager register their push commands against this object, and onPushCommand gives each
 * of them the first chance to consume a command before its own handlers run.
 */
public class RoomManager implements NotificationObserver, AppForegroundMonitor.AppStateListener, PushCommandHandler {

    /**
     * Values for the mode argument of leaveRoomWithConfirm. MODE_2 selects the leave-room prompts,
     * MODE_1 selects the application prompts, and any other value, MODE_3 included, selects the
     * take-a-position prompts.
     */
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;

    /**
     * Code throughout this class calls methods on this field without a null check, so "no room" is
     * written back as RoomDetail.EMPTY and detected by getRoomId() > 0, never by null.
     */
    private RoomDetail currentRoom = RoomDetail.EMPTY;
    /**
     * Filled by handleRoomSwitch, hangUpRoom(RoomDetail) and resumeRoom. It is reset to EMPTY by a
     * disband push, by a leave, by clearHangUpRoom, or by a join failure whose key number is
     * 4003001.
     */
    private RoomDetail hangUpRoom = RoomDetail.EMPTY;

    /**
     * Stays true until setCurrentRoom runs or a resume request succeeds. While it is true, every
     * foreground event sends resumeRoom again, and the resume success callback checks it a second
     * time, so a late answer cannot overwrite state after setCurrentRoom has run.
     */
    private boolean resumePending = true;
    /**
     * Cleared on the first foreground event, which forces a voice-channel exit instead of
     * reopening the mic.
     */
    private boolean firstAppLaunch = true;
    /**
     * Mic state recorded when the app goes to the background and read back on the next non-first
     * foreground event.
     */
    private boolean micOpenOnBackground = false;

    /**
     * The notify methods iterate this and the next two plain ArrayLists with for-each. A listener
     * must therefore not add or remove listeners from inside its callback, because the iterator
     * would then throw ConcurrentModificationException.
     */
    private List<MicStateListener> micListeners = new ArrayList<>();
    private List<RoomInfoListener> roomInfoListeners = new ArrayList<>();
    private List<RoomLiveListener> liveListeners = new ArrayList<>();
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so an observer may add or remove observers
     * while one of the notify loops below is still running.
     */
    private List<RoomEventListener> roomObservers = new CopyOnWriteArrayList<>();
    private String password = "";

    /**
     * Runs only once, through SingletonHolder. It subscribes to foreground changes, push commands
     * and navigator notifications, so the instance starts receiving callbacks as soon as it
     * exists.
     */
    private RoomManager() {
        AppForegroundMonitor.getInstance().addListener(this);
        registerPushMessages();
        registerNotifications();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }


    /**
     * The contains check uses equals, so registering the same observer twice still delivers one
     * call per event. Observers are called in the order they were added.
     */
    public void addRoomObserver(RoomEventListener listener) {
        if (!roomObservers.contains(listener)) {
            roomObservers.add(listener);
        }
    }

    /**
     * Removing an observer that was never added has no effect.
     */
    public void removeRoomObserver(RoomEventListener listener) {
        roomObservers.remove(listener);
    }

    /**
     * Called after a user enter or exit push changes the onlooker count, and after a room settings
     * push has been applied.
     */
    public void notifyRoomUpdated(RoomInfo roomInfo) {
        for (RoomEventListener listener : roomObservers) {
            listener.onRoomInfoUpdated(roomInfo);
        }
    }

    /**
     * Forwards to every room observer in registration order. The arguments are passed through
     * without any check against the current room.
     */
    public void notifyPositionApplied(RoomInfo roomInfo, UserDetail userInfo) {
        for (RoomEventListener item : roomObservers) {
            item.onPositionApplied(roomInfo, userInfo);
        }
    }

    /**
     * The reason is a user-facing text. This class passes a different text for a voluntary leave,
     * a seat kick, a disband and a game change.
     */
    public void notifyUserExited(long roomId, UserDetail userDetail, String reason) {
        for (RoomEventListener item : roomObservers) {
            item.onUserExited(roomId, userDetail, reason);
        }
    }

    /**
     * Same fan-out to room observers as the methods above. Nothing in this class changes admin
     * state before calling it.
     */
    public void notifySelfAdminChanged(RoomInfo roomInfo) {
        for (RoomEventListener item : roomObservers) {
            item.onSelfAdminChanged(roomInfo);
        }
    }

    // 房间信息
    public void addRoomInfoListener(RoomInfoListener listener) {
        // Uses the same duplicate check as addRoomObserver, but on a plain list (see the note on
        // micListeners).
        if (!roomInfoListeners.contains(listener)) {
            roomInfoListeners.add(listener);
        }
    }

    public void removeRoomInfoListener(RoomInfoListener listener) {
        roomInfoListeners.remove(listener);
    }

    // 麦位
    public void addMicListener(MicStateListener listener) {
        // Duplicate listeners are ignored here as well.
        if (!micListeners.contains(listener)) {
            micListeners.add(listener);
        }
    }

    public void removeMicListener(MicStateListener listener) {
        micListeners.remove(listener);
    }

    // 直播信息
    public void addLiveListener(RoomLiveListener listener) {
        // Duplicate live listeners are ignored.
        if (!liveListeners.contains(listener)) {
            liveListeners.add(listener);
        }
    }

    public void removeLiveListener(RoomLiveListener listener) {
        liveListeners.remove(listener);
    }


    /**
     * Called only from handleUserEnterRoom, after the onlooker count and the group chat have been
     * updated. The listener takes the user first and the room second, the reverse of this method's
     * parameter order.
     */
    private void notifyUserEnteredRoom(RoomInfo roomInfo, UserDetail userInfo) {
        for (RoomEventListener listener : roomObservers) {
            listener.onUserEnteredRoom(userInfo, roomInfo);
        }
    }

    /**
     * handleRoomSettingsChanged calls this with the room's position switch after the auto-position
     * flag has been applied.
     */
    public void notifyMicStateChanged(boolean open) {
        for (MicStateListener listener : micListeners) {
            listener.onEnabledChanged(open);
        }
    }

    /**
     * Tells every mic listener to reset its state. No state on this object changes.
     */
    public void notifyMicReset() {
        for (MicStateListener listener : micListeners) {
            listener.onReset();
        }
    }

    /**
     * Mic listeners receive only roomInfo.applyQueueSize, while room observers receive the whole
     * RoomInfo, so roomInfo must not be null.
     */
    public void notifyApplyQueueChanged(RoomInfo roomInfo) {
        for (MicStateListener listener : micListeners) {
            listener.onQueueSizeChanged(roomInfo.applyQueueSize);
        }

        for (RoomEventListener listener : roomObservers) {
            listener.onApplyQueueChanged(roomInfo);
        }
    }

    /**
     * currentLiveUserId is the live user read before liveInfo was replaced, so listeners can
     * compare the previous streamer with the new liveInfo.
     */
    public void notifyLiveStarted(RoomInfo roomInfo, RoomLiveInfo liveInfo, long currentLiveUserId) {
        for (RoomLiveListener listener : liveListeners) {
            listener.onLiveStarted(roomInfo, liveInfo, currentLiveUserId);
        }
    }

    /**
     * Called from the live-end push and from a game change. In both cases the live user id is read
     * before or without any reset of that value.
     */
    public void notifyLiveEnded(RoomInfo roomInfo, long currentLiveUserId) {
        for (RoomLiveListener listener : liveListeners) {
            listener.onLiveEnded(roomInfo, currentLiveUserId);
        }
    }

    /**
     * Same argument contract as notifyLiveStarted: the id passed is the streamer from before the
     * push replaced liveInfo.
     */
    public void notifyLiveChanged(RoomInfo roomInfo, RoomLiveInfo liveInfo, long currentLiveUserId) {
        for (RoomLiveListener listener : liveListeners) {
            listener.onLiveChanged(roomInfo, liveInfo, currentLiveUserId);
        }
    }

    /**
     * Only three notification names have a branch here. Any other name that reaches this method,
     * including the cloud-game ones registered in registerNotifications, passes through without
     * effect.
     */
    @Override
    public void onNotify(FrameworkNotification notification) {
        if ("notify_account_state_changed_logout".equals(notification.name)) {
            // After a logout the room is re-joined, so the server's answer is published through
            // room_refresh_self without leaving the room.
            if (isInRoom()) {
                refreshRoom(getCurrentRoomId());
            }
        } else if ("notify_account_state_changed_login".equals(notification.name)) {
            if (isInRoom()) {
                // The new account id is written into the current room first, so code that reads
                // the room's current user during the refresh sees the logged-in user. The
                // guestLogin request has a null callback, and refreshRoom is sent without waiting
                // for it.
                getCurrentRoom().setCurrentUserId(ServiceLocator.getAccountService().getUserId());
                // set room guestLogin
                HttpClient.create().host(ChannelHost.CORE)
                        .api("/client/1/room.guestLogin")
                        .put("roomId", getCurrentRoomId())
                        .execute((DataResultCallback) null);
                refreshRoom(getCurrentRoomId());
            }
        } else if (("notification_lineme_exited".equals(notification.name))) {
            // Once the line-me session has ended, the voice channel is entered again.
            // enterVoiceChannelIfNeeded itself skips while a line-me chat is still active.
            if (getCurrentRoomId() != -1) {
                enterVoiceChannelIfNeeded(getCurrentRoom());
            }
        }
    }

    /**
     * Re-joins through requestJoinRoom with resume true, which is sent as invited=1, and publishes
     * the outcome as a room_refresh_self event with a boolean result. It does not store the
     * returned detail itself. Because the callback is non-null, a failure with key number 4003001
     * also clears the matching current or hung-up room.
     */
    public void refreshRoom(long roomId) {
        requestJoinRoom(roomId, true, "", new DataResultCallback<RoomDetail>() {
            @Override
            public void onSuccess(RoomDetail data) {
                EventRegistry.getInstance().sendEvent("room_refresh_self", new BundleBuilder()
                        .putLong("roomId", roomId)
                        .putParcelable("roomDetail", data)
                        .putBoolean("result", true)
                        .getBundle());
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                EventRegistry.getInstance().sendEvent("room_refresh_self", new BundleBuilder()
                        .putLong("roomId", roomId)
                        .putString("errorCode", errorCode)
                        .putString("errorMsg", msg)
                        .putBoolean("result", false)
                        .getBundle());
            }
        });
    }

    /**
     * Every push is dropped while neither a current nor a hung-up room exists. Delegates are tried
     * in a fixed order, PositionManager, then UserManager, then RoomVoiceManager, and the first
     * that reports true ends the dispatch. Only then are this class's own commands matched by
     * name.
     */
    @Override
    public void onPushCommand(String command, Object data) {
        if (!hasAnyRoom()) {
            return;
        }

        if (PositionManager.INSTANCE.handlePushMsg(command, data)) {
            return;
        }

        if (UserManager.INSTANCE.handlePushMsg(command, data)) {
            return;
        }

        if (RoomVoiceManager.INSTANCE.handlePushMsg(command, data)) {
            return;
        }

        if ("cmd_custom_cg_user_enter_room".equals(command)) {
            // Room enter and exit payloads are cast to String before parsing, so these commands
            // must deliver text. The game commands further down accept any object through
            // String.valueOf.
            RoomUserMsgData resp = JSON.parseObject((String) data, RoomUserMsgData.class);
            handleUserEnterRoom(resp.user, resp.room);
        } else if ("cmd_custom_cg_user_exit_room".equals(command)) {
            RoomUserMsgData resp = JSON.parseObject((String) data, RoomUserMsgData.class);
            handleUserExitRoom(resp.user, resp.room);
        } else if ("cmd_custom_cg_room_config_change".equals(command)) {
            RoomConfigMsgData resp = JSON.parseObject((String) data, RoomConfigMsgData.class);
            handleRoomSettingsChanged(resp.roomInfo, resp.gameInfo);
        } else if ("cmd_custom_cg_live_start".equals(command)) {
            RoomLiveMsgData resp = JSON.parseObject((String) data, RoomLiveMsgData.class);
            // An invalid payload, or one for a room other than the current room, is ignored. A
            // live start for the hung-up room therefore changes nothing.
            if (resp == null || !resp.isValid()) {
                return;
            }
            RoomDetail currRoom = getCurrentRoom();

            if (currRoom.getRoomId() != resp.roomInfo.id) {
                return;
            }

            // 有人开启直播
            long currentLiveUserId = currRoom.getCurrentLiveUserId();

            // set room live
            currRoom.liveInfo = resp.liveInfo;
            currRoom.setOnLookNum(resp.roomInfo.onLookNumber);

            notifyLiveStarted(resp.roomInfo, resp.liveInfo, currentLiveUserId);
        } else if ("cmd_custom_cg_user_enter_game".equals(command)) {
            // Marks the user as gaming in the room and, when that user occupies a seat, flags the
            // seat as playing and sends room_position_change with the seat number.
            GameEntryMsgData resp = JSON.parseObject(String.valueOf(data), GameEntryMsgData.class);
            if (resp == null || !resp.isValid()) {
                return;
            }
            RoomDetail currRoom = getCurrentRoom();
            //判断通信数据的房间号与当前的房间号是否相等
            if (currRoom.getRoomId() != resp.roomInfo.id) {
                return;
            }
            LogFacade.infoObject("有用户进入游戏，userid：%d, 房间号: %s", resp.userInfo.userId, currRoom.getRoomId());
            currRoom.addGamingUser(resp.userInfo);
            GamePosition position = currRoom.findPositionByUserId(resp.userInfo.userId);
            if (position != null) {
                position.setPlaying(true);
                EventRegistry.getInstance().sendEvent("room_position_change", new BundleBuilder().putInt("position", position.gamePosition).getBundle());
            }
        } else if ("cmd_custom_cg_user_exit_game".equals(command)) {
            // Mirror of the enter-game branch. It removes the gaming user and clears the playing
            // flag on that user's seat, if the user has one.
            GameEntryMsgData resp = JSON.parseObject(String.valueOf(data), GameEntryMsgData.class);
            if (resp == null || !resp.isValid()) {
                return;
            }
            RoomDetail currRoom = getCurrentRoom();
            //判断通信数据的房间号与当前的房间号是否相等
            if (currRoom.getRoomId() != resp.roomInfo.id) {
                return;
            }
            LogFacade.infoObject("有用户离开游戏，userid：%d, 房间号: %s", resp.userInfo.userId, currRoom.getRoomId());
            currRoom.removeGamingUser(resp.userInfo);
            GamePosition position = currRoom.findPositionByUserId(resp.userInfo.userId);
            if (position != null) {
                position.setPlaying(false);
                EventRegistry.getInstance().sendEvent("room_position_change", new BundleBuilder().putInt("position", position.gamePosition).getBundle());
            }
        } else if ("cmd_custom_cg_live_end".equals(command)) {
            RoomLiveMsgData resp = JSON.parseObject((String) data, RoomLiveMsgData.class);
            // Only roomInfo is checked here, not isValid, because this branch never reads
            // resp.liveInfo. It installs a fresh RoomLiveInfo instead.
            if (resp == null || resp.roomInfo == null) {
                return;
            }
            RoomDetail currRoom = getCurrentRoom();

            if (currRoom.getRoomId() != resp.roomInfo.id) {
                return;
            }

            long currentLiveUserId = currRoom.getCurrentLiveUserId();

            // set room live
            currRoom.liveInfo = new RoomLiveInfo();
            currRoom.setOnLookNum(resp.roomInfo.onLookNumber);

            notifyLiveEnded(resp.roomInfo, currentLiveUserId);
        } else if ("cmd_custom_cg_live_change".equals(command)) {
            // Same steps as live start, except that listeners are told through onLiveChanged.
            RoomLiveMsgData resp = JSON.parseObject((String) data, RoomLiveMsgData.class);
            if (resp == null || !resp.isValid()) {
                return;
            }

            RoomDetail currRoom = getCurrentRoom();

            if (currRoom.getRoomId() != resp.roomInfo.id) {
                return;
            }

            // 有人开启直播
            long currentLiveUserId = currRoom.getCurrentLiveUserId();

            // set room live
            currRoom.liveInfo = resp.liveInfo;
            currRoom.setOnLookNum(resp.roomInfo.onLookNumber);

            notifyLiveChanged(resp.roomInfo, resp.liveInfo, currentLiveUserId);
        }
    }

    /**
     * Room id 0 and any room other than the current one are ignored. The steps then run in order:
     * store the onlooker count, tell info listeners, tell room observers, let GroupChatManager
     * react, and finally report the entering user.
     */
    private void handleUserEnterRoom(UserDetail userInfo, RoomInfo roomInfo) {
        if (roomInfo.id == 0 || roomInfo.id != getCurrentRoomId()) {
            return;
        }

        currentRoom.setOnLookNum(roomInfo.onLookNumber);
        for (RoomInfoListener listener : roomInfoListeners) {
            listener.onOnlookerCountChanged(currentRoom.getRoomLookNum());
        }

        notifyRoomUpdated(currentRoom.roomInfo);

        GroupChatManager.INSTANCE.handleUserEnterRoom(userInfo);

        notifyUserEnteredRoom(roomInfo, userInfo);
    }

    /**
     * One exit push can concern either room. handleUserLeftRoom acts only when the id matches the
     * current room, handleRoomDisbanded only when it matches the hung-up room, and each returns
     * early otherwise.
     */
    private void handleUserExitRoom(UserDetail userInfo, RoomInfo roomInfo) {
        handleUserLeftRoom(userInfo, roomInfo);

        handleRoomDisbanded(userInfo, roomInfo);
    }

    private void handleUserLeftRoom(UserDetail userInfo, RoomInfo roomInfo) {
        RoomDetail currRoom = getCurrentRoom();
        // currRoom and currentRoom refer to the same object here, so updates through either name
        // land on the current room.
        if (roomInfo.id == 0 || roomInfo.id != getCurrentRoomId()) {
            return;
        }

        currentRoom.setOnLookNum(roomInfo.onLookNumber);
        for (RoomInfoListener listener : roomInfoListeners) {
            listener.onOnlookerCountChanged(currRoom.getRoomLookNum());
        }

        notifyRoomUpdated(currRoom.roomInfo);

        // Only the first seat held by the departing user is cleared. For example, if user 42 sits
        // on seat 3, that seat loses its user, gets userId 0 and mikeStatus 1, and
        // room_user_exit_pos is sent with position 3 and the cleared seat.
        GamePosition position = null;
        boolean exitPosition = false;
        for (GamePosition tmp : currRoom.gamePositionInfo) {
            if (tmp.userInfo != null && tmp.userInfo.userId == userInfo.userId) {
                tmp.userInfo = null;
                tmp.userId = 0;
                tmp.mikeStatus = 1;
                exitPosition = true;
                position = tmp;
                break;
            }
        }

        if (exitPosition) {
            EventRegistry.getInstance().sendEvent("room_user_exit_pos",
                    new BundleBuilder()
                            .putInt("position", position.gamePosition)
                            .putParcelable("gamePosition", position)
                            .putParcelable("userDetail", userInfo)
                            .getBundle());
        }

        // The remaining steps concern only the owner leaving. Any other departing user ends here.
        if (userInfo.userId != currRoom.getOwnerId()) {
            return;
        }

        // A non-zero ownerId in the message means ownership passed to someone else, so the room
        // stays open. The new owner from the message is stored here.
        if (roomInfo.ownerId != 0) {
            // 更新房主
            currRoom.roomInfo.ownerId = roomInfo.ownerId;
            currRoom.roomInfo.ownerInfo = roomInfo.ownerInfo;
            return;
        }

        // Official rooms stay open when the owner leaves. The method also stops here when the
        // departing owner is the current user.
        if (currRoom.isOfficialRoom() || currRoom.getOwnerId() == currRoom.getCurrentUserId()) {
            return;
        }

        String msg = "房主" + (TextUtils.isEmpty(userInfo.name) ? "" : userInfo.name) + "解散了房间";
        ToastUtils.showAppShortToast(msg);
        // logout=true takes the logoutFromRoom path: it leaves the voice channel and calls
        // room.userLogout with no confirmation dialog. That path does not reset currentRoom, and
        // the room_exit_self event that follows carries this same detail.
        exitRoom(roomInfo.id, null, true);

        EventRegistry.getInstance().sendEvent("room_exit_self", new BundleBuilder()
                .putParcelable("roomDetail", currRoom)
                .getBundle());

        // Stops when the departing owner is the logged-in account. Otherwise room observers are
        // told the room is closed, but only while a cloud game is running.
        if (userInfo.userId == ServiceLocator.getAccountService().getUserId()) {
            return;
        }

        if (ServiceLocator.getCloudGameService().isRunning()) {
            notifyUserExited(roomInfo.id, currRoom.currentUserInfo, msg);
        }
    }

    /**
     * Handles the same exit push for the hung-up room. It acts only when the departing user is
     * that room's owner and the message carries ownerId 0, meaning ownership was not handed on.
     */
    private void handleRoomDisbanded(UserDetail userInfo, RoomInfo roomInfo) {
        RoomDetail hRoom = getHangUpRoom();

        if (roomInfo.id == 0 || roomInfo.id != hRoom.getRoomId()) {
            return;
        }

        // 是否是房主
        if (userInfo.userId != hRoom.getOwnerId() || roomInfo.ownerId != 0) {
            return;
        }

        String msg = "房主" + (TextUtils.isEmpty(userInfo.name) ? "" : userInfo.name) + "解散了房间";
        notifyUserExited(roomInfo.id, hRoom.currentUserInfo, msg);

        ToastUtils.showAppShortToast(msg);

        // RoomStatUtil is given the hung-up room before the field is reset, since the reset drops
        // the only reference this class holds.
        RoomStatUtil.INSTANCE.tryCloseWindow(hRoom);

        // 如果通信消息是房间解散，那么清掉挂起房间
        hangUpRoom = RoomDetail.EMPTY;
    }

    /**
     * A settings push for any room other than the current room is ignored. Every change flag is
     * computed before any setter runs, so each comparison uses the old local values.
     */
    private void handleRoomSettingsChanged(RoomInfo roomInfo, Game gameInfo) {
        RoomDetail currRoom = currentRoom;
        if (currRoom.getRoomId() != roomInfo.id) {
            return;
        }

        boolean isRoomNameChanged = !TextUtils.equals(currRoom.getRoomName(), roomInfo.name);
        // A zero gameId in the message never counts as a game change. For example, a message
        // gameId of 0 against a current 12 gives false, while 15 against 12 gives true.
        boolean isGameChanged = gameInfo.gameId != 0 && currRoom.gameInfo.gameId != gameInfo.gameId;
        boolean isWelcomeChanged = !TextUtils.equals(currRoom.getWelcomeTip(), roomInfo.welcomeMessage);
        boolean isPasswordChanged = !TextUtils.equals(currRoom.getPassword(), roomInfo.password);
        boolean isPositionNumberChanged = roomInfo.gamePositionNumber != currRoom.getPositionNum();
        boolean isLiveTypeChanged = roomInfo.liveType != currRoom.roomInfo.liveType;

        // A live-type change short-circuits the rest: the room is refreshed from the server, and
        // only the voice channel is adjusted here. Name, welcome, seat count, game and password
        // from this message are not applied locally on this path.
        if (isLiveTypeChanged) {
            refreshRoom(currentRoom.getRoomId());

            // The branch is chosen by currRoom.isVideoLiveRoom() on the local detail, which this
            // method has not changed. The channel call runs only when the user holds no seat.
            if (currRoom.isVideoLiveRoom()) {
                // video live type
                if (!currRoom.hasInPosition()) {
                    RoomVoiceManager.INSTANCE.enterVoiceChannel(currRoom.getRoomId(), currRoom.getCurrentUserId(), new VoidResultCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(int code, String errMsg) {
                            ToastUtils.showAppShortToast(errMsg);
                        }
                    });
                }
                ToastUtils.showAppShortToast("房主将房间切换为了语音房间");
            } else {
                // mic type
                if (!currRoom.hasInPosition()) {
                    RoomVoiceManager.INSTANCE.exitVoiceChannel(currRoom.getRoomId(), new VoidResultCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(int code, String errMsg) {
                            ToastUtils.showAppShortToast(errMsg);
                        }
                    });
                }
                ToastUtils.showAppShortToast("房主将房间切换为了直播房间");
            }
            return;
        }

        currRoom.setOnLookNum(roomInfo.onLookNumber);
        // Official rooms keep their auto-position setting. For other rooms, only autoGamePosition
        // == 1 turns it on and any other value turns it off, and mic listeners then receive the
        // resulting switch.
        if (!currRoom.isOfficialRoom()) {
            currRoom.setAutoPosition(roomInfo.autoGamePosition == 1);
            notifyMicStateChanged(currRoom.getPositionSwitch());
        }

        if (isWelcomeChanged) {
            currRoom.setWelcomeTip(roomInfo.welcomeMessage);
            for (RoomInfoListener listener : roomInfoListeners) {
                listener.onWelcomeTipChanged(currentRoom.getWelcomeTip());
            }
        }

        if (isPositionNumberChanged) {
            int newPositionNumber = roomInfo.gamePositionNumber;
            // Growing the seat count only stores the new number and signals the list change. For
            // example, going from 5 to 8 adds no seat objects here.
            if (newPositionNumber > currRoom.getPositionNum()) {
                currRoom.setPositionNum(newPositionNumber);

                EventRegistry.getInstance().sendEvent("room_position_list_change");
            } else {
                // Shrinking from 8 to 5 collects the users on seats 6, 7 and 8 before removing
                // those seats. Removing first would discard the only references to those users.
                currRoom.setPositionNum(newPositionNumber);
                List<UserDetail> kickUsers = new ArrayList<>();
                for (GamePosition position : currRoom.gamePositionInfo) {
                    if (position.gamePosition > newPositionNumber && position.userInfo != null) {
                        kickUsers.add(position.userInfo);
                    }
                }

                Iterator<GamePosition> iterPos = currRoom.gamePositionInfo.iterator();
                while (iterPos.hasNext()) {
                    GamePosition position = iterPos.next();
                    if (position.gamePosition > newPositionNumber) {
                        iterPos.remove();
                    }
                }

                // Only the current user's own kick changes local audio. It leaves the voice
                // channel in official or video rooms and otherwise just releases the mic seat,
                // then notifies observers and shows the kick toast.
                for (UserDetail kickUser : kickUsers) {
                    if (kickUser != null && kickUser.userId == currRoom.getCurrentUserId()) {
                        if (currRoom.isOfficialRoom() || currRoom.isVideoLiveRoom()) {
                            RoomVoiceManager.INSTANCE.exitVoiceChannel(currRoom.getRoomId(), new VoidResultCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(int code, String errMsg) {
                                    ToastUtils.showAppShortToast(errMsg);
                                }
                            });
                        } else {
                            RoomVoiceManager.INSTANCE.releaseMacSeat();
                        }

                        notifyUserExited(currRoom.getRoomId(), kickUser, "你已被踢出游戏位");
                        ToastUtils.showAppShortToast("由于房主修改了游戏位数量，你已经被提出游戏位");
                    }
                }

                EventRegistry.getInstance().sendEvent("room_position_list_change");
            }
        }

        if (isRoomNameChanged) {
            currRoom.setRoomName(roomInfo.name);
            for (RoomInfoListener listener : roomInfoListeners) {
                listener.onRoomNameChanged(currRoom.getRoomName());
            }
        }
        // A game change tells observers that the current user has left because of the game change,
        // and reports the live as ended with the current live user id.
        if (isGameChanged) {
            ToastUtils.showAppShortToast("房主切换了关联游戏");
            currRoom.setGameInfo(gameInfo);
            notifyUserExited(currRoom.getRoomId(), currRoom.currentUserInfo, "房主已更换游戏");
            notifyLiveEnded(currRoom.roomInfo, currRoom.getCurrentLiveUserId());
        }

        if (isPasswordChanged) {
            currRoom.setPassword(roomInfo.password);
        }

        // Sent once at the end of every non-live-type path, even when no field changed.
        notifyRoomUpdated(currRoom.roomInfo);
    }

    @Override
    public void onAppIntoForeground() {
        // Resuming runs before the mic handling and repeats on each foreground event until
        // resumePending is cleared.
        if (resumePending) {
            resumeRoom();
        }
        // The first foreground of the process forces a voice-channel exit and never reopens the
        // mic. Later foregrounds reopen the mic only when it was open at the last background
        // event.
        if (firstAppLaunch) {
            LogFacade.infoObject("RoomVoiceManager### app首次打开，强行退出声网");
            firstAppLaunch = false;
            RoomVoiceManager.INSTANCE.exitVoiceChannelForce();
        } else {
            LogFacade.infoObject("RoomVoiceManager### app非首次打开，尝试开麦：" + micOpenOnBackground);
            if (micOpenOnBackground) {
                RoomVoiceManager.INSTANCE.openMic(true);
            }
        }
    }

    @Override
    public void onAppIntoBackground() {
        // Recorded before closing, so the next foreground event knows whether to reopen the mic.
        micOpenOnBackground = RoomVoiceManager.INSTANCE.isMicOpen();
        LogFacade.infoObject("RoomVoiceManager### app退到后台，尝试关麦：" + micOpenOnBackground);
        if (micOpenOnBackground) {
            RoomVoiceManager.INSTANCE.closeMic(true);
        }
    }

    /**
     * The holder class is initialised on the first call, and Java class initialisation guarantees
     * that exactly one instance is built, even under concurrent calls.
     */
    public static RoomManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final RoomManager instance = new RoomManager();
    }

    /**
     * Delegate managers register their own commands with this object as the handler. That is why
     * every push arrives in onPushCommand and must pass through the delegate chain there.
     */
    private void registerPushMessages() {
        MessageCenter.getInstance().register("cmd_custom_cg_user_enter_room", this);
        MessageCenter.getInstance().register("cmd_custom_cg_user_exit_room", this);
        MessageCenter.getInstance().register("cmd_custom_cg_room_config_change", this);
        PositionManager.INSTANCE.registerPushMsg(this);
        MessageCenter.getInstance().register("cmd_custom_cg_live_start", this);
        MessageCenter.getInstance().register("cmd_custom_cg_live_end", this);
        MessageCenter.getInstance().register("cmd_custom_cg_live_change", this);
        MessageCenter.getInstance().register("cmd_custom_cg_user_enter_game", this);
        MessageCenter.getInstance().register("cmd_custom_cg_user_exit_game", this);
        UserManager.INSTANCE.registerPushMsg(this);
        RoomVoiceManager.INSTANCE.registerPushMsg(this);
    }

    private void registerNotifications() {
        Framework.getInstance()
                .getNavigator()
                .addObserver("notify_account_state_changed_logout", this);
        Framework.getInstance().getNavigator().addObserver("notify_account_state_changed_login", this);
        Framework.getInstance().getNavigator().addObserver("notification_cloud_game_playing", this);
        Framework.getInstance().getNavigator().addObserver("notification_cloud_game_exit", this);
        Framework.getInstance().getNavigator().addObserver("notification_lineme_exited", this);
    }

    @Override
    public Class getCommandDataClass(String s) {
        return null;
    }

    /**
     * Sends no roomId: resume=1 and the account's cgTicket let the server name the room. A success
     * stores it as the hung-up room, not the current one. A failure is ignored, which leaves
     * resumePending true so the next foreground tries again.
     */
    private void resumeRoom() {
        HttpClient.create().host(ChannelHost.CORE)
                .api("/client/1/room.join")
                .putString("cgTicket", ServiceLocator.getAccountService().getCgTicket())
                .put("resume", 1)
                .put("invited", 0)
                .execute(new DataResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        RoomDetail roomDetail = data.getObject("room", RoomDetail.class);
                        // Checked again inside the callback, since setCurrentRoom may have run
                        // while the request was in flight.
                        if (resumePending) {
                            resumePending = false;
                            hangUpRoom = roomDetail;
                            RoomStatUtil.INSTANCE.handleRoomHangup(roomDetail);
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                    }
                });
    }

    /**
     * Only the current room is checked. An official-room owner gets a one-button dialog and the
     * runnable never runs. isCreate only picks the dialog text.
     */
    private void runIfNotOfficialOwner(Runnable runnable, boolean isCreate) {
        boolean isOwner = currentRoom.isOwner();
        if (currentRoom.isOfficialRoom() && isOwner) {
            new MessageDialog(AppContext.getInstance().getTopActivity())
                    .setContent(isCreate ? "官方房间房主不能创建房间" : "官方房间房主不能进入其他房间")
                    .setConfirmText("确认")
                    .setCancelVisible(false)
                    .show();
        } else {
            runnable.run();
        }
    }

    private void confirmCreateRoom(Runnable runnable) {
        // Owning either the current or the hung-up room requires a confirmation before creation.
        // Cancelling runs nothing.
        if (currentRoom.isOwner() || hangUpRoom.isOwner()) {
            new MessageDialog(AppContext.getInstance().getTopActivity())
                    .setSubContent("你的房主身份将会转让")
                    .setContent("确认创建房间么")
                    .setCancelText("取消")
                    .setConfirmText("确认创建")
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            runnable.run();
                        }
                    })
                    .show();
        } else {
            runnable.run();
        }
    }

    public void leaveRoomWithConfirm(final RoomDetail roomDetail,
                                     final Runnable exitRunnable,
                                     final Runnable hangUpRunnable,
                                     int mode) {
        // All facts are taken from the given room, which may be either the current or the hung-up
        // room.
        final boolean isOwner = roomDetail.isOwner();
        boolean hasAnyPosition = roomDetail.hasInPosition();
        boolean isOfficialRoom = roomDetail.isOfficialRoom();
        boolean underApply = roomDetail.underApply();
        boolean isExitRoom = mode == MODE_2;
        boolean isApplyConfirm = mode == MODE_1;

        // In leave mode, an official-room owner is stopped outright and neither runnable runs.
        if (isExitRoom && isOfficialRoom && isOwner) {
            new MessageDialog(AppContext.getInstance().getTopActivity())
                    .setContent("官方房间房主不能离开房间")
                    .setConfirmText("确认")
                    .setCancelVisible(false)
                    .show();
            return;
        }

        // A dialog appears when leaving as owner, or in any mode while seated or applying. The
        // sub-text gives precedence to seat over application over ownership transfer.
        if ((isExitRoom && isOwner) || hasAnyPosition || underApply) {
            String message = hasAnyPosition
                    ? "你正在游戏位上，将会退出游戏位"
                    : underApply
                    ? (isExitRoom ? "将会取消游戏申请" : "正在申请其他游戏的游戏位，将会取消游戏申请")
                    : "你的房主身份将会转让";

            new MessageDialog(AppContext.getInstance().getTopActivity())
                    .setSubContent(message)
                    .setContent(isExitRoom
                            ? "确认退出么"
                            : isApplyConfirm
                            ? "确认申请么"
                            : "确认上位么")
                    .setCancelText(isExitRoom ? "确认退出" : "取消")
                    .setConfirmText(isExitRoom ? "挂起房间" : (isApplyConfirm ? "确认申请" : "确认上位"))
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitRunnable.run();
                        }
                    })
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hangUpRunnable.run();
                        }
                    })
                    .show();
        } else if (isExitRoom) {
            hangUpRunnable.run();
        } else {
            exitRunnable.run();
        }
    }

    /**
     * The stat action is logged before the official-owner gate, so it is recorded even when the
     * dialog blocks the join.
     */
    public void quickJoinFromList(int gameId) {
        RoomStatUtil.addAction("roomlist_fast", currentRoom);

        runIfNotOfficialOwner(new Runnable() {
            @Override
            public void run() {
                requestQuickJoin(gameId);
            }
        }, false);
    }

    /**
     * Does nothing when there is no top activity to host the loading dialog.
     */
    private void requestQuickJoin(final int gameId) {
        if (AppContext.getInstance().getTopActivity() == null) {
            return;
        }

        final LottieLoadingDialog dialog = new LottieLoadingDialog(AppContext.getInstance().getTopActivity());
        dialog.show();
        HttpClient.create().host(ChannelHost.CORE)
                .api("/client/1/room.quickJoin")
                .put("gameId", gameId)
                .execute(new DataResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        dialog.dismiss();
                        RoomDetail roomDetail = data.getObject("room", RoomDetail.class);
                        // When the server picks the room already open, the call goes to onFailure
                        // with an empty code, which then produces the failure toast.
                        if (roomDetail.getRoomId() == getCurrentRoomId()) {
                            onFailure("", "相同的房间id");
                            return;
                        }
                        openRoomPage(roomDetail.getRoomId(), roomDetail);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        dialog.dismiss();
                        // Only key number 4003021 turns a failed quick join into room creation for
                        // that game id, with a null callback. Every other failure shows the
                        // rewritten key in a toast.
                        if (ChannelKeyParser.parseKey(code, msg).number == 4003021) {
                            Game createGame = new Game();
                            createGame.gameId = gameId;
                            createRoomForGame(createGame, null);
                        } else {
                            ToastUtils.showAppShortToast("加入房间失败:" + ChannelKeyParser.rewriteKey(code, msg));
                        }
                    }
                });
    }

    public void enterRoom(final long roomId) {
        enterRoomWithCallback(roomId, false, null);
    }

    /**
     * Id 0 is rejected through ignoreMessage. The current room reopens its page with the held
     * detail and no request. The hung-up room is re-joined with a loading dialog. Only the gated
     * path reaches callback.onSuccess, which runs before navigation.
     */
    public void enterRoomWithCallback(final long roomId, boolean invited,
                                      final VoidResultCallback callback) {
        if (roomId == 0) {
            ToastUtils.ignoreMessage("要进入的房间id不能为0");
            return;
        }

        if (currentRoom.inSameRoom(roomId)) {
            openRoomPage(roomId, currentRoom);
            return;
        }

        if (hangUpRoom.inSameRoom(roomId)) {
            enterRoomWithDialog(roomId, true);
            return;
        }
        runIfNotOfficialOwner(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                // Invited entries pass only the id and a roomInvite flag. Plain entries pass a
                // null detail, so the page receives no preloaded room.
                if (invited) {
                    navigateToInvitedRoom(roomId);
                } else {
                    openRoomPage(roomId, null);
                }
            }
        }, false);
    }


    /**
     * resume is sent as invited=1 by requestJoinRoom. The loading dialog is dismissed on both
     * outcomes before the page opens or the toast shows.
     */
    private void enterRoomWithDialog(final long roomId, boolean resume) {
        if (AppContext.getInstance().getTopActivity() == null) {
            return;
        }

        final LottieLoadingDialog dialog = new LottieLoadingDialog(AppContext.getInstance().getTopActivity());
        dialog.show();
        requestJoinRoom(roomId, resume, "", new DataResultCallback<RoomDetail>() {
            @Override
            public void onSuccess(RoomDetail data) {
                dialog.dismiss();
                openRoomPage(roomId, data);
            }

            @Override
            public void onFailure(String code, String msg) {
                dialog.dismiss();
                ToastUtils.showAppShortToast("进入房间失败：" + ChannelKeyParser.parseKey(code, msg).buildKey());
            }
        });
    }

    private void navigateToInvitedRoom(long finalRoomId) {
        Navigation.jumpToRouteWithParams(PageType.roomDetailPage, new BundleBuilder()
                .putLong("roomId", finalRoomId)
                .putBoolean("roomInvite", true)
                .getBundle());
    }

    /**
     * roomDetail may be null. The page always receives the id.
     */
    public void openRoomPage(long roomId, @Nullable RoomDetail roomDetail) {
        Navigation.jumpToRouteWithParams(PageType.roomDetailPage, new BundleBuilder()
                .putLong("roomId", roomId)
                .putParcelable("roomDetail", roomDetail)
                .getBundle());
    }

    /**
     * The resume parameter sets the invited field, while the resume field is always sent as 2.
     * Start, success and failure are each logged as tech events.
     */
    public void requestJoinRoom(final long roomId,
                                boolean resume, String password, @Nullable final DataResultCallback<RoomDetail> callback) {
        BizLogBuilder.createTech("room_open_start_tech").putValue("room_id", roomId).commitAsync();
        HttpClient.create().host(ChannelHost.CORE)
                .api("/client/1/room.join")
                .put("resume", 2)
                .putString("password", password)
                .put("invited", resume ? 1 : 0)
                .put("roomId", roomId)
                .execute(new DataResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        RoomDetail roomDetail = data.getObject("room", RoomDetail.class);
                        if (callback != null) {
                            callback.onSuccess(roomDetail);
                        }
                        LogFacade.debugObject("RoomVoiceManager### new roomDetail from server: " + roomId + " " + roomDetail.hasInPosition());
                        BizLogBuilder.createTech("room_open_success_tech").putValue("room_id", roomId).commitAsync();
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        if (callback != null) {
                            callback.onFailure(code, msg);
                            // The 4003001 cleanup runs only when a callback was supplied. The
                            // current room is checked before the hung-up room, and the hung-up
                            // room is also passed to tryCloseWindow before it is cleared.
                            if (ChannelKeyParser.parseKey(code, msg).number == 4003001) {
                                if (roomId == currentRoom.getRoomId()) {
                                    currentRoom = RoomDetail.EMPTY;
                                } else if (roomId == hangUpRoom.getRoomId()) {
                                    RoomStatUtil.INSTANCE.tryCloseWindow(hangUpRoom);
                                    hangUpRoom = RoomDetail.EMPTY;
                                }
                            }
                        }
                        BizLogBuilder.createTech("room_open_fail_tech").putValue("room_id", roomId).putValue("k1", code).putValue("reason", msg).commitAsync();
                    }
                });
    }

    /**
     * With logout true, roomId and callback are ignored and the current room is always logged out.
     * An id that matches neither held room counts as an immediate success.
     */
    public void exitRoom(long roomId, @Nullable final VoidResultCallback callback, boolean logout) {
        if (logout) {
            logoutFromRoom(getCurrentRoom());
            return;
        }

        final RoomDetail room = findRoomById(roomId);
        if (room == null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        leaveRoomWithConfirm(room, new Runnable() {
            @Override
            public void run() {
                // Hanging up is reported through onError with code 100 and an empty message, so
                // callers can tell that the room was kept rather than left.
                hangUpRoom(room);
                if (callback != null) {
                    callback.onError(100, "");
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                requestLeaveRoom(room, callback);
            }
        }, 2);
    }

    /********************* 退出或挂起房间 *******************************/
    private void logoutFromRoom(RoomDetail roomDetail) {
        RoomVoiceManager.INSTANCE.exitVoiceChannel(roomDetail.getRoomId(), new VoidResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {
            }
        });
        HttpClient.create().host(ChannelHost.CORE)
                .api("/client/1/room.userLogout")
                .put("roomId", roomDetail.getRoomId())
                .execute((DataResultCallback) null);
    }


    private void requestLeaveRoom(final RoomDetail room, @Nullable final VoidResultCallback callback) {
        LottieLoadingDialog tempDialog = null;
        Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
        // The loading dialog appears only when both an activity and a callback exist. Leaves
        // without a callback run silently.
        if (activity != null && callback != null) {
            tempDialog = new LottieLoadingDialog(activity);
            tempDialog.show();
        }

        final LottieLoadingDialog dialog = tempDialog;
        RoomVoiceManager.INSTANCE.exitVoiceChannel(room.getRoomId(), new VoidResultCallback() {
            @Override
            public void onSuccess() {
                // userLogout is sent only after the voice channel has been left. The local state
                // is then cleared without waiting for the HTTP result, so a server failure only
                // produces a tech log and ignoreMessage.
                HttpClient.create().host(ChannelHost.CORE)
                        .api("/client/1/room.userLogout")
                        .put("roomId", room.getRoomId())
                        .execute(new DataResultCallback<EmptyResponse>() {

                            @Override
                            public void onFailure(String code, String msg) {
                                ToastUtils.ignoreMessage("退出房间失败: " + msg);
                                BizLogBuilder.createTech("leave_room_fail").putValue("reason", code + "_" + msg).commitAsync();
                            }

                            @Override
                            public void onSuccess(EmptyResponse data) {
                            }
                        });

                onLeftRoom(room);

                if (callback != null) {
                    callback.onSuccess();
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // A failed channel exit clears nothing. The callback receives code 0 and the text
                // "errCode_errMsg".
                ToastUtils.showAppShortToast("退出房间失败: " + errMsg);

                if (callback != null) {
                    callback.onError(0, errCode + "_" + errMsg);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void onLeftRoom(RoomDetail room) {
        // Observers are told before the fields are reset. The current room is matched first, and a
        // room matching neither field clears nothing.
        notifyUserExited(room.getRoomId(), room.currentUserInfo, "你已离开房间");

        if (room.getRoomId() == currentRoom.getRoomId()) {
            currentRoom = RoomDetail.EMPTY;
        } else if (room.getRoomId() == hangUpRoom.getRoomId()) {
            hangUpRoom = RoomDetail.EMPTY;
        }
    }

    public void setCurrentRoom(RoomDetail newRoom) {
        RoomDetail oldRoom = currentRoom;
        // Clearing resumePending makes any later resume answer be dropped and stops foreground
        // events from resuming.
        resumePending = false;
        currentRoom = newRoom;
        handleRoomSwitch(oldRoom, newRoom);
    }

    private void handleRoomSwitch(RoomDetail oldRoom, RoomDetail newRoom) {
        // Applies only when both ids are positive and differ. For example, owning room 100 and
        // switching to 200 keeps 100 as the hung-up room. An old room without ownership, seat or
        // application is simply dropped, and an earlier hung-up room is replaced without
        // tryCloseWindow.
        if (oldRoom.getRoomId() > 0 && newRoom.getRoomId() > 0 && newRoom.getRoomId() != oldRoom.getRoomId()) {
            if (oldRoom.isOwner() || oldRoom.hasInPosition() || oldRoom.underApply()) {
                hangUpRoom = oldRoom;
                RoomStatUtil.INSTANCE.handleRoomHangup(hangUpRoom);
            }
        }
    }

    public void enterVoiceChannelIfNeeded(final RoomDetail roomDetail) {
        // Nothing is done while a line-me chat is active. The line-me exit notification calls this
        // method again later.
        if (ServiceLocator.getLinemeService().getLineState() == ILineMeView.LineState.CHATTING) {
            return;
        }
        final long roomId = roomDetail.getRoomId();
        final boolean inChannel = RoomVoiceManager.INSTANCE.inChannel(roomId);
        final boolean videoLiveRoom = roomDetail.isVideoLiveRoom();
        LogFacade.infoObject("RoomVoiceManager### enterChannelWhenNeed " +
                "roomId:" + roomId +
                " inPosition:" + roomDetail.hasInPosition() +
                " inChannel:" + inChannel +
                " videoRoom:" + videoLiveRoom);

        // The dialog is built up front but shown only in the branches that wait for
        // enterVoiceChannel. The already-in-channel branch never shows it.
        LottieLoadingDialog tempDialog = null;
        Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
        if (activity != null) {
            tempDialog = new LottieLoadingDialog(activity);
        }
        // A seated user takes the mic seat, after first entering the channel if needed, and only
        // when canSpeak. The mic-open preference defaults to true. An unseated user joins as a
        // listener except in video live rooms, where nothing happens.
        if (roomDetail.hasInPosition()) {
            if (inChannel) {
                if (roomDetail.canSpeak()) {
                    RoomVoiceManager.INSTANCE.enterMacSeat(AppContext.getInstance().getPreferences().getBoolean("sp_room_mic_open", true));
                }
            } else {
                if (tempDialog != null) {
                    tempDialog.show();
                }
                final LottieLoadingDialog pendingDialog = tempDialog;
                RoomVoiceManager.INSTANCE.enterVoiceChannel(roomDetail.getRoomId(), roomDetail.getCurrentUserId(),
                        new VoidResultCallback() {
                            @Override
                            public void onSuccess() {
                                if (roomDetail.canSpeak()) {
                                    RoomVoiceManager.INSTANCE.enterMacSeat(AppContext.getInstance().getPreferences().getBoolean("sp_room_mic_open", true));
                                }
                                if (pendingDialog != null) {
                                    pendingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                ToastUtils.showAppShortToast(errMsg);
                                if (pendingDialog != null) {
                                    pendingDialog.dismiss();
                                }
                            }
                        });
            }
        } else if (!videoLiveRoom) {
            if (tempDialog != null) {
                tempDialog.show();
            }
            final LottieLoadingDialog dismissDialog = tempDialog;
            RoomVoiceManager.INSTANCE.enterVoiceChannel(roomDetail.getRoomId(), roomDetail.getCurrentUserId(), new VoidResultCallback() {
                @Override
                public void onSuccess() {
                    if (dismissDialog != null) {
                        dismissDialog.dismiss();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    ToastUtils.showAppShortToast(errMsg);
                    if (dismissDialog != null) {
                        dismissDialog.dismiss();
                    }
                }
            });
        }
    }

    public void hangUpRoom(final RoomDetail roomDetail) {
        // Null and non-positive ids are ignored. Otherwise any earlier hung-up room is replaced,
        // the stat helper is told, and room_hang_up is broadcast.
        if (roomDetail == null || roomDetail.getRoomId() <= 0) {
            return;
        }
        hangUpRoom = roomDetail;

        RoomStatUtil.INSTANCE.handleRoomHangup(hangUpRoom);
        EventRegistry.getInstance().sendEvent("room_hang_up", new BundleBuilder().putParcelable("roomDetail", roomDetail).getBundle());
    }

    /**
     * Phone binding is checked first, then the owner confirmation, then RoomJoiner. If binding
     * fails or is cancelled, nothing runs and the callback is never called.
     */
    public void createRoomForGame(final Game game, final ServiceResultCallback callback) {
        RoomStatUtil.addAction("room_create", currentRoom);

        ServiceLocator.getAccountService().checkBindPhone(LoginOptions.create("room"), new BindPhoneCallback() {
            @Override
            public void onSuccess() {
                confirmCreateRoom(new Runnable() {
                    @Override
                    public void run() {
                        requestCreateRoom(game, callback);
                    }
                });
            }

            @Override
            public void onError(String token, int errorCode, String errorMsg) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void requestCreateRoom(final Game game, final ServiceResultCallback<Bundle> callback) {
        RoomJoiner joiner = new RoomJoiner();
        // A null game becomes a default Game, so RoomJoiner always receives a non-null game id and
        // name.
        Game newGame = game != null ? game : new Game();
        joiner.enterRoom((int) newGame.gameId, newGame.gameName, callback);
    }

    public void createRoom(RoomBuild roomBuild, @NonNull final ServiceResultCallback<RoomDetail> callback) {
        if (roomBuild.gameId <= 0) {
            ToastUtils.showAppShortToast("请选择游戏");
            callback.onError(0, "请选择游戏");
            return;
        }
        if (TextUtils.isEmpty(roomBuild.roomName)) {
            ToastUtils.showAppShortToast("请设置房间名称");
            callback.onError(0, "请设置房间名称");
            return;
        }
        if (TextUtils.isEmpty(roomBuild.roomWelcomeMessage)) {
            ToastUtils.showAppShortToast("请设置房间欢迎语");
            callback.onError(0, "请设置房间欢迎语");
            return;
        }
        // Checks run in a fixed order and stop at the first failure, with one toast for each
        // missing field; the caller is told, so RoomJoiner opens the config page to fix it.
        if (roomBuild.gamePositionTotalNumber <= 0) {
            ToastUtils.showAppShortToast("游戏位数量必须大于0");
            callback.onError(0, "游戏位数量必须大于0");
            return;
        }
        // type is always 2. The cloud-game node speed list travels with the creation request.
        final HttpClient request = HttpClient.create().host(ChannelHost.CORE)
                .api("/client/1/room.create")
                .put("gameId", roomBuild.gameId)
                .putString("name", roomBuild.roomName)
                .put("type", 2)
                .put("gamePositionNumber", roomBuild.gamePositionTotalNumber)
                .putString("welcomeMessage", roomBuild.roomWelcomeMessage)
                .putString("password", roomBuild.password)
                .put("liveType", roomBuild.liveType)
                .put("autoGamePosition", roomBuild.autoGamePosition)
                .put("list", ServiceLocator.getCloudGameService().getNodeSpeeds());

        // liveType 1 adds a schedule that starts at 00:00:00 today, in TimeUtils.ISO_DATE_FORMAT
        // followed by the fixed time, runs to a fixed end, and covers 00:00 to 23:59 each day.
        if (roomBuild.liveType == 1) {
            String startTime = TimeUtils.formatMillis(System.currentTimeMillis(), TimeUtils.ISO_DATE_FORMAT) + " 00:00:00";
            String endTime = "2050-12-31 00:00:00";
            String dayLiveStart = "00:00";
            String dayLiveEnd = "23:59";
            request.putString("strStartTime", startTime);
            request.putString("strEndTime", endTime);
            request.putString("dayLiveStartTime", dayLiveStart);
            request.putString("dayLiveEndTime", dayLiveEnd);
        }

        request.execute(new DataResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                RoomDetail roomDetail = data.getObject("room", RoomDetail.class);
                // The stat tags the new room with one of two type values, chosen by isPublic.
                RoomStatUtil.getBizLogBuilder("room_create_suc", roomDetail)
                        .putValue("type", roomDetail.isPublic() ? "gk" : "sm")
                        .commitAsync();
                callback.onSuccess(roomDetail);
            }

            @Override
            public void onFailure(String code, String msg) {
                // A failure is not shown as a toast. The callback receives code 0 and the server's
                // message.
                ToastUtils.ignoreMessage("房间创建失败:" + ChannelKeyParser.rewriteKey(code, msg));
                BizLogBuilder.map("room_create_fail").putValue("k1", code).putValue("reason", msg).commitAsync();
                callback.onError(0, msg);
            }
        });
    }

    /************************ 房间分享 ***************************/

    public void checkLoginThen(String tip, @NonNull final Runnable callback) {
        // Without a top activity, the callback never runs. The local currentRoom hides the field
        // of the same name and freezes the room used for stats.
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        final RoomDetail currentRoom = getCurrentRoom();
        if (!ServiceLocator.getAccountService().isLogin()) {
            // The callback runs from the dialog's confirm click. The dialog cannot be cancelled by
            // back or touch-outside, and its cancel button never runs the callback.
            LoginDialog loginDialog = new LoginDialog(activity);
            loginDialog.setContent(tip).setCancelText("取消").setConfirmText("立即登录")
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RoomStatUtil.addAction("room_loginlead_click", currentRoom);
                            callback.run();
                        }
                    });
            loginDialog.setCancelable(false);
            loginDialog.show();
            RoomStatUtil.addAction("room_loginlead_show", currentRoom);
        } else {
            callback.run();
        }
    }

    public void shareRoom() {
        checkLoginThen("登录才能分享哟", new Runnable() {
            @Override
            public void run() {
                doShareRoom();
            }
        });
    }

    private void doShareRoom() {
        // The share action is logged before the in-room check, so it is recorded even when the
        // toast stops the share.
        RoomStatUtil.addAction("room_share", getCurrentRoom());
        if (!isInRoom()) {
            ToastUtils.showAppShortToast("不在房间内");
            return;
        }

        ServiceLocator.getAccountService().checkBindPhone(LoginOptions.create("room"), new BindPhoneCallback() {
            @Override
            public void onSuccess() {
                final Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
                // The activity is checked before the request and again in its callback, since it
                // may finish while the share list is loading.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                fetchCommunityShareInfos(new ValueListener<ArrayList<ShareInfos.Info>>() {
                    @Override
                    public void onResult(ArrayList<ShareInfos.Info> extraInfos) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        ServiceLocator.getShareService().sendInvitationWithInfos(activity, buildInvitation(), extraInfos);
                    }
                });
            }

            @Override
            public void onError(String token, int errorCode, String errorMsg) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Reads the current room at the moment of the call, and narrows the game id to int.
     */
    private GameInvitationMsg buildInvitation() {
        GameInvitationMsg msg = GameInvitationMsg.to(
                getInstance().getCurrentRoom().gameInfo.logoUrl,
                getInstance().getCurrentRoom().getGameName(),
                (int) getInstance().getCurrentRoom().getGameId(),
                getInstance().getCurrentRoom().getRoomName(),
                getInstance().getCurrentRoom().getRoomId());
        return msg;
    }

    /**
     * Calls back exactly once. It delivers an empty list when the request fails or returns no
     * entries.
     */
    private void fetchRoomShareInfos(final ValueListener<ArrayList<ShareInfos.Info>> callback) {
        final ArrayList<ShareInfos.Info> shareInfos = new ArrayList<>();
        HttpClient.create().host(ChannelHost.CORE)
                .api("/client/1/room.showShareRoom")
                .put("gameId", getCurrentRoom().getGameId())
                .execute(new DataResultCallback<ShareInfos.RoomInfos>() {
                    @Override
                    public void onSuccess(ShareInfos.RoomInfos data) {
                        if (data != null && data.list != null && data.list.size() > 0) {
                            shareInfos.addAll(data.list);
                        }
                        callback.onResult(shareInfos);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        callback.onResult(shareInfos);
                    }
                });
    }

    /**
     * Calls back exactly once on every path. A socialGroupList takes precedence over everything
     * else, official rooms get an empty list, then roomList is used, and otherwise the list is
     * empty.
     */
    private void fetchCommunityShareInfos(final ValueListener<ArrayList<ShareInfos.Info>> callback) {
        final ArrayList<ShareInfos.Info> shareInfos = new ArrayList<>();
        HttpClient.create().host(ChannelHost.CORE)
                .api("/client/1/socialGroup.showShareRoom")
                .put("gameId", getCurrentRoom().getGameId())
                .execute(new DataResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        if (data.containsKey("socialGroupList")) {
                            JSONArray array = data.getJSONArray("socialGroupList");
                            List<ShareInfos.CommunityInfo> communities = JSON.parseArray(array.toJSONString(), ShareInfos.CommunityInfo.class);
                            if (!communities.isEmpty()) {
                                List<ShareInfos.Info> ads = new ArrayList<>();
                                // Groups with userRole 2 or 4 get an ad entry carrying the room id
                                // as text. Ads precede all groups, so groups A (role 2) and B
                                // (role 1) yield [ad for A, A, B].
                                for (ShareInfos.CommunityInfo item : communities) {
                                    if (item.userRole == 2 || item.userRole == 4) {
                                        ShareInfos.CommunityAdsInfo info = new ShareInfos.CommunityAdsInfo();
                                        info.servingPointType = 2;
                                        info.Id = item.Id;
                                        info.servingContentType = 1;
                                        info.servingContent = String.valueOf(getInstance().getCurrentRoom().getRoomId());
                                        ads.add(info);
                                    }
                                }
                                if (!ads.isEmpty()) {
                                    shareInfos.addAll(ads);
                                }
                            }
                            shareInfos.addAll(communities);
                            callback.onResult(shareInfos);
                            return;
                        }

                        if (getInstance().getCurrentRoom().isOfficialRoom()) {
                            callback.onResult(shareInfos);
                            return;
                        }

                        if (data.containsKey("roomList")) {
                            JSONArray array2 = data.getJSONArray("roomList");
                            List<ShareInfos.RoomInfo> rooms = JSON.parseArray(array2.toJSONString(), ShareInfos.RoomInfo.class);
                            shareInfos.addAll(rooms);
                            callback.onResult(shareInfos);
                            return;
                        }

                        callback.onResult(shareInfos);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        callback.onResult(shareInfos);
                    }
                });
    }

    /**
     * The current room is checked first. An id matching neither room gives null, which exitRoom
     * treats as already left.
     */
    public RoomDetail findRoomById(long roomId) {
        return roomId == currentRoom.getRoomId()
                ? currentRoom
                : (roomId == hangUpRoom.getRoomId()
                ? hangUpRoom
                : null);
    }

    /**
     * Tests for a positive id, because an absent room is EMPTY rather than null.
     */
    public boolean hasHangUpRoom() {
        return getHangUpRoom().getRoomId() > 0;
    }

    /**
     * Converts the current room's settings into a RoomBuild, the same type createRoom takes.
     */
    public RoomBuild getRoomBuild() {
        return currentRoom.toRoomBuild();
    }

    public long getCurrentRoomId() {
        return currentRoom.getRoomId();
    }

    public RoomDetail getCurrentRoom() {
        return currentRoom;
    }

    public RoomDetail getHangUpRoom() {
        return hangUpRoom;
    }

    /**
     * Unlike the disband and join-failure paths, this does not pass the room to tryCloseWindow and
     * sends no event.
     */
    public void clearHangUpRoom() {
        this.hangUpRoom = RoomDetail.EMPTY;
    }

    /**
     * onPushCommand uses this as its gate, so pushes arrive while either room is held.
     */
    public boolean hasAnyRoom() {
        return currentRoom.getRoomId() > 0
                || hangUpRoom.getRoomId() > 0;
    }

    /**
     * Counts only the current room. A hung-up room alone returns false, which blocks sharing and
     * the account-change refresh.
     */
    public boolean isInRoom() {
        return currentRoom.getRoomId() > 0;
    }
}
