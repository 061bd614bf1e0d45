/*
 * Keeps one process-wide voice-chat state for room channels and sends join, leave and mic-seat
 * requests to VoiceChatManager, which reports results back through the VoiceCallback methods
 * implemented here. enterVoiceChannel and exitVoiceChannel record a pending room id and queue the
 * caller's callbacks. onJoinChannelResult and onLeaveChannelResult match the reported channel name
 * against that pending id, update the state fields and then call the queued callbacks. Mic control
 * requests a seat, enables the microphone and reports the mic status to the server over HTTP.
 * Pushed mic-status changes of other users update the cached room positions, and volume
 * indications are gathered into a speaker set for registered listeners.
 */
package com.renlaro.app.room;

import android.app.Application;
import android.support.annotation.UiThread;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.voicechat.CallbackResult;
import com.renlaro.app.businessbase.modelapi.voicechat.VoiceCallback;
import com.renlaro.app.businessbase.modelapi.voicechat.VoiceChannelInfo;
import com.renlaro.app.businessbase.modelapi.voicechat.VoiceStatsListener;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.permission.Permissions;
import com.renlaro.app.libraries.permission.PermType;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.room.pojo.GamePosition;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.pojo.msg.GamePositionMsgData;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.PushCommandHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 游戏语聊管理类
 */
public enum RoomVoiceManager implements VoiceCallback {

    /**
     * The single enum constant gives one shared instance. Its constructor registers it with
     * VoiceChatManager, so this instance receives the channel and mic results handled below.
     */
    INSTANCE;

    private static final String LOG_TAG = "RoomVoiceManager###";

    /**
     * Preference keys that record whether the mic permission was refused and when.
     * onRequestMicSeatResult writes them and enterMacSeat reads them.
     */
    private static final String SP_KEY_REFUSE_PERMISSION = "refuse_audio_permission";
    private static final String SP_KEY_REFUSE_PERMISSION_TIME = "refuse_audio_permission_time";

    /**
     * Length in milliseconds of the window for gathering speaker ids. cacheUids counts each volume
     * callback as 500 ms, so a window holding speakers ends on the fifth callback, because 5 * 500
     * = 2500 > 2000.
     */
    private final int mAudioVolumnIndicateInLiveRoom = 2000;

    /**
     * Callbacks waiting on the join of mEnteringRoomId. When the join result arrives, all of them
     * are called and the list is cleared.
     */
    private List<VoidResultCallback> mJoinChannelCallback;

    /**
     * Callbacks waiting on the leave of mExitingRoomId. When the leave result arrives, all of them
     * are called and the list is cleared.
     */
    private List<VoidResultCallback> mLeaveChannelCallback;

    /**
     * Listeners that receive the gathered speaker ids on every volume callback. Because this is a
     * set, adding the same listener twice keeps only one entry.
     */
    private Set<VoiceStatsListener> mAudioVolumeListenerList;

    /**
     * Channel state. mIsInChannel and mCurrentRoomId describe the joined room. mEnteringRoomId and
     * mExitingRoomId are nonzero only while a join or a leave is pending, and 0 means nothing is
     * pending.
     */
    private boolean mIsInChannel;
    private long mCurrentRoomId;
    private long mEnteringRoomId;
    private long mExitingRoomId;
    /**
     * Number of volume callbacks since the speaker set was last cleared.
     */
    private int mAudioCallbackCount;
    /**
     * Union of the uids reported as speaking during the current window.
     */
    private final Set<Integer> mSpeakerIds;

    RoomVoiceManager() {
        mJoinChannelCallback = new ArrayList<>();
        mLeaveChannelCallback = new ArrayList<>();
        mAudioVolumeListenerList = new HashSet<>();
        mIsInChannel = false;
        mAudioCallbackCount = 0;
        mSpeakerIds = new HashSet<>();
        // Registers this instance for voice results before any join can be sent through it.
        VoiceChatManager.instance().addCallback(this);
    }

    /**
     * 注册push消息
     */
    public void registerPushMsg(PushCommandHandler handler) {
        // handlePushMsg checks for the same command name, so both methods deal with the same push.
        MessageCenter.getInstance().registerPushHandler("cmd_custom_cg_user_mike_status_change", handler);
    }

    /**
     * 进入房间
     */
    public void enterVoiceChannel(long roomId, long appId, boolean force, VoidResultCallback callback) {
        // The checks run in this order. A zero id is ignored and the callback is not called. A
        // pending join queues the callback for the same room or fails it for another room. A
        // pending leave of this room fails it. Being in the room already succeeds at once.
        // Otherwise the current room is left first, if there is one or force is set, and then the
        // new room is joined. Example: in room 5, entering 7 leaves 5, and only when that leave
        // succeeds does enterVoiceChannelImpl run for 7.
        LogFacade.infoObject(LOG_TAG + " enter channel " + roomId);

        // Zero is the "no room" value of the state fields, so it can never be entered.
        if (roomId == 0) {
            return;
        }

        if (mEnteringRoomId > 0) {
            LogFacade.infoObject(LOG_TAG + " enter channel " + roomId + " Now is entering " + mEnteringRoomId);
            if (callback != null) {
                if (mEnteringRoomId == roomId) {
                    mJoinChannelCallback.add(callback);
                } else {
                    callback.onError(0, "正在加入频道:" + mEnteringRoomId + " 无法加入频道:" + roomId);
                }
            }
            return;
        }

        // Entering a room that is still being left is refused until the leave result resets
        // mExitingRoomId.
        if (roomId == mExitingRoomId) {
            if (callback != null) {
                callback.onError(0, "正在退出频道:" + roomId);
            }
            return;
        }

        if (inChannel(roomId)) {
            if (callback != null) {
                callback.onSuccess();
            }
            LogFacade.infoObject(LOG_TAG + " enter channel already in " + roomId);
            return;
        }

        // With force set but no channel joined, mCurrentRoomId is 0. If no leave is pending,
        // exitVoiceChannel then finds nothing to leave and calls onSuccess at once, which goes on
        // to the join.
        if (mIsInChannel || force) {
            LogFacade.infoObject(LOG_TAG + " enter channel exit channel first " + mCurrentRoomId);

            exitVoiceChannel(mCurrentRoomId,
                    new VoidResultCallback() {
                        @Override
                        public void onSuccess() {
                            enterVoiceChannelImpl(roomId, appId, callback);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (callback != null) {
                                // mCurrentRoomId is read when the error arrives, not when the
                                // leave was requested.
                                callback.onError(0, "加入频道失败:" + roomId + " 无法退出频道:" + mCurrentRoomId);
                            }
                        }
                    }
            );
        } else {
            enterVoiceChannelImpl(roomId, appId, callback);
        }
    }

    @UiThread
    public void enterVoiceChannel(long roomId, long appId, VoidResultCallback callback) {
        // Overload without force. It joins directly unless a channel is already joined.
        enterVoiceChannel(roomId, appId, false, callback);
    }

    private void enterVoiceChannelImpl(long roomId, long appId, VoidResultCallback callback) {
        LogFacade.infoObject(LOG_TAG + " enter channel impl " + roomId);

        // The channel name is the prefix plus the room id, so room 42 gives "room_42". The result
        // handlers check the end of this name against the pending id.
        String channelId = getRoomChannelPrefix() + roomId;
        // Set before joinChannel, so a result delivered for this channel finds the pending id.
        mEnteringRoomId = roomId;
        Map<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("roomId", roomId);
        // The cast keeps only the low 32 bits of appId.
        VoiceChatManager.instance().joinChannel(channelId, (int) appId, extraInfo);
        if (callback != null) {
            // The callback is only queued here. It is called from onJoinChannelResult.
            mJoinChannelCallback.add(callback);
        }
    }

    /**
     * 退出房间
     */
    public void exitVoiceChannel(VoidResultCallback callback) {
        // Leaves whatever room is current. When no room is joined and no leave is pending, the id
        // is 0 and the callback gets onSuccess at once.
        exitVoiceChannel(mCurrentRoomId, callback);
    }

    @UiThread
    public void exitVoiceChannel(long roomId, VoidResultCallback callback) {
        // A pending leave queues the callback for the same room or fails it for another room. When
        // this room is joined, it marks mExitingRoomId, asks VoiceChatManager to leave and queues
        // the callback. Otherwise it reports success at once, because there is nothing to leave.
        LogFacade.infoObject(LOG_TAG + " exit channel " + roomId);

        if (mExitingRoomId > 0) {
            LogFacade.infoObject(LOG_TAG + " exit channel " + roomId + " Now is exiting " + mExitingRoomId);

            if (callback != null) {
                if (mExitingRoomId == roomId) {
                    mLeaveChannelCallback.add(callback);
                } else {
                    callback.onError(0, "正在退出频道:" + mExitingRoomId + " 无法退出频道:" + roomId);
                }
            }
            return;
        }

        if (mEnteringRoomId > 0 && mEnteringRoomId == roomId) {
            if (callback != null) {
                callback.onError(0, "正在加入频道:" + roomId);
            }
        }

        if (inChannel(roomId)) {
            // Set before leaveChannel, so onLeaveChannelResult accepts the result for this room's
            // channel name.
            mExitingRoomId = roomId;
            LogFacade.infoObject(LOG_TAG + " exit channel impl " + roomId);
            VoiceChatManager.instance().leaveChannel();

            if (callback != null) {
                mLeaveChannelCallback.add(callback);
            }
            return;
        }

        if (callback != null) {
            callback.onSuccess();
        }

        LogFacade.infoObject(LOG_TAG+" exit channel already not in " + roomId);
    }

    public boolean inChannel(long roomId) {
        // True only after a join has been confirmed. A room that is still being entered does not
        // count.
        return mIsInChannel && mCurrentRoomId == roomId;
    }

    @UiThread
    public void exitVoiceChannelForce() {
        LogFacade.infoObject(LOG_TAG + " exit channel force");
        // Pending leave callbacks are dropped and are never called. mExitingRoomId is set to the
        // current room here, so the leave result is accepted.
        mLeaveChannelCallback.clear();
        mExitingRoomId = mCurrentRoomId;
        // This skips the pending and in-channel checks of exitVoiceChannel, so leaveChannel is
        // called even while another leave is pending.
        VoiceChatManager.instance().leaveChannel();
    }

    /**
     * 申请麦位，没有录音权限时按之前的拒绝记录处理
     */
    public void enterMacSeat(boolean speaker) {
        // With RECORD_AUDIO granted, the seat is requested at once. Otherwise, if a refusal was
        // recorded and hasPermissions on the raw permission list returns true, the
        // permission-error branch of onRequestMicSeatResult runs. If not, the seat is requested
        // unless the last refusal was less than 2500 ms ago. Example: refused at t and called at
        // t+1000 gives 1000 < 2500, so nothing happens.
        LogFacade.infoObject(LOG_TAG + " enter channel seat " + mCurrentRoomId);
        Application application = AppContext.getInstance().getApplication();

        boolean canRequest = Permissions.hasPermission(application, PermType.RECORD_AUDIO);

        if (canRequest) {
            VoiceChatManager.instance().requestMicSeat(speaker);
        } else {
            /**
             * 之前拒绝过麦克风权限,且当前麦克风权限还是被拒绝
             */
            boolean beforeRefuse = AppContext.getInstance().getPreferences().getBoolean(SP_KEY_REFUSE_PERMISSION,
                    false);

            boolean hasPermission = Permissions.hasPermissions(application,
                    PermType.RECORD_AUDIO.permissions);

            // A missing timestamp reads as 0, so the difference is the whole current time and the
            // request is allowed.
            boolean disableRequest = (System.currentTimeMillis() - AppContext.getInstance().getPreferences().getLong(
                    SP_KEY_REFUSE_PERMISSION_TIME, 0) < 2500);

            if (beforeRefuse && hasPermission) {
                onRequestMicSeatResult(CallbackResult.MicSeatState.REQUEST_MIC_PERMISSION_ERROR);
            } else if (!disableRequest) {
                VoiceChatManager.instance().requestMicSeat(speaker);
            }
        }
    }

    /**
     * 麦下释放
     */
    public void releaseMacSeat() {
        LogFacade.infoObject(LOG_TAG + " exit channel seat " + mCurrentRoomId);
        // The release result arrives in onReleaseMicSeatResult, which only logs it.
        VoiceChatManager.instance().releaseMicSeat();
    }


    /**
     * 申请打开麦克风，并记录麦克风状态
     */
    public boolean tryOpenMic() {
        // Opens the mic only when it is closed, then reads the state back from VoiceChatManager
        // and stores that. Example: when the room forbids speaking, openMic returns early, so
        // false is both stored and returned.
        if (!isMicOpen()) {
            openMic(true);
        }
        boolean isopen = isMicOpen();
        AppContext.getInstance().getPreferences().putBoolean("sp_room_mic_open", isopen);
        return isopen;
    }

    /**
     * 申请关闭麦克风，并记录麦克风状态
     */
    public boolean tryCloseMic() {

        // The return value is true when the mic is still open after the attempt, so true here
        // means closing did not take effect.
        if (isMicOpen()) {
            closeMic(true);
        }
        boolean stillOpen = isMicOpen();
        AppContext.getInstance().getPreferences().putBoolean("sp_room_mic_open", stillOpen);
        return stillOpen;
    }

    /**
     * 切换麦状态
     */
    public boolean toggleVoice() {
        // Returns the new mic state. Unlike tryOpenMic and tryCloseMic, it does not store that
        // state in preferences.
        if (isMicOpen()) {
            closeMic(true);
            return isMicOpen();
        } else {
            openMic(true);
            return isMicOpen();
        }
    }

    public boolean isMicOpen() {
        return VoiceChatManager.instance().isMicOpened();
    }

    /**
     * 麦上打开麦克风
     *
     * @param updateServerState
     *         是否需要和cg服务器同步
     */
    public void openMic(boolean updateServerState) {
        // Does nothing when the current room is unknown, and shows a toast and stops when the room
        // forbids speaking. Otherwise it requests a speaker seat, enables the mic and, if asked,
        // reports the state read back after enabling.
        LogFacade.infoObject(LOG_TAG + " openMac " + mCurrentRoomId);
        RoomDetail room = RoomManager.getInstance().findRoomById(mCurrentRoomId);
        if (room == null) {
            return;
        }

        if (!room.canSpeak()) {
            ToastUtils.showAppShortToast("你被禁麦了，请联系管理员解封");
            return;
        }

        // The seat result arrives later in onRequestMicSeatResult, which on success or on a
        // permission error also reports the mic state to the server.
        enterMacSeat(true);
        VoiceChatManager.instance().setMicrophoneEnable(true);

        if (!updateServerState) {
            return;
        }

        syncMikeStatusToServer(room.getRoomId(), isMicOpen());
    }

    /**
     * 直接打开麦，不申请麦位，开麦成功后同步给服务器
     */
    public void openMic() {
        // Returns without notice when the room is unknown or speaking is forbidden. It reports to
        // the server only if the mic reads as open after enabling, so a failed enable sends
        // nothing.
        LogFacade.infoObject(LOG_TAG + " openMac " + mCurrentRoomId);
        RoomDetail room = RoomManager.getInstance().findRoomById(mCurrentRoomId);
        if (room == null) {
            return;
        }

        if (!room.canSpeak()) {
            return;
        }

        VoiceChatManager.instance().setMicrophoneEnable(true);
        if (VoiceChatManager.instance().isMicOpened()) {
            syncMikeStatusToServer(room.getRoomId(), isMicOpen());
        }
    }

    /**
     * 麦上关闭麦克风
     *
     * @param updateServerState
     *         是否需要和cg服务器同步
     */
    public void closeMic(boolean updateServerState) {
        // Returns with no effect when the mic is already closed, so no event or report is sent
        // then. The mic is disabled before the room lookup, so it is closed even when the room is
        // unknown.
        LogFacade.infoObject(LOG_TAG + " closeMac " + mCurrentRoomId);

        if (!isMicOpen()) {
            return;
        }

        VoiceChatManager.instance().setMicrophoneEnable(false);
        RoomDetail room = RoomManager.getInstance().findRoomById(mCurrentRoomId);

        if (room == null) {
            return;
        }
        // Broadcasts room_position_change with the user's own position. The same event is sent on
        // seat success and on pushed status changes.
        RoomManager.getInstance().notifyMicReset();
        EventRegistry.getInstance().sendEvent("room_position_change", new BundleBuilder()
                .putInt("position", room.getCurrentGamePositionPosition()).getBundle());

        if (!updateServerState) {
            return;
        }

        syncMikeStatusToServer(room.getRoomId(), isMicOpen());
    }

    /**
     * 同步麦克风状态给cg server
     */
    private void syncMikeStatusToServer(long roomId, final boolean open) {
        // mikeStatus is sent as 1 for open and 2 for closed. A failure shows a toast built by
        // ChannelKeyParser.rewriteKey, while a success is only logged.
        HttpClient.create().setHost(ChannelHost.CORE)
                .setPath("/client/1/room.syncMikeStatus")
                .addParam("roomId", roomId)
                .addParam("mikeStatus", open ? 1 : 2)
                .execute(new DataResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        LogFacade.debugObject("#%s %s", LOG_TAG, (open ? "开麦" : "关麦") + "状态同步成功");
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(code, msg));
                        LogFacade.debugObject("#%s %s", LOG_TAG, (open ? "开麦" : "关麦") + "状态同步失败" + code + msg);
                    }
                });
    }

    public boolean handlePushMsg(String infoCode, Object data) {
        // Returns true for the mic-status command even when the payload parses to null, so the
        // push counts as handled. Any other command returns false. The data is cast to String and
        // parsed by fastjson.
        boolean handle = false;

        if ("cmd_custom_cg_user_mike_status_change".equals(infoCode)) {
            handle = true;
            GamePositionMsgData dataInfo = JSONObject.parseObject((String) data, GamePositionMsgData.class);
            if (dataInfo != null) {
                handleUserMikeStatusChange(dataInfo.gamePositionInfo);
            }
        }

        return handle;
    }

    /**
     * 处理某个用户他麦克风状态变更
     */
    private void handleUserMikeStatusChange(final GamePosition position) {
        /**
         * 判断房间Id是否正确
         */
        RoomDetail currentRoom = RoomManager.getInstance().findRoomById(mCurrentRoomId);
        // Acts only when the current room is known and the push is for that room. It walks the
        // cached positions in list order and stops at the first free one. Otherwise it copies the
        // mike status to the entry with the same position number. Example: with occupied positions
        // 1 and 2 followed by a free one, a push for 2 is applied, while a push for 4 reaches the
        // free entry first and is dropped.
        if (currentRoom != null) {

            if (currentRoom.getRoomId() != position.roomId) {
                return;
            }

            /**
             * 查看麦位是否有用户，遇到空麦位则不再处理
             */
            int changedGP = -1;
            if (currentRoom.gamePositionInfo != null && !currentRoom.gamePositionInfo.isEmpty()) {
                for (GamePosition group : currentRoom.gamePositionInfo) {
                    if (group.isPositionFree()) {
                        return;
                    }

                    /**
                     * 麦位有用户
                     */
                    if (group.gamePosition == position.gamePosition) {
                        group.mikeStatus = position.mikeStatus;
                        changedGP = group.gamePosition;
                        break;
                    }
                }
            }

            // -1 means no matching occupied position was found, so no event is sent.
            if (changedGP != -1) {
                EventRegistry.getInstance().sendEvent("room_position_change", new BundleBuilder()
                        .putInt("position", changedGP).getBundle());
            }
        }
    }

    /**
     * 音量回调，累计说话用户后通知监听者
     */
    @Override
    public void onAudioVolumeIndication(int[] uids) {
        // Ignored outside a channel. Each callback hands listeners the whole set gathered in the
        // current window, not only this call's uids. When cacheUids reports the window as full,
        // the set and the counter are reset after that delivery.
        if (mIsInChannel) {
            boolean needNotify = cacheUids(uids);
            int[] array = new int[mSpeakerIds.size()];
            int idx = 0;
            for (int uid : mSpeakerIds) {
                array[idx++] = uid;
            }

            for (VoiceStatsListener listener : mAudioVolumeListenerList) {
                // The second and third arguments are always 0 and -1 here.
                listener.onVoiceStats(array, 0, (long) -1);
            }

            if (needNotify) {
                clearUidCache();
            }
        }
    }

    private void clearUidCache() {
        mAudioCallbackCount = 0;
        mSpeakerIds.clear();
    }

    private boolean cacheUids(int[] uids) {
        boolean needNotify = false;
        // The call is counted before the size check, so calls with no speakers still add to the
        // count. While the set is empty, the method never reports full. Example: five empty calls
        // followed by one with uid 7 gives a count of 6, and 6 * 500 = 3000 > 2000, so it returns
        // true at once.
        mAudioCallbackCount++;

        if (uids != null && uids.length > 0) {
            for (int uid : uids) {
                mSpeakerIds.add(uid);
            }
        }

        if (mSpeakerIds.size() == 0) {
            return needNotify;
        } else if (mAudioCallbackCount * 500 > mAudioVolumnIndicateInLiveRoom) {
            needNotify = true;
        }
        return needNotify;
    }

    /**
     * Users joining, leaving or being lost are not tracked in this class.
     */
    @Override
    public void onUserJoined(String channelName, long userId) {
        // NO-OP
    }

    @Override
    public void onUserLeave(long userId) {
        // NO-OP
    }

    @Override
    public void onUserLost(long userId) {
        // NO-OP
    }

    @Override
    public void onJoinChannelResult(final CallbackResult.ChannelResult result, final VoiceChannelInfo channelInfo) {

        // The state change runs in a task given to AppTaskExecutor. The id check reads
        // mEnteringRoomId inside that task, so the result is matched against the pending id as it
        // is when the task runs.
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogFacade.infoObject("%s onJoinChannelResult : %s", LOG_TAG,
                        result.name() + " " + channelInfo.toString());

                // Drops results whose channel name does not end with the pending room id.
                if (!channelInfo.channelName.endsWith(String.valueOf(mEnteringRoomId))) {
                    return;
                }

                switch (result) {
                    case JOIN_CHANNEL_SUCCESS: {
                        // The pending room becomes current and the pending id is cleared before
                        // the callbacks run, so inChannel already reports the new room inside
                        // them.
                        mIsInChannel = true;
                        mCurrentRoomId = mEnteringRoomId;
                        mEnteringRoomId = 0;
                        if (!mJoinChannelCallback.isEmpty()) {
                            dispatchActionSuccess(mJoinChannelCallback);
                            mJoinChannelCallback.clear();
                        }
                        BizLogBuilder.createTech("voice_chat_join_channel_result")
                                .putValue("code", 10)
                                .putValue("k1", channelInfo.toString()).commitAsync();
                    }
                    break;
                    // Every failure only clears the pending id, so the earlier in-channel state
                    // stays as it was.
                    case JOIN_CHANNEL_FAIL_INVALID_TOKEN: {

                        mEnteringRoomId = 0;
                        BizLogBuilder.createTech("voice_chat_join_channel_result")
                                .putValue("code", 11)
                                .putValue("k1", channelInfo.toString()).commitAsync();

                        // The user sees the network toast before the queued callbacks get code 0.
                        onTokenGetError();
                        if (!mJoinChannelCallback.isEmpty()) {
                            dispatchActionError(mJoinChannelCallback, 0, "invalid token");
                            mJoinChannelCallback.clear();
                        }
                    }
                    break;
                    default: {
                        // Any other result fails the callbacks with code 1. Unlike the other
                        // branches, the channel info is not logged here.
                        mEnteringRoomId = 0;

                        BizLogBuilder.createTech("voice_chat_join_channel_result")
                                .putValue("code", 12)
                                .commitAsync();

                        if (!mJoinChannelCallback.isEmpty()) {
                            dispatchActionError(mJoinChannelCallback, 1, "other error");
                            mJoinChannelCallback.clear();
                        }
                    }
                    break;
                }
            }
        });
    }

    private void dispatchActionSuccess(List<VoidResultCallback> actionCallback) {
        // Calls each callback in queue order. The callers clear the list afterwards.
        LogFacade.infoObject(LOG_TAG + " " + actionCallback.size());
        for (VoidResultCallback callback : actionCallback) {
            callback.onSuccess();
        }
    }

    private void dispatchActionError(List<VoidResultCallback> actionCallback, int code, String msg) {
        // Same order as dispatchActionSuccess, with the same code and message passed to each
        // callback.
        for (VoidResultCallback callback : actionCallback) {
            callback.onError(code, msg);
        }
    }

    @Override
    public void onLeaveChannelResult(final CallbackResult.ChannelResult result, final VoiceChannelInfo channelInfo) {
        // Unlike the join handler, the suffix check here runs on the calling thread before the
        // task is queued. Results whose name does not end with mExitingRoomId are dropped.
        if (channelInfo.channelName.endsWith(String.valueOf(mExitingRoomId))) {

            AppTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LogFacade.infoObject("%s onLeaveChannelResult %s", LOG_TAG, result + " " + channelInfo
                            .toString());
                    switch (result) {

                        // A successful leave resets all three state fields. Any failure resets
                        // mExitingRoomId and fails the queued callbacks.
                        case LEVAE_CHANNEL_SUCCESS: {
                            mIsInChannel = false;
                            // With mCurrentRoomId back at 0, a later exitVoiceChannel(callback)
                            // reports success at once.
                            mCurrentRoomId = 0;
                            mExitingRoomId = 0;
                            BizLogBuilder.createTech("voice_chat_leave_channel_result")
                                    .putValue("code", 10)
                                    .putValue("k1", channelInfo.toString()).commitAsync();

                            if (!mLeaveChannelCallback.isEmpty()) {
                                dispatchActionSuccess(mLeaveChannelCallback);
                                mLeaveChannelCallback.clear();
                            }
                        }
                        break;
                        case LEVAE_CHANNEL_FAIL_SERVER_REJECT: {
                            mExitingRoomId = 0;
                            BizLogBuilder.createTech("voice_chat_leave_channel_result")
                                    .putValue("code", 12)
                                    .putValue("k1", channelInfo.toString()).commitAsync();

                            if (!mLeaveChannelCallback.isEmpty()) {
                                dispatchActionError(mLeaveChannelCallback, 0, "服务器拒绝");
                                mLeaveChannelCallback.clear();
                            }
                        }
                        break;
                        default: {
                            mExitingRoomId = 0;
                            if (!mLeaveChannelCallback.isEmpty()) {
                                dispatchActionError(mLeaveChannelCallback, 1, "other error");
                                mLeaveChannelCallback.clear();
                            }
                        }
                        break;
                    }
                }
            });
        }
    }

    public void onTokenGetError() {
        // Only logs and shows a toast. The join handler calls it on an invalid token.
        LogFacade.debugObject("#%s onTokenGetError", LOG_TAG);
        ToastUtils.showAppShortToast("网络出现抖动，暂时无法参与语聊，可以稍后退出重试");
    }

    @Override
    public void onRequestMicSeatResult(final CallbackResult.MicSeatState micSeatState) {
        // Needs a known current room. A permission error closes the mic, reports the state, logs
        // code 12 and records the refusal time that enterMacSeat uses to skip requests for 2500
        // ms. A not-initialised error logs 11 and shows a toast. Success logs 10, broadcasts the
        // position, reports the mic state and clears the refusal flag. Other states do nothing.
        LogFacade.debugObject("#%s onRequestMicSeatResult %s", LOG_TAG, micSeatState);

        RoomDetail detail = RoomManager.getInstance().findRoomById(mCurrentRoomId);
        if (detail == null) {
            return;
        }

        // enterMacSeat also calls this method directly with this state when a refusal is on
        // record.
        if (micSeatState == CallbackResult.MicSeatState.REQUEST_MIC_PERMISSION_ERROR) {

            if (detail.hasInPosition()) {
                ToastUtils.showAppShortToast("你拒绝了麦克风权限，无法参与语聊");
            } else {
                ToastUtils.showAppShortToast("你拒绝了麦克风权限，无法参与语聊");
            }

            // closeMic(true) already syncs the state when the mic was open. This extra sync also
            // reports the state when the mic was already closed.
            closeMic(true);
            syncMikeStatusToServer(detail.getRoomId(), isMicOpen());

            BizLogBuilder.createTech("voice_chat_open_mic_result")
                    .putValue("code", 12)
                    .commitAsync();

            AppContext.getInstance().getPreferences().putBoolean(SP_KEY_REFUSE_PERMISSION, true);
            AppContext.getInstance().getPreferences().putLong(SP_KEY_REFUSE_PERMISSION_TIME, System.currentTimeMillis
                    ());
            return;
        }

        if (micSeatState == CallbackResult.MicSeatState.REQUEST_MIC_NOT_INI_ERROR) {
            BizLogBuilder.createTech("voice_chat_open_mic_result")
                    .putValue("code", 11)
                    .commitAsync();

            ToastUtils.showAppShortToast("麦克风初始化失败，请退出APP重试");
            return;
        }

        if (micSeatState == CallbackResult.MicSeatState.REQUEST_MIC_SUCCESS) {

            BizLogBuilder.createTech("voice_chat_open_mic_result")
                    .putValue("code", 10)
                    .commitAsync();

            // The event is handed to AppTaskExecutor. The sync and the flag reset below do not
            // wait for it.
            AppTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    RoomManager.getInstance().notifyMicReset();
                    EventRegistry.getInstance().sendEvent("room_position_change", new BundleBuilder()
                            .putInt("position", detail.getCurrentGamePositionPosition()).getBundle());
                }
            });

            // Reports the mic state as read at this point.
            syncMikeStatusToServer(detail.getRoomId(), isMicOpen());
            AppContext.getInstance().getPreferences().putBoolean(SP_KEY_REFUSE_PERMISSION, false);
        }
    }

    @Override
    public void onReleaseMicSeatResult(CallbackResult.MicSeatState micSeatState) {
        // Release results are only logged. No state in this class changes.
        LogFacade.debugObject("#%s onReleaseMicSeatResult %s", LOG_TAG, micSeatState);
    }

    public boolean isVideoMute() {
        // Defaults to not muted when the key was never written.
        return AppContext.getInstance().getPreferences().getBoolean("sp_room_video_mute", false);
    }

    public void setVideoMute(boolean mute) {
        // Only stores the flag. Nothing in this class acts on it.
        AppContext.getInstance().getPreferences().putBoolean("sp_room_video_mute", mute);
    }

    /**
     * add and remove are synchronized on INSTANCE.
     */
    public synchronized void addAudioVolumeListener(VoiceStatsListener callback) {
        mAudioVolumeListenerList.add(callback);
    }

    public synchronized void removeAudioVolumeListener(VoiceStatsListener callback) {
        mAudioVolumeListenerList.remove(callback);
    }

    public String getRoomChannelPrefix() {
        // Prefix for the channel names built in enterVoiceChannelImpl. The result handlers compare
        // only the room id at the end of the name.
        return "room_";
    }
}
