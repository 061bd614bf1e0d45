/*
 * Keeps the client's game-position state in step with the server for RoomManager's foreground room
 * and its hang-up room, and sends the position requests that users and managers make. Pushed
 * commands registered by registerPushMsg reach handlePushMsg, which parses the JSON body and
 * routes it to a handler. The enter, exit, apply and refuse handlers run once for the current room
 * and once for the hang-up room, and each pass skips a room whose id differs from the message's
 * roomId. The public request methods post to a CORE host path through HttpClient and show the
 * parsed error key as a toast on failure. enterPositionImpl and exitPosition feed their successful
 * responses into the same enter and exit handlers the push path uses, so local state changes the
 * same way either way.
 */
package com.renlaro.app.room;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.pojo.GamePosition;
import com.renlaro.app.room.pojo.GamePositionBo;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.pojo.msg.EmptyResponse;
import com.renlaro.app.room.pojo.msg.GamePositionMsgData;
import com.renlaro.app.room.pojo.msg.PositionApplyResponse;
import com.renlaro.app.room.stat.RoomStatUtil;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.PushCommandHandler;

/**
 * 游戏位管理器
 */
public enum PositionManager {
    /**
     * Single instance of the enum. The class declares no fields, so all position state it changes
     * lives in the RoomDetail objects that RoomManager returns.
     */
    INSTANCE;

    /**
     * Registers the same handler under all nine command strings that handlePushMsg recognises, so
     * each pushed position event goes to that one handler.
     */
    public void registerPushMsg(PushCommandHandler commandHandler) {
        MessageCenter.getInstance().register("cmd_custom_cg_user_enter_pos", commandHandler);
        MessageCenter.getInstance().register("cmd_custom_cg_user_exit_pos", commandHandler);
        MessageCenter.getInstance().register("cmd_custom_cg_user_apply_for_pos", commandHandler);
        MessageCenter.getInstance().register("cmd_custom_cg_user_invite_pos", commandHandler);
        MessageCenter.getInstance().register("cmd_custom_cg_user_kick_pos", commandHandler);
        MessageCenter.getInstance().register("cmd_custom_cg_agree_pos", commandHandler);
        MessageCenter.getInstance().register("cmd_custom_cg_refuse_pos", commandHandler);
        MessageCenter.getInstance().register("cmd_custom_cg_game_pos_config_change", commandHandler);
        MessageCenter.getInstance().register("cmd_custom_cg_user_queue_pos_change", commandHandler);
    }

    /**
     * body must be a JSON String, since every branch casts it before parsing.
     */
    public boolean handlePushMsg(String command, Object body) {
        boolean ret = true;
        if ("cmd_custom_cg_game_pos_config_change".equals(command)) {
            // The config-change body wraps the room under a roomInfo key, unlike the other
            // commands, which parse straight into GamePositionMsgData.
            JSONObject jsonObject = JSONObject.parseObject((String) body);
            RoomInfo roomInfo = jsonObject.getObject("roomInfo", RoomInfo.class);
            if (roomInfo != null) {
                // 游戏位申请是否开启
                handleApplySwitchChange(roomInfo);
            }
        } else if ("cmd_custom_cg_user_enter_pos".equals(command)
                || "cmd_custom_cg_user_invite_pos".equals(command)
                || "cmd_custom_cg_agree_pos".equals(command)) {
            // Enter, invite and agree all add the user to a position. Only agree is flagged as an
            // approved application, which later shrinks the apply queue by one.
            GamePositionMsgData data = JSON.parseObject((String) body, GamePositionMsgData.class);
            if (data != null) {
                // 用户进入游戏位
                handleUserEnterPosition(data.userInfo, data.gamePositionInfo, "cmd_custom_cg_agree_pos".equals(command));
            }
        } else if ("cmd_custom_cg_refuse_pos".equals(command)) {
            GamePositionMsgData data = JSON.parseObject((String) body, GamePositionMsgData.class);
            if (data != null) {
                // 上位申请被拒绝
                handleUserRefusePosition(data.gamePositionInfo, data.userInfo);
            }
        } else if ("cmd_custom_cg_user_kick_pos".equals(command)
                || "cmd_custom_cg_user_exit_pos".equals(command)) {
            // Kick and exit share the removal path; the kick flag only changes the text shown to
            // the removed user.
            GamePositionMsgData data = JSON.parseObject((String) body, GamePositionMsgData.class);
            if (data != null) {
                // 用户退出游戏位
                handleUserExitPosition(data.userInfo, data.gamePositionInfo, "cmd_custom_cg_user_kick_pos".equals(command));
            }
        } else if ("cmd_custom_cg_user_apply_for_pos".equals(command)) {
            GamePositionMsgData data = JSON.parseObject((String) body, GamePositionMsgData.class);
            if (data != null) {
                // 用户申请游戏位
                handleUserApplyPosition(data.gamePositionInfo, data.userInfo);
            }
        } else if ("cmd_custom_cg_user_queue_pos_change".equals(command)) {
            GamePositionMsgData data = JSON.parseObject((String) body, GamePositionMsgData.class);
            if (data != null) {
                // 用户排麦位数变化
                handleQueueNumberChange(data.userInfo, data.gamePositionInfo);
            }
        } else {
            // Unknown commands return false. Known ones return true whether or not the body
            // parsed.
            ret = false;
        }
        return ret;
    }

    /**
     * Only the current room is updated here, not the hang-up room. The signed-in user alone gets
     * the event with queueNumber, the place in the apply queue, while applyQueueSize sets the
     * room's queue size for everyone.
     */
    private void handleQueueNumberChange(UserDetail userDetail, GamePosition gamePosition) {
        RoomDetail currRoom = RoomManager.getInstance().getCurrentRoom();
        // Messages for another room are dropped before any state changes.
        if (currRoom.getRoomId() != gamePosition.roomId) {
            return;
        }
        if (userDetail.userId == currRoom.getCurrentUserId()) {
            // 如果是自己，通知自己的申请次序变化
            int queueNumber = gamePosition.queueNumber;
            EventRegistry.getInstance().sendEvent("room_position_queue_num_change",
                    new BundleBuilder()
                            .putParcelable("userDetail", userDetail)
                            .putInt("queueNumber", queueNumber)
                            .getBundle());
        }

        // The queue size is set to the server's value here, while the other handlers step it by
        // one through changeQueueSize.
        currRoom.setQueueSize(gamePosition.applyQueueSize);
        RoomManager.getInstance().notifyApplyQueueChanged(currRoom.roomInfo);
    }

    /**
     * The update runs for the foreground room with fromMyself true and then for the hang-up room
     * with false. Only the foreground pass shows the invite toast, joins voice and sends the
     * video-mute event.
     */
    private void handleUserEnterPosition(UserDetail userDetail, GamePosition gamePosition, boolean bApply) {

        // gamePosition is changed in place, so both passes and every event below carry the same
        // object with userInfo set.
        gamePosition.userInfo = userDetail;

        // 前台房间
        handleUserEnterPositionImpl(userDetail, gamePosition, bApply, RoomManager.getInstance().getCurrentRoom(), true);
        // 挂起房间
        handleUserEnterPositionImpl(userDetail, gamePosition, bApply, RoomManager.getInstance().getHangUpRoom(), false);
    }

    /**
     * fromMyself marks the foreground-room pass, not who sent the message. The user-specific
     * branch runs only when the entering user is the signed-in user of the room being updated.
     */
    private void handleUserEnterPositionImpl(UserDetail userDetail, GamePosition gamePosition, boolean bApply, RoomDetail roomDetail, boolean fromMyself) {
        if (roomDetail.getRoomId() != gamePosition.roomId) {
            return;
        }

        // When addUserToPosition reports no change, nothing further happens: no events, no voice
        // change and no queue update.
        boolean added = roomDetail.addUserToPosition(gamePosition);
        if (!added) {
            return;
        }

        if (userDetail.userId == roomDetail.getCurrentUserId()) {
            // 自己进入游戏位
            roomDetail.setApplyStatus(0);
            // Apply status is reset to 0 and the expiry time cleared. The exit and refusal
            // handlers do the same reset.
            roomDetail.clearApplyExpireTime();

            if (gamePosition.isInvite() && fromMyself) {
                ToastUtils.showAppShortToast("你被邀请进入游戏位");
            }

            // Voice and video changes run only in the foreground pass, so the hang-up room just
            // records the new state.
            if (fromMyself) {
                // 加入语音频道
                enterChannel(roomDetail);

                EventRegistry.getInstance().sendEvent("room_change_video_mute",
                        new BundleBuilder().putBoolean("videoMute", true).getBundle());
            }

            // The stat action name depends on the position: pos_free_suc for a free position,
            // pos_suc otherwise. Unlike the toast and voice steps, it is recorded for both rooms.
            RoomStatUtil.addAction(gamePosition.isFree() ? "pos_free_suc" : "pos_suc", roomDetail);
        }

        // This event is sent for every user who enters, not only for the signed-in one.
        EventRegistry.getInstance().sendEvent("room_user_enter_pos",
                new BundleBuilder()
                        .putInt("position", gamePosition.gamePosition)
                        .putParcelable("gamePosition", gamePosition)
                        .putParcelable("userDetail", userDetail)
                        .putBoolean("isApply", bApply)
                        .getBundle());
        // Only an agree command sets bApply, so enter and invite leave the queue size unchanged.
        // For example, a queue of 3 becomes 2 after an agree.
        if (bApply) {
            // 同意上麦，申请队列减1
            roomDetail.changeQueueSize(false);
            RoomManager.getInstance().notifyApplyQueueChanged(roomDetail.roomInfo);

            // Managers also get an apply-result event with applyResult true, the counterpart of
            // the false result sent on refusal.
            if (roomDetail.isManager()) {
                EventRegistry.getInstance().sendEvent("room_user_apply_result",
                        new BundleBuilder()
                                .putBoolean("applyResult", true)
                                .putParcelable("userDetail", userDetail)
                                .putParcelable("gamePosition", gamePosition)
                                .getBundle());
            }
        }
    }

    /**
     * 加入语音频道
     */
    private void enterChannel(RoomDetail roomDetail) {
        // Voice changes are skipped entirely while the lineme service is in any state other than
        // IDLE.
        if (ServiceLocator.getLinemeService().getLineState() != ILineMeView.LineState.IDLE) {
            return;
        }
        // Audio rooms take the mic seat at once when canSpeak allows. Video rooms first join the
        // voice channel and ask for the seat only in its success callback, so the seat is never
        // requested before the join completes.
        if (!roomDetail.isVideoLiveRoom()) {
            // 音频房
            if (roomDetail.canSpeak()) {
                // 上麦
                RoomVoiceManager.INSTANCE.enterMacSeat(true);
            }
        } else {
            // 视频房
            RoomVoiceManager.INSTANCE.enterVoiceChannel(roomDetail.getRoomId(), roomDetail.getCurrentUserId(), new VoidResultCallback() {
                @Override
                public void onSuccess() {
                    // canSpeak is checked again when the join completes, so it reflects the room
                    // state at that later moment.
                    if (roomDetail.canSpeak()) {
                        // 上麦
                        RoomVoiceManager.INSTANCE.enterMacSeat(true);
                    }
                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        }
    }

    /**
     * 退出语音频道
     */
    private void leaveChannel(RoomDetail roomDetail, String toastContent) {
        // The toast is shown before the line-state check, so the user sees it even when the voice
        // state is left unchanged.
        ToastUtils.showAppShortToast(toastContent);
        if (ServiceLocator.getLinemeService().getLineState() != ILineMeView.LineState.IDLE) {
            return;
        }

        // Mirrors enterChannel: video rooms leave the voice channel, while audio rooms release
        // only the mic seat.
        if (roomDetail.isVideoLiveRoom()) {
            // 退出语音频道
            RoomVoiceManager.INSTANCE.exitVoiceChannel(roomDetail.getRoomId(), new VoidResultCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        } else {
            RoomVoiceManager.INSTANCE.releaseMacSeat();
        }
    }

    /**
     * Runs the removal for the foreground room and then the hang-up room. Only the foreground
     * pass, marked by fromMyself, leaves the voice channel and shows the toast.
     */
    private void handleUserExitPosition(UserDetail userDetail, GamePosition gamePosition, boolean isKick) {
        // 前台房间
        handleUserExitPositionImpl(RoomManager.getInstance().getCurrentRoom(), userDetail, gamePosition, isKick, true);
        // 挂起房间
        handleUserExitPositionImpl(RoomManager.getInstance().getHangUpRoom(), userDetail, gamePosition, isKick, false);
    }

    private void handleUserExitPositionImpl(RoomDetail currRoom, UserDetail userDetail, GamePosition gamePosition, boolean isKick, boolean fromMyself) {

        if (currRoom.getRoomId() != gamePosition.roomId) {
            return;
        }

        // If removeUserFromPosition reports that nothing was removed, the handler stops before any
        // reset, toast or event.
        boolean removed = currRoom.removeUserFromPosition(gamePosition);
        if (!removed) {
            return;
        }

        if (userDetail.userId == currRoom.getCurrentUserId()) {
            // 重置用户的申请状态
            currRoom.setApplyStatus(0);
            currRoom.clearApplyExpireTime();
            // Kick and exit differ only in this text, which goes both to the toast and to
            // notifyUserExited.
            String toastContent = "你离开了游戏位";
            if (isKick) {
                toastContent = "你已被踢出了游戏位";
            }

            // The hang-up pass shows no toast, because the toast is shown inside leaveChannel.
            if (fromMyself) {
                // 如果自己从游戏位退出，离开语音频道
                leaveChannel(currRoom, toastContent);
            }

            // notifyUserExited runs for both rooms, unlike leaveChannel, and gets a UserDetail
            // built by fromUser from the message's user.
            RoomManager.getInstance().notifyUserExited(currRoom.getRoomId(), UserDetail.fromUser(userDetail), toastContent);

        }
        // Sent for any user whose removal succeeded, other users in the room included.
        EventRegistry.getInstance().sendEvent("room_user_exit_pos",
                new BundleBuilder()
                        .putInt("position", gamePosition.gamePosition)
                        .putParcelable("gamePosition", gamePosition)
                        .putParcelable("userDetail", userDetail)
                        .getBundle());
    }

    /**
     * Runs the application update for the foreground room and then the hang-up room, with no
     * difference between the two passes.
     */
    private void handleUserApplyPosition(GamePosition gamePosition, UserDetail userInfo) {
        // 前台房间
        handleUserApplyPositionImpl(userInfo, gamePosition, RoomManager.getInstance().getCurrentRoom());
        // 挂起房间
        handleUserApplyPositionImpl(userInfo, gamePosition, RoomManager.getInstance().getHangUpRoom());

    }

    private void handleUserApplyPositionImpl(UserDetail userDetail, GamePosition gamePosition, RoomDetail currRoom) {
        // Only applications from other users in this room grow the queue by one. The signed-in
        // user's own application is counted in applyPositionImpl when its request succeeds, so
        // also counting a push for it would add two for one application.
        if (gamePosition.roomId == currRoom.getRoomId() && userDetail.userId != currRoom.getCurrentUserId()) {
            // 不是自己
            currRoom.changeQueueSize(true);
            RoomManager.getInstance().notifyApplyQueueChanged(currRoom.roomInfo);

            EventRegistry.getInstance().sendEvent("room_user_apply_position",
                    new BundleBuilder()
                            .putParcelable("userDetail", userDetail)
                            .putParcelable("gamePosition", gamePosition)
                            .getBundle());
            // Room observers are told of the application as well.
            RoomManager.getInstance().notifyPositionApplied(currRoom.roomInfo, userDetail);
        }
    }

    /**
     * The two-argument overload fans out to the four-argument one below, first for the foreground
     * room with fromMyself true, then for the hang-up room with false.
     */
    private void handleUserRefusePosition(GamePosition gamePosition, UserDetail userInfo) {
        // 前台房间
        handleUserRefusePosition(userInfo, gamePosition, RoomManager.getInstance().getCurrentRoom(), true);
        // 挂起房间
        handleUserRefusePosition(userInfo, gamePosition, RoomManager.getInstance().getHangUpRoom(), false);
    }

    private void handleUserRefusePosition(UserDetail userDetail, GamePosition gamePosition, RoomDetail roomDetail, boolean fromMyself) {
        if (gamePosition.roomId != roomDetail.getRoomId()) {
            return;
        }

        // The queue shrinks by one for every refusal in a matching room, whoever was refused; for
        // example, 4 becomes 3.
        roomDetail.changeQueueSize(false);

        // Only the refused user's apply state is reset, and only the foreground pass shows the
        // toast.
        if (roomDetail.getCurrentUserId() == userDetail.userId) {
            if (fromMyself) {
                ToastUtils.showAppShortToast("管理员拒绝了你的上位请求");
            }

            roomDetail.setApplyStatus(0);
            roomDetail.clearApplyExpireTime();
        }
        // The result event goes out with applyResult false for every refusal, while the accept
        // path in handleUserEnterPositionImpl sends its true result only to managers.
        EventRegistry.getInstance().sendEvent("room_user_apply_result",
                new BundleBuilder()
                        .putBoolean("applyResult", false)
                        .putParcelable("gamePosition", gamePosition)
                        .putParcelable("userDetail", userDetail)
                        .getBundle());
        RoomManager.getInstance().notifyApplyQueueChanged(roomDetail.roomInfo);
    }

    /**
     * Only the foreground room is updated. A gamePositionApplyType of 1 turns the position switch
     * on and any other value turns it off; the look-on count is copied in the same step.
     */
    private void handleApplySwitchChange(RoomInfo roomInfo) {
        RoomDetail currRoom = RoomManager.getInstance().getCurrentRoom();
        // 点麦状态是否开启
        boolean positionSwitch = roomInfo.gamePositionApplyType == 1;

        if (currRoom.getRoomId() == roomInfo.id) {
            currRoom.setOnLookNum(roomInfo.onLookNumber);
            currRoom.setPositionSwitch(positionSwitch);
            RoomManager.getInstance().notifyMicStateChanged(positionSwitch);

        }

    }

    /**
     * 开启/关闭自动上下位
     *
     * @param enable   true = 开启，false = 关闭
     * @param callback 成功后回调
     */
    public void switchAutoGamePosition(final boolean enable, final VoidResultCallback callback) {
        // Manager-only: a non-manager gets a toast and no request is sent.
        final RoomDetail currRoom = RoomManager.getInstance().getCurrentRoom();
        if (!currRoom.isManager()) {
            ToastUtils.showAppShortToast("管理员才能操作");
            return;
        }
        HttpClient.create()
                .host(ChannelHost.CORE)
                .path("/client/1/room.setAutoGamePosition")
                .put("roomId", currRoom.getRoomId())
                .put("autoGamePosition", enable ? 1 : 0)
                .execute(new DataResultCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse data) {
                ToastUtils.ignoreMessage(enable ? "开启成功" : "关闭成功");
                // callback may be null. It is called only on success; a failure shows the error
                // toast and never calls it.
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // ChannelKeyParser turns the server's code and message into the key shown in the
                // toast. Every request in this class handles failure this way, and exitPosition
                // shows the toast only when showToast is set.
                ToastUtils.showAppShortToast(ChannelKeyParser.parseKey(code, msg).buildKey());
            }
        });
    }

    /**
     * 开启/关闭游戏位申请
     *
     * @param enable true = 开启，false = 关闭
     */
    public void switchApplyPosition(final boolean enable) {
        // Same manager check and request shape as switchAutoGamePosition, but with no callback.
        // The local switch state is changed only by handleApplySwitchChange when the config-change
        // command arrives.
        final RoomDetail currRoom = RoomManager.getInstance().getCurrentRoom();
        if (!currRoom.isManager()) {
            ToastUtils.showAppShortToast("管理员才能操作");
            return;
        }
        HttpClient.create()
                .host(ChannelHost.CORE)
                .path("/client/1/room.modifyGamePositionApply")
                .put("roomId", currRoom.getRoomId())
                .put("enable", enable ? 1 : 0)
                .execute(new DataResultCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse data) {
                ToastUtils.ignoreMessage(enable ? "开启成功" : "关闭成功");
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.showAppShortToast(ChannelKeyParser.parseKey(code, msg).buildKey());
            }
        });
    }

    /**
     * 处理申请上位
     */
    public void handleApplyPosition(final boolean apply, final UserDetail userDetail) {
        final RoomDetail currRoom = RoomManager.getInstance().getCurrentRoom();
        if (!currRoom.isManager()) {
            ToastUtils.showAppShortToast("管理员才能操作");
            return;
        }
        // apply chooses the path: true adds the user through addGamePosition, false rejects the
        // application. Both send inviteType 2, while inviteUser sends 3 and enterPositionImpl
        // sends 1 to addGamePosition.
        HttpClient.create()
                .host(ChannelHost.CORE)
                .path(apply ? "/client/1/room.addGamePosition" : "/client/1/room.rejectGamePositionApply")
                .putString("cgTicket", ServiceLocator.getAccountService().getCgTicket())
                .put("roomId", currRoom.getRoomId())
                .put("inviteType", 2)
                .put("targetUserId", userDetail.userId)
                .execute(new DataResultCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse data) {
                // Success changes no local state. Queue size and positions are changed only in the
                // agree and refuse handlers.
                ToastUtils.ignoreMessage(apply ? "同意上位成功" : "拒绝上位成功");
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.showAppShortToast(ChannelKeyParser.parseKey(code, msg).buildKey());
            }
        });
    }

    /**
     * 邀请上位
     */
    public void inviteUser(final UserDetail userDetail) {
        // Posts to the same addGamePosition path as handleApplyPosition, with inviteType 3, and
        // changes no local state on success.
        final RoomDetail currRoom = RoomManager.getInstance().getCurrentRoom();
        if (!currRoom.isManager()) {
            ToastUtils.showAppShortToast("管理员才能操作");
            return;
        }
        HttpClient.create()
                .host(ChannelHost.CORE)
                .path("/client/1/room.addGamePosition")
                .putString("cgTicket", ServiceLocator.getAccountService().getCgTicket())
                .put("roomId", currRoom.getRoomId())
                .put("targetUserId", userDetail.userId)
                .put("inviteType", 3)
                .execute(new DataResultCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse data) {
                ToastUtils.ignoreMessage("邀请成功");
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.showAppShortToast(ChannelKeyParser.parseKey(code, msg).buildKey());
            }
        });
    }

    /**
     * 踢人下位
     */
    public void tickUser(final UserDetail userDetail) {
        // Posts kickOutGamePosition for the target user. The local removal and the kick toast come
        // from handleUserExitPositionImpl on the kick command, not from this callback.
        final RoomDetail currRoom = RoomManager.getInstance().getCurrentRoom();
        if (!currRoom.isManager()) {
            ToastUtils.showAppShortToast("管理员才能操作");
            return;
        }
        HttpClient.create()
                .host(ChannelHost.CORE)
                .path("/client/1/room.kickOutGamePosition")
                .putString("cgTicket", ServiceLocator.getAccountService().getCgTicket())
                .put("roomId", currRoom.getRoomId())
                .put("targetUserId", userDetail.userId)
                .execute(new DataResultCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse data) {
                ToastUtils.ignoreMessage("踢出成功");
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.showAppShortToast(ChannelKeyParser.parseKey(code, msg).buildKey());
            }
        });
    }

    /**
     * 进入游戏位
     */
    public void enterPosition() {
        // room and userId are read before the confirm step, so the request uses the room that was
        // current when the call was made.
        final RoomDetail room = RoomManager.getInstance().getCurrentRoom();
        final long userId = room.getCurrentUserId();
        if (!room.isManager()) {
            ToastUtils.showAppShortToast("管理员才能操作");
            return;
        }
        // The request is sent only from the first Runnable passed to leaveRoomWithConfirm; the
        // second is empty. The final argument here is 3, where applyPositionPre passes 1.
        RoomManager.getInstance().leaveRoomWithConfirm(RoomManager.getInstance().getHangUpRoom(), new Runnable() {
            @Override
            public void run() {
                enterPositionImpl(room, userId);
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        }, 3);
    }

    /**
     * Adds the signed-in user with inviteType 1 and, on success, applies the returned position
     * locally through the push handler's enter path.
     */
    private void enterPositionImpl(final RoomDetail room, long userId) {
        HttpClient.create()
                .host(ChannelHost.CORE)
                .path("/client/1/room.addGamePosition")
                .put("roomId", room.getRoomId())
                .put("targetUserId", userId)
                .putString("cgTicket", ServiceLocator.getAccountService().getCgTicket())
                .put("inviteType", 1)
                .execute(new DataResultCallback<GamePositionBo>() {
            @Override
            public void onSuccess(GamePositionBo positionBo) {
                ToastUtils.ignoreMessage("上位成功");
                // A response without a position or its user is routed to onFailure with an empty
                // code, so the user sees an error toast and no state changes.
                if (positionBo.gamePosition == null || positionBo.gamePosition.userInfo == null) {
                    onFailure("", "位置或用户信息缺失");
                    return;
                } else {
                    // The room id and user id are filled in so the roomId filter in
                    // handleUserEnterPositionImpl matches the foreground room.
                    positionBo.gamePosition.roomId = room.getRoomId();
                    positionBo.gamePosition.userId = positionBo.gamePosition.userInfo.userId;
                    // 直接修改状态
                    handleUserEnterPosition(positionBo.gamePosition.userInfo, positionBo.gamePosition, false);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.showAppShortToast(ChannelKeyParser.parseKey(code, msg).buildKey());
            }
        });
    }

    /**
     * 申请游戏位
     */
    public void applyPosition() {
        // The application runs only after checkLoginThen, given this message, runs the Runnable.
        // The chain is then applyPositionPre, then applyPositionImpl.
        RoomManager.getInstance().checkLoginThen("登录才能申请游戏位哦", new Runnable() {
            @Override
            public void run() {
                applyPositionPre();
            }
        });
    }

    /**
     * Leaves the hang-up room through leaveRoomWithConfirm with argument 1, then continues to
     * applyPositionImpl only from the first Runnable; the second is empty.
     */
    private void applyPositionPre() {
        RoomManager.getInstance().leaveRoomWithConfirm(RoomManager.getInstance().getHangUpRoom(), new Runnable() {
            @Override
            public void run() {
                applyPositionImpl();
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        }, 1);
    }

    /**
     * Both rooms are fetched once, before the phone-binding check, and the callbacks reuse these
     * references.
     */
    private void applyPositionImpl() {
        final RoomDetail room = RoomManager.getInstance().getCurrentRoom();
        final RoomDetail hangUpRoom = RoomManager.getInstance().getHangUpRoom();
        room.getCurrentUserId();
        // underApply stops a second application locally, before any phone check or request.
        if (room.underApply()) {
            ToastUtils.showAppShortToast("你已经申请游戏了");
            return;
        }
        // The request goes out only from checkBindPhone's onSuccess. onError and onCancel are
        // empty, so either one ends the flow with no message.
        ServiceLocator.getAccountService().checkBindPhone(LoginOptions.create("room"), new BindPhoneCallback() {
            @Override
            public void onSuccess() {
                HttpClient.create()
                        .host(ChannelHost.CORE)
                        .path("/client/1/room.applyGamePosition")
                        .put("roomId", room.getRoomId())
                        .put("targetUserId", ServiceLocator.getAccountService().getUid())
                        .putString("cgTicket", ServiceLocator.getAccountService().getCgTicket())
                        .execute(new DataResultCallback<PositionApplyResponse>() {
                    @Override
                    public void onSuccess(PositionApplyResponse data) {
                        // A hang-up room id above 0 counts as present. Its apply status is reset
                        // and the current user is removed from its positions, here by user id
                        // rather than by a GamePosition.
                        if (hangUpRoom.getRoomId() > 0) {
                            hangUpRoom.setApplyStatus(0);
                            // 可能从游戏位退出
                            hangUpRoom.removeUserFromPosition(room.getCurrentUserId());
                        }
                        // If the current room already shows the user in a position, the queue,
                        // status and events are left unchanged.
                        if (room.hasInPosition()) {
                            // 已经在游戏位，不需要处理
                            return;
                        }
                        // 更新申请次序和过期时间
                        room.changeQueueSize(true);
                        // Status 1 is set after the queue grows by one, for example from 2 to 3.
                        // Because handleUserApplyPositionImpl skips the user's own push, this is
                        // where the signed-in user's application adds to the count.
                        room.setApplyStatus(1);
                        // The expiry time is stored only when addGamePosition is 0. Other values
                        // leave it as it was, while the status is still set to 1.
                        if (data.addGamePosition == 0) {
                            // 只有0的时候，才走申请流程
                            room.setApplyExpireTime(data.expireTime, data.currentTime, data.queueTime);
                        }
                        // A bare GamePosition with only roomId set is sent, so listeners get no
                        // position number or userInfo from this event.
                        GamePosition gamePosition = new GamePosition();
                        gamePosition.roomId = room.getRoomId();
                        EventRegistry.getInstance().sendEvent("room_user_apply_position",
                                new BundleBuilder()
                                        .putParcelable("userDetail", room.currentUserInfo)
                                        .putParcelable("gamePosition", gamePosition)
                                        .getBundle());
                        RoomManager.getInstance().notifyApplyQueueChanged(room.roomInfo);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtils.showAppShortToast(ChannelKeyParser.parseKey(code, msg).buildKey());
                    }
                });
            }

            @Override
            public void onError(String source, int code, String msg) {

            }

            @Override
            public void onCancel() {

            }
        });


    }

    /**
     * 退出游戏位
     */
    public void exitPosition(final boolean showToast) {
        // room and userId are captured before the request. The callback then exits from whatever
        // position the room holds when the response arrives.
        final RoomDetail room = RoomManager.getInstance().getCurrentRoom();
        final long userId = room.getCurrentUserId();
        // When the user holds no position, no request is made, and the toast appears only if
        // showToast is set.
        if (!room.hasInPosition()) {
            if (showToast) {
                ToastUtils.showAppShortToast("当前不在任何游戏位中");
            }
            return;
        }
        HttpClient.create()
                .host(ChannelHost.CORE)
                .path("/client/1/room.logoutGamePosition")
                .put("roomId", room.getRoomId())
                .put("targetUserId", userId)
                .putString("cgTicket", ServiceLocator.getAccountService().getCgTicket())
                .execute(new DataResultCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse data) {
                // If the room no longer reports a position for the user when the response arrives,
                // nothing further is done.
                GamePosition position = room.getCurrentInPosition();
                if (position == null) {
                    return;
                }
                // roomId and userId are filled in so the room filter in handleUserExitPositionImpl
                // matches. The exit is then handled as a non-kick for both rooms.
                position.roomId = room.getRoomId();
                position.userId = position.userInfo.userId;
                handleUserExitPosition(room.currentUserInfo, position, false);
            }

            @Override
            public void onFailure(String code, String msg) {
                // showToast also governs the failure toast, so a call made with it false shows
                // nothing on error either.
                if (showToast) {
                    ToastUtils.showAppShortToast(ChannelKeyParser.parseKey(code, msg).buildKey());
                }
            }
        });
    }
}
