/*
 * Runs a singleton state machine for "help play", where one user hands control of a running cloud
 * game to another while the two keep a voice chat (the line-me service) open. The local user
 * starts an invite through inviteHelpPlay and can end a session through exitHelpPlay. The peer's
 * answers arrive as push commands that onPushCommand sends to inviteConfirm, receiveInvite and
 * receiveCancelInvite. Every state change goes through setStatus, which owns mCurrentStatus,
 * clears or stamps the shared session fields and broadcasts a change notification. Delayed
 * runnables on AppTaskExecutor limit the wait for a ring answer to 15 s and the wait for the game
 * connection to 10 s.
 */
package com.renlaro.app.cloudgame.helpplay;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.lineme.ErrorInfo;
import com.renlaro.app.businessbase.modelapi.lineme.ErrorInfoCallback;
import com.renlaro.app.businessbase.modelapi.lineme.HelpConfirmInfo;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.businessbase.modelapi.lineme.RingInfo;
import com.renlaro.app.businessbase.ui.dialog.LoadingDialog;
import com.renlaro.app.businessbase.ui.dialog.LottieLoadingDialog;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.cloudgame.manager.CloudGameManager;
import com.renlaro.app.cloudgame.model.pojo.ConfirmHelpPlayRsp;
import com.renlaro.app.cloudgame.model.pojo.InviteHelpPlayInfo;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.CallingDialog;
import com.renlaro.app.libraries.channel.ChattingStateDialog;
import com.renlaro.app.libraries.channel.GameHelpApi;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.RingListener;
import com.renlaro.app.libraries.channel.RingNotificationWindow;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.PushCommandHandler;
import com.renlaro.messageapi.messageinfo.StatusNotificationMessage;

/**
 * Because the enum has a single INSTANCE, every caller shares one state machine. As a
 * PushCommandHandler it receives the three commands subscribed in registerPushMessage.
 */
public enum CloudGameControlManager implements PushCommandHandler {

    /**
     * 单例
     */
    INSTANCE;

    /**
     * Prefix put in front of every log line written by this class.
     */
    public static final String TAG = "CloudGameControlManager# ";

    /** 闲置中 */
    public static final int STATUS_IDLE = 0;

    /** 正在邀请中 */
    public static final int STATUS_INVITING = 1;

    /** 正在连接游戏云端 */
    public static final int STATUS_CONNECTING = 2;

    /** 正在把游戏控制权交给帮玩者 */
    public static final int STATUS_LENDING_CONTROL = 3;

    /** 帮玩者正在帮玩别人 */
    public static final int STATUS_TAKING_CONTROL = 4;

    /** 收到邀请，正在响铃中 */
    public static final int STATUS_RINGING = 5;

    /** 帮玩时长的消息 */
    private static final int STATUS_MESSAGE_DURATION = 3;

    /** 请求帮玩已经拒绝 */
    private static final int STATUS_MESSAGE_REFUSE = 2;

    /** 请求帮玩已经取消 */
    private static final int STATUS_MESSAGE_CANCEL = 1;

    /** 等待响铃的时间，超时后自行取消邀请 */
    private static final int WAIT_TIME_FOR_RING = 15 * 1000;

    /** 忙线中收到邀请错误码 */
    private static final int ERROR_CODE_BUSY = 5;

    /**
     * Marker added to the end of the play-duration chat notice.
     */
    public static final String MESSAGE_ICON_HELP_PLAY = "[帮玩]";

    /**
     * Marker added to the end of the refusal and cancellation chat notices.
     */
    public static final String MESSAGE_ICON_HELP_PLAY_FAIL = "[帮玩失败]";

    /**
     * Holds one of the STATUS_ session values. The int default of 0 means it starts as
     * STATUS_IDLE, and only setStatus writes it.
     */
    private int mCurrentStatus;

    /**
     * Invite of the current session. On the inviter side it is the server reply with userId and
     * gameId filled in from the call's arguments; on the invitee side it is the pushed invite.
     * Moving to idle sets it to null, and checkInviteToken compares incoming pushes against its
     * token.
     */
    private InviteHelpPlayInfo mInviteHelpPlay;

    /**
     * Outgoing "calling" dialog. showDialingDialog dismisses and replaces it each time it runs.
     */
    private CallingDialog mDialingDialog;

    /**
     * True when a voice chat with this same peer already existed before help play began. In that
     * case exitHelpPlay leaves the chat connected instead of hanging up.
     */
    private boolean mIsLiningBeforeInviteHelp;

    /**
     * Incoming-invite popup on the invitee side.
     */
    private RingNotificationWindow mRingNotificationWindow;

    /**
     * "Connecting" dialog shown to the inviter after the peer accepts. onCGSConnectResponse or
     * connectTimeOut dismisses it.
     */
    private LoadingDialog mHelpPlayConnectingDialog;

    /**
     * Floating dialog that shows the running session timer.
     */
    private ChattingStateDialog mHelpPlayingDialog;

    /**
     * Uptime in milliseconds at which control was lent or taken, or 0 when idle. getPlayingTime
     * measures the session from it.
     */
    private long mStartChattingTimeStamp = 0;

    /**
     * The method reference is stored once so that stopTimer can remove the same Runnable instance
     * it posted. A fresh `this::timeOut` would create a different object.
     */
    private Runnable mTimeOutRunnable = this::timeOut;

    /**
     * Kept as a single instance for the same reason, so the connect timeout can be cancelled and
     * removed.
     */
    private Runnable mConnectTimeOutTimer = this::connectTimeOut;

    /**
     * Blocking loading dialog shown while an invite or confirm request is in flight.
     */
    private LottieLoadingDialog mLoadingDialog;

    /**
     * Each command string here must match a case in onPushCommand. Until this runs, no invite
     * pushes reach this handler.
     */
    public void registerPushMessage() {
        MessageCenter.getInstance().register("cmd_custom_invite_confirm", this);
        MessageCenter.getInstance().register("cmd_custom_invite_help_play", this);
        MessageCenter.getInstance().register("cmd_custom_cancel_invite", this);
    }

    /**
     * Any state other than idle counts as busy, including ringing. A busy manager refuses to send
     * an invite and auto-rejects any incoming one.
     */
    private boolean isBusy() {
        return mCurrentStatus != STATUS_IDLE;
    }

    /**
     * 发起帮玩邀请
     *
     * @param userId        要邀请的用户的ID
     * @param gameId        游戏id
     * @param helpId        帮玩id
     * @param leaveCallback 离开回调
     */
    public void inviteHelpPlay(long userId, int gameId, long chatId, String channel, String scId, long helpId, VoidResultCallback leaveCallback) {
        // A second invite is refused with a toast while any session or pending invite is active,
        // and the status stays unchanged.
        if (isBusy()) {
            ToastUtils.showAppShortToast("帮玩非闲时，不可发起邀请");
            return;
        }
        // isTalking is true for any non-idle voice-chat state. isLiningBeforeInvite is true only
        // when the current chat peer is the invitee. Example: if the user is chatting with user
        // 42, inviting 42 sends the invite at once with the flag 1, while inviting 7 shows the
        // hang-up prompt first.
        boolean isTalking = ServiceLocator.getLinemeService().getLineState() != ILineMeView.LineState.IDLE;
        boolean isLiningBeforeInvite = ServiceLocator.getLinemeService().getChattingPeerUserId() == userId;
        LogFacade.debugObject(TAG + "inviteHelpPlay targetUserId=%d, talking=%d, gameId=%d, helpId=%d", userId, isLiningBeforeInvite ? 1 : 0, gameId, helpId);
        // A chat with someone else must end first. The prompt hangs up and then sends the invite
        // with the captured flag, which is false in this branch.
        if (isTalking && !isLiningBeforeInvite) {
            MessageDialog dialog = new MessageDialog(AppContext.getInstance().getTopActivity());
            dialog.setContent("需要先断开当前的连麦才能开启帮玩")
                .setCancelText("取消")
                .setConfirmText("开启帮玩")
                .setConfirmListener(v -> {
                    ServiceLocator.getLinemeService().hangUp();
                    doSendInviteRequest(userId, gameId, chatId, channel, scId, helpId, leaveCallback, isLiningBeforeInvite);
                });
            dialog.show();
        } else {
            doSendInviteRequest(userId, gameId, chatId, channel, scId, helpId, leaveCallback, isLiningBeforeInvite);
        }
    }

    /**
     * Shows the loading dialog, records an analytics event and sends the invite with the lining
     * flag encoded as 1 or 0. The callback then either starts the inviting state or reports the
     * failure.
     */
    private void doSendInviteRequest(long userId, int gameId, long chatId, String channel, String scId, long helpId, VoidResultCallback leaveCallback,
        boolean isLiningBeforeInvite) {
        showLoading();
        BizLogBuilder.map("ingame_control").putValue("game_id", gameId).putValue("k1", ServiceLocator.getAccountService().getUid()).commitAsync();
        GameHelpApi.inviteHelpPlay(userId, isLiningBeforeInvite ? 1 : 0, gameId, chatId, channel, scId, helpId, new DataResultCallback<InviteHelpPlayInfo>() {
            @Override
            public void onSuccess(InviteHelpPlayInfo inviteHelpPlayInfo) {
                LogFacade.debugObject(TAG + "inviteHelpPlay onSuccess");
                ToastUtils.ignoreMessage("邀请已成功发出");
                // The status becomes INVITING before the invite is stored. This is safe because
                // the INVITING case in setStatus does not touch mInviteHelpPlay, whereas a move to
                // idle would clear it.
                setStatus(STATUS_INVITING);
                mIsLiningBeforeInviteHelp = isLiningBeforeInvite;
                mInviteHelpPlay = inviteHelpPlayInfo;
                mInviteHelpPlay.userId = userId;
                mInviteHelpPlay.gameId = gameId;
                hideLoading();

                // After the dialing UI is shown, the 15 s ring timer starts. If the peer has not
                // answered by then, timeOut cancels the invite.
                showDialingDialog(userId);

                // 开启15秒钟定时器
                startTimer();

                // The leave callback fires only after the invite is sent. On failure it gets error
                // code 2 with the server message, and the status stays idle.
                if (leaveCallback != null) {
                    leaveCallback.onSuccess();
                }

            }

            @Override
            public void onFailure(String s, String s1) {
                LogFacade.debugObject(TAG + "inviteHelpPlay onFailure s=%s, s1=%s", s, s1);
                hideLoading();
                ToastUtils.showAppShortToast(s1);
                if (leaveCallback != null) {
                    leaveCallback.onError(2, s1);
                }

            }
        });
    }

    /**
     * Replaces any earlier calling dialog. With no live foreground activity, the invite just sent
     * is cancelled at once and the state returns to idle.
     */
    private void showDialingDialog(long userId) {
        if (mDialingDialog != null) {
            mDialingDialog.dismiss();
        }
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            cancelInviteHelpPlay();
            return;
        }
        // The dialog's cancel action withdraws the invite first and then closes the dialog.
        mDialingDialog = new CallingDialog(activity, () -> {
            // 取消帮玩
            cancelInviteHelpPlay();
            mDialingDialog.dismiss();
        });
        mDialingDialog.show();
        mDialingDialog.bindCallingUser(userId);
    }

    /**
     * With a known token, the method posts a cancellation notice to the invitee's chat, tells the
     * server, resumes the game view and goes idle. Without a token it only resets the status.
     */
    private void cancelInviteHelpPlay() {
        if (mInviteHelpPlay != null && !TextUtils.isEmpty(mInviteHelpPlay.inviteToken)) {
            LogFacade.debugObject(TAG + "cancelInviteHelpPlay inviteToken=%s", mInviteHelpPlay.inviteToken);
            sendHelpPlayStateMessage(STATUS_MESSAGE_CANCEL, mInviteHelpPlay.userId);
            GameHelpApi.cancelInvite(mInviteHelpPlay.inviteToken);
            CloudGameManager.getInstance().resumeGameView();
            setStatus(STATUS_IDLE);
            return;
        }
        setStatus(STATUS_IDLE);
    }

    /**
     * Broadcast through the framework navigator after every real status change, so other screens
     * can refresh their help-play state.
     */
    private void sendStatusChangeNotification() {
        Framework.getInstance().getNavigator().postNotification(FrameworkNotification.createWithoutData("notification_help_status_change"));
    }

    @Override
    public void onPushCommand(String cmd, Object data) {
        // Each payload has already been parsed as InviteHelpPlayInfo, as getCommandDataClass
        // declares. Null payloads and unknown commands are ignored.
        switch (cmd) {
            case "cmd_custom_invite_confirm":
                if (data != null) {
                    inviteConfirm((InviteHelpPlayInfo)data);
                }
                break;
            case "cmd_custom_invite_help_play":
                if (data != null) {
                    receiveInvite((InviteHelpPlayInfo)data);
                }
                break;
            case "cmd_custom_cancel_invite":
                if (data != null) {
                    receiveCancelInvite((InviteHelpPlayInfo)data);
                }
                break;
        }
    }

    /**
     * Invitee side, when the inviter withdraws. The method acts only if the token matches the
     * current invite, so a cancel for an older or unknown invite does nothing. exitHelpPlay then
     * hangs up a chat that help play opened and returns to idle.
     */
    private void receiveCancelInvite(InviteHelpPlayInfo data) {
        LogFacade.debugObject(TAG + "receiveCancelInvite inviteToken = " + data.inviteToken);
        if (checkInviteToken(data)) {
            // 邀请方取消了帮玩
            if (mRingNotificationWindow != null && mRingNotificationWindow.isShowing()) {
                mRingNotificationWindow.dismiss();
            }
            CloudGameManager.getInstance().cancelHelpPlay();
            exitHelpPlay();
        }
    }

    /**
     * Invitee side. The method either auto-rejects the invite or moves to ringing and shows the
     * accept/reject popup.
     */
    private void receiveInvite(InviteHelpPlayInfo inviteHelpPlay) {

        if (inviteHelpPlay == null) {
            LogFacade.debugObject(TAG + "receiveInvite, inviteHelpPlay = null");
            return;
        }

        LogFacade.debugObject(TAG + "receiveInvite nickname=%s, inviteToken=%s", inviteHelpPlay.nickname, inviteHelpPlay.inviteToken);

        // The invite is rejected when this manager is busy, when the user is chatting with someone
        // other than the inviter, or when there is no chat peer but some other peer id is set.
        // Rejecting with code 5 makes the inviter's inviteConfirm report "busy" instead of a
        // refusal.
        if (isBusy()
                || (ServiceLocator.getLinemeService().getChattingPeerUserId() != 0 && ServiceLocator.getLinemeService().getChattingPeerUserId() != inviteHelpPlay.userId)
                || (ServiceLocator.getLinemeService().getChattingPeerUserId() == 0 && ServiceLocator.getLinemeService().getPeerUserId() != 0)) {
            // 忙线中，收到邀请，直接拒绝
            // 如果当前在连麦中 且连麦对象不是 邀请者 直接拒绝
            ToastUtils.ignoreMessage("忙线中，收到邀请，直接拒绝");
            GameHelpApi.confirmHelpPlay(inviteHelpPlay.inviteToken, false, ERROR_CODE_BUSY, null);
            return;
        }

        // The invite is stored and the status becomes RINGING, so a further invite meanwhile is
        // auto-rejected. The lining flag decides later whether leaving hangs up.
        mInviteHelpPlay = inviteHelpPlay;
        setStatus(STATUS_RINGING);
        mIsLiningBeforeInviteHelp = ServiceLocator.getLinemeService().getChattingPeerUserId() == inviteHelpPlay.userId;
        mRingNotificationWindow = new RingNotificationWindow(new RingListener() {
            @Override
            public void onAccept() {
                LogFacade.debugObject(TAG + "onAcceptClick");
                hideRingNotificationWindow();

                // If there is no chat, the method answers into a new chat on the invite's channel
                // and enters the game only when that succeeds. If the user is already chatting
                // with the inviter, it enters directly. Otherwise it declines.
                if (ServiceLocator.getLinemeService().getLineState() == ILineMeView.LineState.IDLE) {
                    final RingInfo ringInfo = new RingInfo();
                    ringInfo.setChannelName(inviteHelpPlay.channelName);
                    ringInfo.setInviteToken(inviteHelpPlay.inviteToken);
                    ringInfo.setUserId(inviteHelpPlay.userId);
                    ringInfo.setAvatarUrl(inviteHelpPlay.avatarUrl);
                    ringInfo.setNickname(inviteHelpPlay.nickname);
                    ServiceLocator.getLinemeService().answerRing(ringInfo, new ErrorInfoCallback() {
                        @Override
                        public void onResult(ErrorInfo info) {
                            switch (info) {
                                case SUCCESS:
                                    LogFacade.debugObject(TAG + "onAcceptClick nickname=%s , enter LineMe success", inviteHelpPlay.nickname);
                                    enterGame();
                                    break;
                                default:
                                    LogFacade.debugObject(TAG + "onAcceptClick nickname=%s , enter LineMe fail", inviteHelpPlay.nickname);
                                    ToastUtils.showAppShortToast("连麦失败，无法帮玩");
                                    // Declining with code 0 instead of 5 makes the inviter see a
                                    // refusal rather than "busy".
                                    GameHelpApi.confirmHelpPlay(inviteHelpPlay.inviteToken, false, 0, null);
                                    setStatus(STATUS_IDLE);
                                    break;
                            }
                        }
                    });
                } else if (ServiceLocator.getLinemeService().getChattingPeerUserId() == inviteHelpPlay.userId) {
                    ToastUtils.ignoreMessage("正在连麦中，直接进入游戏");
                    enterGame();
                } else {
                    ToastUtils.showAppShortToast("正在连麦中，无法接受帮玩");
                    GameHelpApi.confirmHelpPlay(inviteHelpPlay.inviteToken, false, 0, null);
                    setStatus(STATUS_IDLE);
                }
            }

            @Override
            public void onReject() {
                LogFacade.debugObject(TAG + "onDenyClick refuse");
                // The popup is dismissed, but the field keeps its reference, unlike
                // hideRingNotificationWindow.
                mRingNotificationWindow.dismiss();
                GameHelpApi.confirmHelpPlay(inviteHelpPlay.inviteToken, false, 0, null);
                setStatus(STATUS_IDLE);
            }

            // Confirms acceptance with the server, then starts the cloud game in help-play mode
            // with the stream URL from the reply.
            private void enterGame() {
                showLoading();
                GameHelpApi.confirmHelpPlay(inviteHelpPlay.inviteToken, true, 0, new DataResultCallback<ConfirmHelpPlayRsp>() {
                    @Override
                    public void onSuccess(ConfirmHelpPlayRsp confirmHelpPlayRsp) {
                        LogFacade.debugObject(TAG + "onAcceptClick confirmHelpPlay onSuccess");
                        hideLoading();

                        // 确认期间已退出或取消时不再进入游戏
                        if (confirmHelpPlayRsp == null || mCurrentStatus == STATUS_IDLE) {
                            // If a cancel push arrived during the request, the status is already
                            // idle and exitHelpPlay returns at once. If the status is still
                            // ringing with an empty reply, it tears the session down.
                            CloudGameControlManager.this.exitHelpPlay();
                        } else {
                            LogFacade.debugObject(TAG + "onAcceptClick confirmHelpPlay onSuccess， pushVideoUrl = " + confirmHelpPlayRsp.pushVideoUrl);
                            // Moving to TAKING_CONTROL stamps the start time for the timer. The
                            // game id and scId come from the invite, and the push video URL comes
                            // from the reply.
                            mInviteHelpPlay = inviteHelpPlay;
                            setStatus(STATUS_TAKING_CONTROL);
                            LogFacade.debugObject(TAG + "onAcceptClick startGame");
                            Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
                            CloudGameManager.getInstance()
                                .startGameWithExtras(activity, mInviteHelpPlay.gameId, 0, "helpPlay", true, mInviteHelpPlay.scId, confirmHelpPlayRsp.pushVideoUrl);
                        }
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        // A network failure exits help play, which also hangs up the chat that
                        // answerRing opened unless that chat existed before.
                        hideLoading();
                        exitHelpPlay();
                        ToastUtils.showAppShortToast("网络错误，接受邀请失败");
                        LogFacade.debugObject(TAG + "onAcceptClick confirm help play fail s1 = " + s1 + ", s = " + s);
                    }
                });
            }
        });
        // The popup is filled with the inviter's name, avatar and game before it is shown.
        mRingNotificationWindow.showNotification(inviteHelpPlay.nickname, inviteHelpPlay.avatarUrl, inviteHelpPlay.gameName);
        mRingNotificationWindow.show();

    }

    /**
     * 退出帮玩模式
     */
    public void exitHelpPlay() {
        LogFacade.debugObject(TAG + "exitHelpPlay");
        // Calling this when already idle does nothing, so repeated or late exits are harmless.
        if (mCurrentStatus == STATUS_IDLE) {
            return;
        }

        // The duration notice must be sent before setStatus(IDLE), because that call resets the
        // start timestamp and getPlayingTime would then return -1.
        if (mCurrentStatus == STATUS_LENDING_CONTROL && mInviteHelpPlay != null) {
            sendHelpPlayStateMessage(STATUS_MESSAGE_DURATION, mInviteHelpPlay.userId);
        }

        // The chat is kept only when it existed with this peer before help play. Otherwise help
        // play owns it and hangs it up here.
        if (!mIsLiningBeforeInviteHelp) {
            ToastUtils.ignoreMessage("断开连麦");
            LogFacade.debugObject(TAG + "exitHelpPlay, exit line me");
            ServiceLocator.getLinemeService().hangUp();
        }

        // 恢复 cg
        CloudGameManager.getInstance().showGameView();
        setStatus(STATUS_IDLE);
    }

    /**
     * Setting the current value again is a no-op and sends no notification. Each real change
     * applies the side effects of its case and then broadcasts.
     */
    private void setStatus(int status) {
        LogFacade.debugObject(TAG + "setStatus status = " + status);

        if (mCurrentStatus == status) {
            return;
        }

        mCurrentStatus = status;
        switch (status) {
            case STATUS_IDLE:
                hideChattingDialog();
                // Clearing the invite makes checkInviteToken fail for any later push about it, so
                // stale confirms or cancels are ignored.
                mInviteHelpPlay = null;
                mStartChattingTimeStamp = 0;
                break;
            case STATUS_INVITING:
                break;
            case STATUS_CONNECTING:
                break;
            case STATUS_LENDING_CONTROL:
                // The lender's timer starts here, and the local game view is hidden while the
                // helper plays.
                mStartChattingTimeStamp = SystemClock.uptimeMillis();
                CloudGameManager.getInstance().hideGameView();
                break;
            case STATUS_TAKING_CONTROL:
                mStartChattingTimeStamp = SystemClock.uptimeMillis();
                break;
            case STATUS_RINGING:
                break;
            default:
                break;
        }
        sendStatusChangeNotification();
    }

    /**
     * The field is cleared only when the popup is currently showing.
     */
    private void hideRingNotificationWindow() {
        if (mRingNotificationWindow != null && mRingNotificationWindow.isShowing()) {
            mRingNotificationWindow.dismiss();
            mRingNotificationWindow = null;
        }
    }

    /**
     * Receives the result of the game-server connection. It always closes the connect dialog and
     * cancels the 10 s connect timeout. While inviting or connecting, success switches to lending
     * control and failure restores the game and exits. In any other state, a successful connection
     * restores the view and ends help play, which does nothing if already idle.
     */
    public void onCGSConnectResponse(boolean result) {
        LogFacade.debugObject(TAG + "onCGSConnectResponse success = " + result);
        hideConnectDialog();
        AppTaskExecutor.remove(mConnectTimeOutTimer);
        if (mCurrentStatus == STATUS_INVITING || mCurrentStatus == STATUS_CONNECTING) {
            if (result) {
                if (mInviteHelpPlay != null) {
                    BizLogBuilder.map("ingame_control_suc").putValue("game_id", mInviteHelpPlay.gameId)
                        .putValue("k1", ServiceLocator.getAccountService().getUid())
                        .commitAsync();
                }
                setStatus(STATUS_LENDING_CONTROL);
            } else {
                ToastUtils.ignoreMessage("断开连麦");
                LogFacade.debugObject(TAG + "exitHelpPlay, exit line me");
                CloudGameManager.getInstance().resumeGameView();
                exitHelpPlay();
                setStatus(STATUS_IDLE);
            }
        } else {
            if (result) {
                CloudGameManager.getInstance().resumeGameView();
                exitHelpPlay();
            }
        }
    }

    /**
     * The dialog is dismissed only when it is showing, and the field is kept.
     */
    private void hideConnectDialog() {
        if (mHelpPlayConnectingDialog != null && mHelpPlayConnectingDialog.isShowing()) {
            mHelpPlayConnectingDialog.dismiss();
        }
    }

    /**
     * Inviter side. The push is handled only when its token matches and the status is INVITING or
     * LENDING_CONTROL. Every handled push stops the ring timer and closes the calling dialog.
     */
    private void inviteConfirm(InviteHelpPlayInfo data) {
        if (checkInviteToken(data) && (mCurrentStatus == STATUS_INVITING || mCurrentStatus == STATUS_LENDING_CONTROL)) {
            stopTimer();
            LogFacade.debugObject(TAG + "inviteConfirm agree = " + data.agree);
            if (data.agree) {
                ToastUtils.showAppShortToast("对方已接受");
                // Only the first acceptance moves the status to CONNECTING and arms the 10 s
                // connect timeout. Any pending copy of that timeout is cleared first, so only one
                // is queued.
                if (mCurrentStatus == STATUS_INVITING) {
                    setStatus(STATUS_CONNECTING);
                    mHelpPlayConnectingDialog = new LoadingDialog(AppContext.getInstance().getTopActivity());
                    mHelpPlayConnectingDialog.setMessage("游戏连接中…");
                    mHelpPlayConnectingDialog.removeBackground();
                    mHelpPlayConnectingDialog.setScrimColor(Color.parseColor("#CC000000"));
                    mHelpPlayConnectingDialog.show();
                    AppTaskExecutor.cancel(mConnectTimeOutTimer);
                    AppTaskExecutor.postDelayed(10000, mConnectTimeOutTimer);
                }
                // With no chat running, the method joins one using the invitee's id and token and
                // this invite's chat token and channel. A failure to join restores the game view
                // and goes idle.
                if (ServiceLocator.getLinemeService().getLineState() == ILineMeView.LineState.IDLE) {
                    final HelpConfirmInfo helpConfirmInfo = new HelpConfirmInfo();
                    helpConfirmInfo.userId = data.userId;
                    helpConfirmInfo.inviteToken = data.inviteToken;
                    helpConfirmInfo.chatToken = mInviteHelpPlay.chatToken;
                    helpConfirmInfo.channelName = mInviteHelpPlay.channelName;
                    ServiceLocator.getLinemeService().confirmHelp(helpConfirmInfo, info -> {
                        switch (info) {
                            case SUCCESS:
                                break;
                            default:
                                CloudGameManager.getInstance().resumeGameView();
                                CloudGameControlManager.this.setStatus(STATUS_IDLE);
                        }
                    });
                }
            } else if (data.errorCode == ERROR_CODE_BUSY) {
                ToastUtils.showAppShortToast("对方忙线中");
                setStatus(STATUS_IDLE);
            } else {
                // The refusal notice is addressed to data.userId, so clearing mInviteHelpPlay on
                // the next line does not affect it.
                sendHelpPlayStateMessage(STATUS_MESSAGE_REFUSE, data.userId);
                setStatus(STATUS_IDLE);
                ToastUtils.showAppShortToast("对方已拒绝");
            }

            if (mDialingDialog != null && mDialingDialog.isShowing()) {
                mDialingDialog.dismiss();
            }
        }
    }

    /**
     * Both invites must be non-null. TextUtils.equals treats two null tokens as equal, so two
     * invites without tokens also match.
     */
    private boolean checkInviteToken(InviteHelpPlayInfo inviteHelpPlay) {
        return mInviteHelpPlay != null && inviteHelpPlay != null
            && TextUtils.equals(mInviteHelpPlay.inviteToken, inviteHelpPlay.inviteToken);
    }

    @Override
    public Class getCommandDataClass(String cmd) {
        // Every command is parsed into the same payload type, whatever the command name.
        return InviteHelpPlayInfo.class;
    }

    public int getStatus() {
        return mCurrentStatus;
    }

    /**
     * Returns the invite only while control is lent or taken, and null while inviting, connecting
     * or ringing.
     */
    public InviteHelpPlayInfo getInviteHelpPlayInfo() {
        return isPlaying() ? mInviteHelpPlay : null;
    }

    /**
     * Returns 0 outside an active session or when no invite is stored.
     */
    public long getInviteHelpPlayUserId() {
        if (isPlaying()) {
            return mInviteHelpPlay != null ? mInviteHelpPlay.userId : 0;
        } else {
            return 0;
        }
    }

    /**
     * True only in the two states where a helper controls the game.
     */
    public boolean isPlaying() {
        return mCurrentStatus == STATUS_LENDING_CONTROL || mCurrentStatus == STATUS_TAKING_CONTROL;
    }

    // 显示聊天计时窗口
    public void showHelpPlayingDialog() {
        // Builds a new timer dialog. Hang-up ends the session directly when lending; when taking
        // control, it posts an event asking whether to leave the game.
        mHelpPlayingDialog = new ChattingStateDialog(AppContext.getInstance().getTopActivity(), new ChattingStateDialog.ChattingStateListener() {
            @Override
            public void onAccept() {
                hideChattingDialog();
            }

            @Override
            public void onHangup() {
                if (mCurrentStatus == STATUS_LENDING_CONTROL) {
                    CloudGameControlManager.this.exitHelpPlay();
                    CloudGameManager.getInstance().resumeGameView();
                } else {
                    // 询问是否退出游戏
                    EventRegistry.getInstance().sendEvent("settingstate_ask_exit_game");
                }
                hideChattingDialog();
            }
        });
        mHelpPlayingDialog.show();
        // The last argument tells the dialog whether this side is the lender.
        mHelpPlayingDialog.bindUser(ServiceLocator.getCloudGameService().getHelpPlayUserId(), ServiceLocator.getLinemeService().observeMicEnabled(),
            ServiceLocator.getLinemeService().observeFriendSoundEnabled(), mCurrentStatus == STATUS_LENDING_CONTROL);
        // Removing before posting keeps a single update loop, even when the dialog is shown
        // repeatedly.
        AppTaskExecutor.remove(mUpdateTimeTask);
        AppTaskExecutor.post(mUpdateTimeTask);
    }

    /**
     * Stops the timer loop and releases the dialog. setStatus(IDLE) also calls this.
     */
    private void hideChattingDialog() {
        LogFacade.debugObject(TAG + "关闭聊天计时悬浮窗");
        AppTaskExecutor.remove(mUpdateTimeTask);
        if (mHelpPlayingDialog != null) {
            mHelpPlayingDialog.dismiss();
            mHelpPlayingDialog = null;
        }
    }

    /**
     * Redraws the elapsed time and reposts itself every 1000 ms. The loop ends by itself once the
     * dialog is gone or no longer showing.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mHelpPlayingDialog != null && mHelpPlayingDialog.isShowing()) {
                mHelpPlayingDialog.setStatusText(TimeUtils.formatClockDuration(getPlayingTime()));
                AppTaskExecutor.postDelayed(1000, this);
            }
        }
    };

    /**
     * Returns -1 outside the two control states. Example: a start of 100000 ms and a current
     * uptime of 165000 ms give 65000 ms, which the dialog shows as a clock duration.
     */
    public long getPlayingTime() {
        if (mCurrentStatus != STATUS_LENDING_CONTROL && mCurrentStatus != STATUS_TAKING_CONTROL) {
            return -1;
        }
        return SystemClock.uptimeMillis() - mStartChattingTimeStamp;
    }

    public boolean isTakingControl() {
        return mCurrentStatus == STATUS_TAKING_CONTROL;
    }

    /**
     * Builds the chat notice text for the given message kind. A duration notice is skipped when
     * the elapsed time is not positive, so nothing is sent after the timestamp has been reset.
     */
    private void sendHelpPlayStateMessage(int status, long userId) {
        LogFacade.debugObject(TAG + "sendHelpPlayStateMessage status = " + status + ", userId = " + userId);
        String content = null;
        switch (status) {
            case STATUS_MESSAGE_REFUSE:
                content = "请求帮玩已拒绝" + " " + MESSAGE_ICON_HELP_PLAY_FAIL;
                break;
            case STATUS_MESSAGE_CANCEL:
                content = "请求帮玩已取消" + " " + MESSAGE_ICON_HELP_PLAY_FAIL;
                break;
            case STATUS_MESSAGE_DURATION:
                long duration = getPlayingTime();
                if (duration > 0) {
                    // Example: a duration of 65000 ms is formatted with the "mm:ss" pattern.
                    content = "帮玩时长" + " " + TimeUtils.formatPattern(duration, "mm:ss") + " " + MESSAGE_ICON_HELP_PLAY;
                }
                break;
            default:
                break;
        }

        if (content != null) {
            sendTextMessage(content, userId);
        }

    }

    /**
     * Sends the notice as a custom status-notification message in the one-to-one chat with userId.
     * A user id of 0 sends nothing, and send results are only logged.
     */
    private void sendTextMessage(String content, long userId) {
        if (userId == 0) {
            return;
        }
        MessageInfo msg = new MessageInfo();
        msg.setAppUid(String.valueOf(ServiceLocator.getAccountService().getUid()));
        msg.setTargetId(ChatType.SINGLE, String.valueOf(userId));
        msg.setDataType("custom_status_notification");
        final StatusNotificationMessage statusMessage = new StatusNotificationMessage();
        statusMessage.content = content;
        msg.setData(JsonUtils.toJson(statusMessage));
        MessageCenter.getInstance().sendMessage(msg, "help_play", null, new MessageStatusListener() {
            @Override
            public void onMessageSent(@NonNull MessageInfo message) {
                LogFacade.infoObject("发送文本消息成功:" + content);
            }

            @Override
            public void onMessageFailed(@NonNull MessageInfo message, int errCode, @NonNull String errMsg) {
                LogFacade.infoObject("发送文本消息失败: " + content + "--" + errCode + "," + errMsg);
            }
        });
    }

    /**
     * Any loading dialog already shown is dismissed first, so at most one is referenced at a time.
     */
    private void showLoading() {
        LogFacade.infoObject(TAG + "展示loading");
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LottieLoadingDialog(AppContext.getInstance().getTopActivity());
        mLoadingDialog.show();
    }

    private void hideLoading() {
        LogFacade.infoObject(TAG + "隐藏loading");
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * The method acts only while still inviting. If the run comes after a confirm or cancel has
     * changed the status, it does nothing.
     */
    private void timeOut() {
        LogFacade.infoObject(TAG + "帮玩邀请超时");
        if (mCurrentStatus == STATUS_INVITING) {
            if (mDialingDialog != null && mDialingDialog.isShowing()) {
                mDialingDialog.dismiss();
            }
            cancelInviteHelpPlay();
        }
    }

    /**
     * Runs 10 s after acceptance unless onCGSConnectResponse removed it first. It restores the
     * game view and ends the session.
     */
    private void connectTimeOut() {
        LogFacade.infoObject(TAG + "帮玩连接超时");
        if (mHelpPlayConnectingDialog != null && mHelpPlayConnectingDialog.isShowing()) {
            mHelpPlayConnectingDialog.dismiss();
        }
        CloudGameManager.getInstance().resumeGameView();
        exitHelpPlay();
    }

    /**
     * Stopping first keeps a single pending ring timeout, even if startTimer is called again.
     */
    private void startTimer() {
        stopTimer();
        LogFacade.infoObject(TAG + "设置闹钟");
        AppTaskExecutor.postDelayed(WAIT_TIME_FOR_RING, mTimeOutRunnable);
    }

    private void stopTimer() {
        LogFacade.infoObject(TAG + "移除闹钟");
        AppTaskExecutor.remove(mTimeOutRunnable);
    }

}
