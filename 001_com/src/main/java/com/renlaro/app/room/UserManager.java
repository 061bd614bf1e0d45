/*
 * Handles room user management in two directions: incoming push commands about a user's role,
 * message ban and microphone ban, and outgoing manager actions that change those states on the
 * server. Push handling parses each body into RoomUserMsgData and ignores any message for a room
 * other than RoomManager's current one. It then updates the shared current RoomDetail, shows
 * toasts and broadcasts RoomEvents through EventRegistry so that views refresh. The outgoing
 * actions check the current user's rights locally and send one request to the core host. On
 * success they update the passed-in UserDetail or position and broadcast the same events.
 */
package com.renlaro.app.room;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.pojo.GamePosition;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.pojo.msg.EmptyResponse;
import com.renlaro.app.room.pojo.msg.RoomUserMsgData;
import com.renlaro.app.room.view.UserInfoDialog;
import com.renlaro.messageapi.PushCommandHandler;
import com.renlaro.messageapi.MessageCenter;

/**
 * INSTANCE is the only value, which makes the enum a process-wide singleton with no fields.
 */
public enum UserManager {
    INSTANCE;

    /**
     * Register to receive push messages.
     */
    public void registerPushMsg(PushCommandHandler commandHandler) {
        // One handler is registered for all three commands, and handlePushMsg below recognises
        // exactly these three names.
        MessageCenter.getInstance().register("cmd_custom_cg_user_ban_change",
            commandHandler);
        MessageCenter.getInstance().register("cmd_custom_cg_user_identify_change",
            commandHandler);
        MessageCenter.getInstance().register("cmd_custom_cg_user_mike_change",
            commandHandler);
    }

    /**
     * Handle push messages; returns whether the command was handled here.
     */
    public boolean handlePushMsg(String cmd, Object body) {
        // The body is cast to String and parsed as JSON. A body that parses to null is dropped,
        // but the command still counts as handled and true is returned.
        if ("cmd_custom_cg_user_identify_change".equals(cmd)) {
            RoomUserMsgData positionChange = JSON.parseObject((String) body, RoomUserMsgData.class);
            if (positionChange != null) {
                handleUserIdentifyChange(positionChange);
            }

            return true;
        }

        if ("cmd_custom_cg_user_ban_change".equals(cmd)) {
            RoomUserMsgData positionChange = JSON.parseObject((String) body, RoomUserMsgData.class);
            if (positionChange != null) {
                handleUserSpeakStatusChange(positionChange);
            }

            return true;
        }

        if ("cmd_custom_cg_user_mike_change".equals(cmd)) {
            RoomUserMsgData positionChange = JSON.parseObject((String) body, RoomUserMsgData.class);
            if (positionChange != null) {
                handleUserMacBanChange(positionChange);
            }

            return true;
        }
        // Any other command is left for other handlers by returning false.
        return false;
    }

    /**
     * Handle user role change push messages.
     */
    private void handleUserIdentifyChange(RoomUserMsgData msgData) {
        // A message that lacks its room or its user is ignored entirely.
        if (msgData == null || msgData.room == null || msgData.user == null) {
            return;
        }

        // The message's room id is compared with the current room's id, so a push for any other
        // room changes nothing.
        RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
        // Different room.
        if (msgData.room.id != roomDetail.getRoomId()) {
            return;
        }

        UserDetail userInfo = msgData.user;
        LogFacade.debugObject("RoomManager### PlayerManager 【指令】 userRoleChange userId = %d, userName = %s, userRole = %d",
            userInfo.userId, userInfo.name, userInfo.userRole);
        // isSelfManager is read before any of the updates below, so it reflects the current user's
        // role before this change.
        boolean isUserSelf = userInfo.userId == roomDetail.getCurrentUserId();
        // Whether the current user is a manager
        boolean isSelfManager = roomDetail.isManager();
        // gamePosition stays -1 unless the user is found on a position, and -1 means no
        // single-position refresh is sent.
        int gamePosition = -1;

        // Room owner hand over
        boolean hasChangeRoomOwner = false;
        // Role codes handled here are 3 for the new owner, 2 and 4 for an added admin and 1 for
        // removed admin rights; any other value only syncs the role onto the user's position. The
        // owner is replaced in roomInfo for everyone, but the USER_ROLE_CHANGE event goes only to
        // the user concerned and to managers.
        if (userInfo.userRole == 3) {
            roomDetail.roomInfo.ownerInfo = userInfo;
            ToastUtils.showAppShortToast((isUserSelf ? "你" : userInfo.name) + "成为了新房主");
            if (isUserSelf || isSelfManager) {
                EventRegistry.getInstance().sendEvent(RoomConstants.RoomEvents.USER_ROLE_CHANGE,
                    new BundleBuilder().putParcelable("userDetail", userInfo)
                        .putInt("userRole", 3)
                        .getBundle());
            }
            hasChangeRoomOwner = true;
        }

        // Admin added
        if (userInfo.userRole == 2 || userInfo.userRole == 4) {
            // Only role 2 is added to roomInfo.adminList, and only if it is not already there;
            // role 4 is recorded only through addAdmin, together with its role value.
            if (userInfo.userRole == 2) {
                if (!roomDetail.roomInfo.adminList.contains(userInfo.userId)) {
                    roomDetail.roomInfo.adminList.add(userInfo.userId);
                }
            }
            roomDetail.addAdmin(userInfo.userId, userInfo.userRole);

            // Only the user concerned and the managers are notified
            if (isUserSelf || isSelfManager) {
                if (isUserSelf) {
                    ToastUtils.showAppShortToast("你被设置为管理员了");
                    // When the current user's own admin status changes, RoomManager's observers
                    // are also told through notifySelfAdminChanged.
                    RoomManager.getInstance().notifySelfAdminChanged(roomDetail.roomInfo);
                }
                EventRegistry.getInstance().sendEvent(RoomConstants.RoomEvents.USER_ROLE_CHANGE,
                    new BundleBuilder().putParcelable("userDetail", userInfo)
                        .putInt("userRole", userInfo.userRole)
                        .getBundle());
            }
        }

        // Admin removed
        if (userInfo.userRole == 1) {
            // Boxing the id with Long.valueOf makes the list remove it by value.
            roomDetail.roomInfo.adminList.remove(Long.valueOf(userInfo.userId));
            roomDetail.removeSuperAdmin(userInfo.userId);
            if (isUserSelf || isSelfManager) {
                if (isUserSelf) {
                    ToastUtils.showAppShortToast("你的管理员身份被剥夺了");
                    RoomManager.getInstance().notifySelfAdminChanged(roomDetail.roomInfo);
                }
                EventRegistry.getInstance().sendEvent(RoomConstants.RoomEvents.USER_ROLE_CHANGE,
                    new BundleBuilder().putParcelable("userDetail", userInfo)
                        .putInt("userRole", 1)
                        .getBundle());
            }
        }

        // Copies the new role onto the first position held by the user and stops there. For
        // example, a user seated at position 3 who receives role 2 leaves gamePosition at 3.
        for (GamePosition gamePositionInfo : roomDetail.gamePositionInfo) {
            if (gamePositionInfo.userInfo != null
                && gamePositionInfo.userInfo.userId == userInfo.userId) {
                // Keep the user role on the position in sync with the change
                gamePositionInfo.userInfo.userRole = userInfo.userRole;
                gamePosition = gamePositionInfo.gamePosition;
                break;
            }
        }
        // An owner change refreshes the whole position list. Otherwise only the user's own
        // position is refreshed, and nothing is sent when the user holds no position.
        if (hasChangeRoomOwner) {
            EventRegistry.getInstance().sendEvent(RoomConstants.RoomEvents.POSITION_LIST_CHANGE);
        } else if (gamePosition > -1) {
            Bundle bundle = new BundleBuilder().putInt("position", gamePosition).getBundle();
            EventRegistry.getInstance().sendEvent(RoomConstants.RoomEvents.POSITION_CHANGE, bundle);
        }
    }

    /**
     * Process user speaking status change messages.
     */
    private void handleUserSpeakStatusChange(RoomUserMsgData msgData) {
        if (msgData == null || msgData.room == null || msgData.user == null) {
            return;
        }

        RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
        // Different room.
        if (msgData.room.id != roomDetail.getRoomId()) {
            return;
        }

        UserDetail userInfo = msgData.user;
        LogFacade.debugObject("RoomManager### PlayerManager 【指令】 userSpeakStatus userId = %d, "
                + "userName = %s, userRole = %d",
            userInfo.userId, userInfo.name, userInfo.userRole);
        // Only a ban change for the current user is acted on; pushes about other users are ignored
        // here.
        boolean isUserSelf = userInfo.userId == roomDetail.getCurrentUserId();
        if (isUserSelf) {
            boolean canSendMsg = userInfo.canSendMsg();

            // The status is stored as 1 when messages are allowed and 2 when banned, the same
            // encoding that setUserSpeakStatus sends to the server.
            roomDetail.setSpeakStatus(canSendMsg ? 1 : 2);

            // Friendly reminder.
            String tip = canSendMsg ? "你的禁言被解除了" : "你已被禁言24小时，请联系管理员解封";
            ToastUtils.showAppShortToast(tip);

            EventRegistry.getInstance().sendEvent(RoomConstants.RoomEvents.USER_BAN_STATUS_CHANGE,
                new BundleBuilder().putParcelable("userDetail", userInfo).getBundle());
        }
    }

    /**
     * Process user microphone banning state change messages.
     */
    private void handleUserMacBanChange(RoomUserMsgData msgData) {
        if (msgData == null || msgData.room == null || msgData.user == null) {
            return;
        }

        RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
        // Different room.
        if (msgData.room.id != roomDetail.getRoomId()) {
            return;
        }

        UserDetail userInfo = msgData.user;
        LogFacade.debugObject("RoomManager### PlayerManager 【指令】 userMikeStatus userId = %d, "
                + "userName = %s, userRole = %d",
            userInfo.userId, userInfo.name, userInfo.userRole);
        // As with message bans, only the current user is handled.
        boolean isUserSelf = userInfo.userId == roomDetail.getCurrentUserId();
        if (isUserSelf) {
            boolean canSpeak = userInfo.canSpeak();

            // Unlike the speak status, the raw mikeStatus from the push is stored, while canSpeak
            // decides the toast and the steps that follow.
            roomDetail.setMacStatus(userInfo.mikeStatus);

            // Friendly reminder.
            String tip = canSpeak ? "你的禁麦被解除了" : "你已被禁麦24小时，请联系管理员解封";
            ToastUtils.showAppShortToast(tip);

            EventRegistry.getInstance().sendEvent(RoomConstants.RoomEvents.USER_MAC_BAN_STATUS_CHANGE,
                new BundleBuilder().putParcelable("userDetail", userInfo).getBundle());

            // Banned from the microphone: leave the mic seat
            if (!canSpeak) {
                // The order matters: the voice seat is released first, then RoomManager observers
                // are told the mic was reset, and then the user's own position is redrawn.
                RoomVoiceManager.INSTANCE.releaseMacSeat();
                RoomManager.getInstance().notifyMicReset();
                int currentGamePositionPosition = roomDetail.getCurrentGamePositionPosition();
                EventRegistry.getInstance().sendEvent(RoomConstants.RoomEvents.POSITION_CHANGE,
                    new BundleBuilder().putInt("position", currentGamePositionPosition)
                        .getBundle());
            }
        }
    }

    /**
     * Bans or unbans the user's microphone.
     */
    public void setUserMacStatus(UserDetail targetUser, boolean macStatus) {
        // The manager check is local. A non-manager gets a toast and no request is sent.
        RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
        if (!roomDetail.isManager()) {
            ToastUtils.showAppShortToast("管理员才能操作");
            return;
        }
        // false is sent as 2, the same value written to the user's position on success; true is
        // sent as 1.
        int userMacStatus =
            macStatus ? 1 : 2;
        HttpClient.create()
            .setHost(ChannelHost.CORE)
            .setPath(RoomConstants.ApiUrls.SET_MIKE_STATUS)
            .addParam("roomId", roomDetail.getRoomId())
            .addParam("targetUserId", targetUser.userId)
            .addParam("mikeStatus", userMacStatus)
            .enqueue(new DataResultCallback<EmptyResponse>() {
                @Override
                public void onSuccess(EmptyResponse data) {
                    ToastUtils.ignoreMessage((macStatus ? "取消禁麦" : "禁麦") + "成功");

                    // Only a ban updates a seated user's position mikeStatus and redraws that
                    // position. An unban leaves the position untouched here.
                    GamePosition userPosition =
                        roomDetail.findPositionByUserId(targetUser.userId);
                    if (userPosition != null && !macStatus) {
                        userPosition.mikeStatus = 2;
                        EventRegistry.getInstance().sendEvent(RoomConstants.RoomEvents.POSITION_CHANGE,
                            new BundleBuilder().putInt("position",
                                userPosition.gamePosition).getBundle());
                    }
                    // The caller's UserDetail is changed in place, so any view holding that same
                    // object sees the new status.
                    targetUser.mikeStatus = userMacStatus;
                    EventRegistry.getInstance().sendEvent(RoomConstants.RoomEvents.USER_MAC_BAN_STATUS_CHANGE,
                        new BundleBuilder().putParcelable("userDetail", targetUser)
                            .getBundle());
                }

                @Override
                public void onFailure(String code, String msg) {
                    // The failure toast appends whatever rewriteKey returns for the server's code
                    // and message.
                    ToastUtils.showAppShortToast((macStatus ? "取消禁麦" : "禁麦")
                        + "失败: " + ChannelKeyParser.rewriteKey(code, msg));
                }
            });
    }

    /**
     * Bans or unbans the user from sending messages.
     */
    public void setUserSpeakStatus(UserDetail targetUser, boolean speakStatus) {
        // Uses the same local manager check and 1/2 encoding as setUserMacStatus, but success
        // changes only the UserDetail and not any position.
        RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
        if (!roomDetail.isManager()) {
            ToastUtils.showAppShortToast("管理员才能操作");
            return;
        }
        int userSpeakStatus =
            speakStatus ? 1 : 2;
        HttpClient.create()
            .setHost(ChannelHost.CORE)
            .setPath(RoomConstants.ApiUrls.SET_SPEAK_STATUS)
            .addParam("roomId", roomDetail.getRoomId())
            .addParam("targetUserId", targetUser.userId)
            .addParam("speakStatus", userSpeakStatus)
            .enqueue(new DataResultCallback<EmptyResponse>() {
                @Override
                public void onSuccess(EmptyResponse data) {
                    ToastUtils.ignoreMessage((speakStatus ? "取消禁言" : "禁言") + "成功");
                    targetUser.speakStatus = userSpeakStatus;
                    EventRegistry.getInstance().sendEvent(RoomConstants.RoomEvents.USER_BAN_STATUS_CHANGE,
                        new BundleBuilder().putParcelable("userDetail", targetUser)
                            .getBundle());
                }

                @Override
                public void onFailure(String code, String msg) {
                    ToastUtils.showAppShortToast((speakStatus ? "取消禁言" : "禁言")
                        + "失败: " + ChannelKeyParser.rewriteKey(code, msg));
                }
            });
    }

    /**
     * Sets or revokes the user's admin role.
     */
    public void setUserAdmin(UserDetail targetUser, boolean setAdmin) {
        RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
        if (!roomDetail.isManager()) {
            ToastUtils.showAppShortToast("管理员才能操作");
            return;
        }

        // Only granting is checked against adminList, by unboxing each Long id. Revoking sends the
        // request even for a user who is not an admin.
        if (setAdmin) {
            for (Long adminId : roomDetail.roomInfo.adminList) {
                if (targetUser.userId == adminId) {
                    ToastUtils.showAppShortToast("该用户已经是管理员了");
                    return;
                }
            }
        }
        // operateType 1 grants and 2 revokes. Success only shows a message, and adminList changes
        // only in handleUserIdentifyChange.
        HttpClient.create()
            .setHost(ChannelHost.CORE)
            .setPath(RoomConstants.ApiUrls.SET_OR_CANCEL_ADMIN)
            .addParam("roomId", roomDetail.getRoomId())
            .addParam("targetUserId", targetUser.userId)
            .addParam("operateType", setAdmin ? 1 : 2)
            .enqueue(new DataResultCallback<EmptyResponse>() {
                @Override
                public void onSuccess(EmptyResponse success) {
                    ToastUtils.ignoreMessage((setAdmin ? "设置管理员" : "剥夺管理员") + "成功");
                }

                @Override
                public void onFailure(String code, String msg) {
                    ToastUtils.showAppShortToast((setAdmin ? "设置管理员" : "剥夺管理员")
                        + "失败: " + ChannelKeyParser.rewriteKey(code, msg));
                }
            });
    }

    /**
     * Transfers the room ownership to the user after confirmation.
     */
    public void setRoomOwner(UserDetail targetUser) {
        // Ownership transfer needs the owner role, which is stricter than the manager check used
        // by the other actions here.
        final RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();
        if (!roomDetail.isOwner()) {
            ToastUtils.showAppShortToast("房主才能操作");
            return;
        }
        // The dialog confirms the transfer of the ownership.
        new MessageDialog(AppContext.getInstance().getTopActivity())
            .setContent((CharSequence) "是否转让房主")
            .setSubContent((CharSequence) (targetUser.name + "将会成为新的房主"))
            .setCancelText("取消")
            .setConfirmText("确认转让")
            .setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is built only inside the confirm listener, so cancelling the
                    // dialog sends nothing. roomDetail is the room that was current when the
                    // dialog opened.
                    HttpClient.create()
                        .setHost(ChannelHost.CORE)
                        .setPath(RoomConstants.ApiUrls.SET_OWNER)
                        .addParam("roomId", roomDetail.getRoomId())
                        .addParam("targetUserId", targetUser.userId)
                        .enqueue(new DataResultCallback<EmptyResponse>() {
                            @Override
                            public void onSuccess(EmptyResponse success) {
                                ToastUtils.ignoreMessage("房主转让成功");
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                ToastUtils.showAppShortToast("房主转让失败: " + ChannelKeyParser.rewriteKey(
                                    code, msg));
                            }
                        });
                }
            })
            .show();
    }

    public void showUserInfoDialog(long roomId, long userId) {
        Activity currentActivity = AppContext.getInstance().getTopActivity();
        // Without a top activity there is nothing to attach the dialog to, so the call returns
        // silently.
        if (currentActivity == null) {
            return;
        }
        // The constructor takes userId before roomId, the reverse of this method's parameter
        // order.
        UserInfoDialog dialog = new UserInfoDialog(currentActivity, userId, roomId);
        dialog.show();
    }
}
