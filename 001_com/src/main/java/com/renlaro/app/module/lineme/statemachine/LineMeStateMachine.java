/*
 * Runs a one-to-one voice link with another user as a state machine. Outgoing calls go through
 * DIAL, HOLD and LINE_ENTERING_A, incoming rings go through RING, LINE_ENTERING_B and LINE_WAIT_A,
 * and two help-flow entry points join the same path toward CHATTING; hang-up leads through EXITING
 * back to IDLE. Most external events (ring window, calling dialog, voice SDK listener, server
 * responses) are queued with postTask and re-check the current state before acting, so late or
 * repeated events are dropped. One shared timeout runnable bounds the waiting states, and
 * checkStateTimeout decides what to undo from whichever state is current when it fires. Session
 * data lives in fields shared across these steps: peer id, channel name, tokens, start kind and
 * the pending result callback.
 */
package com.renlaro.app.module.lineme.statemachine;

import android.databinding.ObservableBoolean;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.modelapi.lineme.ErrorInfo;
import com.renlaro.app.businessbase.modelapi.lineme.ErrorInfoCallback;
import com.renlaro.app.businessbase.modelapi.lineme.HelpConfirmInfo;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView.LineState;
import com.renlaro.app.businessbase.modelapi.lineme.LineMeStateInner;
import com.renlaro.app.businessbase.modelapi.lineme.RingInfo;
import com.renlaro.app.businessbase.modelapi.voicechat.CallbackResult;
import com.renlaro.app.businessbase.modelapi.voicechat.VoiceCallback;
import com.renlaro.app.businessbase.modelapi.voicechat.VoiceChannelInfo;
import com.renlaro.app.businessbase.ui.dialog.LottieLoadingDialog;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.channel.AppContext;
import cn.gardero.accountsdk.base.util.DebugCheck;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.LineMeCallingDialog;
import com.renlaro.app.libraries.channel.CallingListener;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LineMeApi;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.RingNotificationListener;
import com.renlaro.app.libraries.channel.LineMeRingNotificationWindow;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.permission.PermType;
import com.renlaro.app.libraries.permission.Permissions;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.module.lineme.pojo.CancelRingInfo;
import com.renlaro.app.module.lineme.pojo.ConfirmInfo;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.StatusNotificationMessage;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * 连麦模块的有限状态机实现，与这个模块直接相关的逻辑，都依赖于此
 *
 * <p>内部逻辑全部在同步线程中运转，外部调用会抛到同步线程以保证不会出现对外部的并发访问</p>
 */
public class LineMeStateMachine extends BaseLineMeState implements VoiceCallback, CallingListener,
        RingNotificationListener, VoiceChatManager.VolumeChangeListener {

    /**
     * One shared Runnable instance, so that AppTaskExecutor.remove in stopTimeout can find and
     * drop the pending tick. Because scheduleTimeout removes it before posting again, at most one
     * timeout is queued at any time.
     */
    private final Runnable timeoutTask = this::onTimeoutTick;

    /**
     * Views told of CHATTING entry and exit and of peer volume. attachView does not check for
     * duplicates, so a view attached twice gets every callback twice and needs two detachView
     * calls, since List.remove drops one entry.
     */
    private final List<ILineMeView> viewList = new LinkedList<>();

    private static final String LOG_TAG_FORMAT = "LineMeStateMachine-%s";

    /**
     * How long the caller waits in HOLD for the peer to answer once the server has accepted the
     * invite.
     */
    private static final int HOLD_TIMEOUT_MS = 25000;

    /**
     * How long the incoming ring window stays before checkStateTimeout reports FAIL_CLIENT_TIMEOUT
     * to the server.
     */
    private static final int RING_TIMEOUT_MS = 15000;

    /**
     * Bounds the callee's token fetch and channel join in LINE_ENTERING_B, and is used again for
     * the LINE_WAIT_A wait for the caller to join.
     */
    private static final int ENTER_TIMEOUT_MS = 15000;

    /**
     * Bounds DIAL while the record-audio permission request is open; the DIAL timeout case reports
     * NO_AUDIO_PERM.
     */
    private static final int PERMISSION_TIMEOUT_MS = 15000;

    /**
     * After the voice SDK is asked to leave, EXITING falls back to IDLE after this long if no
     * matching leave result has arrived.
     */
    private static final int EXIT_TIMEOUT_MS = 3000;

    /** 附加在发给对方的状态消息末尾的标记 */
    private static final String CANCELED_CALL_MARKER = "[*jaldedex-has-canceled-call-you*]";

    /**
     * Appended to the status messages the caller sends when the link is established and when it
     * ends with a duration.
     */
    private static final String CALLING_MARKER = "[*jaldedex-is-calling-you*]";

    /**
     * Incoming-call window that exists only in RING. It is constructed with this object as its
     * listener, which receives onAccept and onReject.
     */
    private LineMeRingNotificationWindow ringDialog;

    /**
     * Both toggles are exposed through the getters; resetState sets them back to true at the end
     * of every session.
     */
    private final ObservableBoolean friendSoundEnabled = new ObservableBoolean(true);

    private final ObservableBoolean micEnabled = new ObservableBoolean(true);

    /**
     * Calling dialog shown to the caller in HOLD. It is created with this object as listener,
     * whose onCancel handles its cancel.
     */
    private LineMeCallingDialog holdDialog;

    /**
     * Loading dialog shown during the invite request, during channel entry and while the callee
     * waits for the caller to join.
     */
    private LottieLoadingDialog waitingDialog;

    /**
     * Result callback of the flow that started the session (startCall, acceptRing or
     * onHelpConfirm). finishCall delivers one ErrorInfo and clears it; startRinging clears it, so
     * a plain ring has none.
     */
    private ErrorInfoCallback pendingCallback;

    /**
     * Uptime in ms at CHATTING entry; getChattingDuration measures from it.
     */
    private long chatStartTime = 0;

    /**
     * Other party of the current session. resetState zeroes it, so anything that addresses the
     * peer, such as sendStatusMessage, has to run before the reset.
     */
    private long peerUserId;

    /**
     * Voice channel of the session. resetState keeps it, as it keeps inviteToken and chatToken, so
     * join and leave results that arrive after a reset can still be matched against it.
     */
    private String channelName;

    /**
     * Identifies the invite in every server call (confirmLineMic, close, cancelInvite,
     * getChatToken); applyCancelRing matches against it.
     */
    private String inviteToken;

    /**
     * Join credential for the voice channel. The caller gets it from the invite response, the
     * callee from getChatToken, and the help-confirm flow from HelpConfirmInfo.
     */
    private String chatToken;

    /**
     * Which flow began the current session. resetState does not clear it; each entry point sets it
     * anew, and isHelpStarted reads it to skip server ring results and peer messages.
     */
    private StartState startState;

    /**
     * RING is an incoming ring window, CALL an outgoing dial, HELP_PLAY an accept through
     * acceptRing, and HELP_CONFIRM a start through onHelpConfirm.
     */
    private enum StartState {
        RING, HELP_PLAY, HELP_CONFIRM, CALL
    }

    /**
     * Does not act inline; it queues the check with postTask, the same way every external event
     * enters the machine.
     */
    private void onTimeoutTick() {
        postStateCheck();
    }

    @Override
    protected void postTask(Runnable runnable) {
        // Every external event is funnelled through here. isInSyncThread treats the main looper as
        // the machine's thread, and the asserts in leaveChannelRequest and resetState check
        // against it.
        AppTaskExecutor.post(runnable);
    }

    @Override
    protected boolean isInSyncThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void postStateCheck() {
        postTask(this::checkStateTimeout);
    }

    /**
     * Acts on the state current when the check runs, not the state that scheduled the timer.
     * States with no case here, such as IDLE and CHATTING, ignore the tick, so a timer still
     * pending after resetState or after reaching CHATTING does nothing.
     */
    private void checkStateTimeout() {
        logTransition("闹钟响，当前状态" + getState().name());
        switch (getState()) {
            case RING:
                // The ringing side gave no answer in time: the window closes and the server hears
                // FAIL_CLIENT_TIMEOUT, code 6.
                dismissRingDialog();
                sendRingResult(HandleRingResult.FAIL_CLIENT_TIMEOUT, null);
                logTransition("");
                resetState(false);
                break;
            case HOLD:
                // sendStatusMessage runs before resetState because the reset zeroes peerUserId,
                // which addresses the message.
                logTransition("拨号超时对方未应答，退出");
                dismissHoldDialog();
                ToastUtils.showAppShortToast("对方未应答，请重试");
                sendStatusMessage("");
                resetState(false);
                finishCall(ErrorInfo.TIMEOUT_WHEN_DIALING);
                break;
            case DIAL:
                // Reached when the permission request is still unanswered PERMISSION_TIMEOUT_MS
                // after DIAL began.
                logTransition("申请权限的流程超时了");
                resetState(false);
                finishCall(ErrorInfo.NO_AUDIO_PERM);
                break;
            case LINE_WAIT_A:
                if (startState == StartState.HELP_PLAY) {
                    logTransition("由帮玩发起的连麦，超时由帮玩来管理，这里忽略");
                } else {
                    // In the ring flow this is the callee, already inside the channel, waiting for
                    // the caller; that is why it leaves the voice channel directly.
                    logTransition("等待对方加入超时，退出");
                    VoiceChatManager.instance().leaveChannel();
                    ToastUtils.showAppShortToast("对方未响应，连麦失败");
                    resetState(false);
                    finishCall(ErrorInfo.TIMEOUT_WHEN_DIALING);
                }
                break;
            case LINE_ENTERING_A:
                // For a caller, the tick that lands here is the HOLD timer from
                // handleInviteSuccess, which handleConfirm leaves running.
                logTransition("进入频道超时，退出");
                finishCall(ErrorInfo.TIMEOUT_WHEN_ENTER_AGORA);
                resetState(false);
                break;
            case LINE_ENTERING_B:
                logTransition("进入频道超时，退出");
                resetState(false);
                finishCall(ErrorInfo.TIMEOUT_WHEN_ENTER_AGORA);
                // The server hears FAIL_ENTER_LINEME_CHANNEL, code 4, unless the session came from
                // acceptRing.
                sendRingResult(HandleRingResult.FAIL_ENTER_LINEME_CHANNEL, null);
                break;
            case EXITING:
                // No matching leave result arrived within EXIT_TIMEOUT_MS. A late result is still
                // handled by handleLeaveResult's IDLE case.
                logTransition("退出频道超时，回到空闲");
                resetState(false);
                break;
        }
    }

    private void dismissRingDialog() {
        // Nulling the field makes repeated dismiss calls no-ops.
        if (ringDialog != null) {
            ringDialog.dismiss();
            ringDialog = null;
        }
    }

    @Override
    public void onRing(RingInfo ringInfo) {
        // The ring fields are read on the calling thread; the decision is made later on the
        // machine thread.
        String channelName = ringInfo.getChannelName();
        String nickname = ringInfo.getNickname();
        String avatarUrl = ringInfo.getAvatarUrl();
        logTransition("" + nickname + "," + channelName);

        postTask(() -> startRinging(ringInfo, nickname, avatarUrl));
    }

    /**
     * Only an idle machine rings. In any other state, including a second ring, the server is
     * answered at once with FAIL_CLIENT_BUSY (code 5, agree 0) for the incoming invite token, and
     * the current session's fields stay untouched.
     */
    private void startRinging(RingInfo ringInfo, String nickname, String avatarUrl) {
        if (isState(LineMeStateInner.IDLE)) {
            // Drops any callback left over from an earlier session, so a later finishCall in this
            // flow cannot report into it.
            pendingCallback = null;

            logTransition("展示来电浮窗");
            saveRingInfo(ringInfo);

            ringDialog = new LineMeRingNotificationWindow(this);
            ringDialog.showNotification(nickname, avatarUrl);
            ringDialog.show();

            scheduleTimeout(RING_TIMEOUT_MS);
            startState = StartState.RING;
            setState(LineMeStateInner.RING);
        } else {
            logTransition("客户端在另一个连麦流程，直接挂断");
            NetClient.getInstance().requestAsync(HttpClient.create().setHost(ChannelHost.NON_CORE)
                            .setApi("/client/1/help.confirmLineMic")
                            .putString("inviteToken", ringInfo.getInviteToken())
                            .putObject("errorCode", HandleRingResult.FAIL_CLIENT_BUSY.code)
                            .putObject("agree", 0),
                    new DataResultCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            logTransition("已经通知服务器忙时挂断，通知成功");
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            logTransition("通知服务器忙时挂断，但是失败了");
                        }
                    });
        }
    }

    private void saveRingInfo(RingInfo info) {
        // Used by both the ring and the accept flows. chatToken is not part of the ring info; it
        // is fetched later with getChatToken.
        this.peerUserId = info.getUserId();
        this.channelName = info.getChannelName();
        this.inviteToken = info.getInviteToken();
    }

    private void scheduleTimeout(long delay) {
        // Replaces the deadline rather than adding one, because the pending tick is removed first.
        // Example: DIAL schedules 15000 ms at t=0; if the invite succeeds at t=2000, HOLD
        // schedules 25000 ms, so the next tick comes at t=27000 and the earlier one never runs.
        logTransition("" + delay + "");
        stopTimeout(true);
        AppTaskExecutor.postDelayed(delay, timeoutTask);
    }

    private void stopTimeout(boolean now) {
        logTransition("" + ((now) ? "" : "") + "");
        // Removes the shared tick if it is queued; nothing else is undone.
        AppTaskExecutor.remove(timeoutTask);
    }

    private void cancelTimeout() {
        stopTimeout(false);
    }

    @Override
    public LineState getLineState() {
        switch (getState()) {
            case CHATTING:
                return LineState.CHATTING;
            case IDLE:
                return LineState.IDLE;
            default:
                return LineState.HOLD;
        }
    }

    @Override
    public long getChattingPeerUserId() {
        // Zero outside CHATTING, so onVolumeChanged and handlePeerLeft match the peer only during
        // a chat.
        if (getLineState() == LineState.CHATTING) {
            return peerUserId;
        }
        return 0;
    }

    @Override
    public long getPeerUserId() {
        // Unlike getChattingPeerUserId, this returns the peer during setup too; it is 0 after a
        // reset.
        return peerUserId;
    }

    @Override
    public void attachView(ILineMeView view) {
        if (view != null) {
            // The view is added before onAttached, so callbacks fired from inside onAttached
            // already reach it.
            viewList.add(view);
            view.onAttached();
        }
    }

    @Override
    public void detachView(ILineMeView view) {
        if (view != null) {
            view.onDetached();
            viewList.remove(view);
        }
    }

    @Override
    public void reset() {
        // Public hang-up; the choice of teardown waits for the machine thread because it depends
        // on the state there.
        postTask(this::checkExitChannel);
    }

    private void checkExitChannel() {
        // Once the channel has been joined (CHATTING, or the callee's LINE_WAIT_A), hang-up sends
        // the server close request, whose result is only logged, then leaves the voice channel and
        // enters EXITING. Earlier setup states are reset at once and report CANCEL; a join that
        // completes afterwards is rolled back by handleJoinResult's IDLE case.
        if (isState(LineMeStateInner.CHATTING) || isState(LineMeStateInner.LINE_WAIT_A)) {
            logTransition("请求退出连麦");
            NetClient.getInstance().requestAsync(HttpClient.create().setHost(ChannelHost.NON_CORE)
                            .setApi(LineMeApi.CLOSE_LINE_MIC_PATH)
                            .putString("inviteToken", inviteToken),
                    new DataResultCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            logTransition("已经告诉服务器关闭连麦");
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            logTransition("告诉服务器关闭连麦，但是失败了：" + code + ", " + message);
                        }
                    });
            leaveChannelRequest();
        } else if (!isState(LineMeStateInner.IDLE)) {
            logTransition("在建联过程中请求断开连麦");
            finishCall(ErrorInfo.CANCEL);
            resetState(false);
        } else {
            logTransition("请求退出连麦时，不在连麦中");
        }
    }

    private void leaveChannelRequest() {
        // Leaving is asynchronous. The EXITING timer makes the machine fall back to IDLE if no
        // matching leave result comes within 3 s.
        DebugCheck.assertTrue(isInSyncThread(), "必须在状态机线程下调用");

        logTransition("向声网发送退出连麦频道的请求");
        VoiceChatManager.instance().leaveChannel();
        scheduleTimeout(EXIT_TIMEOUT_MS);
        setState(LineMeStateInner.EXITING);
    }

    @Override
    public void onUserLeave(long userId) {
        // Voice SDK callback; the check is moved onto the machine thread.
        postTask(() -> handlePeerLeft(userId));
    }

    private void handlePeerLeft(long userId) {
        // Only the peer leaving during CHATTING ends the link, and getChattingPeerUserId is 0
        // otherwise. Other users leaving the channel are ignored, and no server close request is
        // made on this path.
        if (isState(LineMeStateInner.CHATTING) && getChattingPeerUserId() == userId) {
            logTransition("对方退出连麦频道：" + userId);
            ToastUtils.showAppShortToast("对方已退出连麦，连麦正在结束");
            leaveChannelRequest();
        }
    }

    @Override
    public void onUserLost(long userId) {
        // A lost user is handled exactly like one who left.
        onUserLeave(userId);
    }

    @Override
    public void onConfirm(ConfirmInfo confirmInfo) {
        logTransition("收到对方确认连麦的指令");
        // The peer's answer to our invite; it is decided on the machine thread.
        postTask(() -> handleConfirm(confirmInfo));
    }

    private void handleConfirm(ConfirmInfo confirmInfo) {
        // Applies only in HOLD and only for the peer that was invited; a confirm from any other
        // user, or one after a cancel or timeout, changes nothing. Agreement moves to
        // LINE_ENTERING_A and joins with the channel and token stored from the invite response.
        if (isState(LineMeStateInner.HOLD)) {
            if (confirmInfo.getUserId() == peerUserId) {
                dismissHoldDialog();
                if (confirmInfo.isAgree()) {
                    logTransition("" + channelName);
                    setState(LineMeStateInner.LINE_ENTERING_A);
                    ToastUtils.showAppShortToast("对方已接受连麦，正在连接");
                    showWaitingDialog();
                    joinVoiceChannel();
                } else {
                    logTransition("对方已拒绝你的连麦");
                    // Only an explicit deny (code 1) produces a status message to the peer. Other
                    // refusals, such as busy or no permission, just show the mapped toast.
                    if (confirmInfo.getErrorCode() == HandleRingResult.FAIL_CLICK_DENY.code) {
                        logTransition("向对方发送拒绝的text消息");
                        String content = "请求连麦已拒绝 " + CANCELED_CALL_MARKER;
                        sendStatusMessage(content);
                    }
                    resetState(false);
                    // errorInfo maps the peer's code to the toast text; for example, code 5 gives
                    // the busy message.
                    ToastUtils.showAppShortToast(HandleRingResult.errorInfo(confirmInfo.getErrorCode()));
                    finishCall(ErrorInfo.DENIED_BY_OTHER);
                }
            }
        } else {
            logTransition("收到确认指令，忽略本次处理，原因可能是我已经挂断，或者本次是帮玩的确认指令，无需连麦模块处理");
        }
    }

    private void joinVoiceChannel() {
        // Needs both channelName and chatToken, and an empty or null value in either ends the
        // session with INVALID_CHANNEL_PARAMS. If the voice SDK is already in a channel, the
        // room's voice channel is exited first, and the join is tried after both success and error
        // of that exit. The account uid is cast to int, so only its low 32 bits reach joinChannel.
        // The join result comes back through onJoinChannelResult.
        if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(chatToken)) {
            logTransition("参数空，不能进频道：" + channelName + "," + chatToken);
            finishCall(ErrorInfo.INVALID_CHANNEL_PARAMS);
            resetState(false);
        } else if (VoiceChatManager.instance().isInChannel()) {
            logTransition("当前在声网频道里，要先退出频道再进");
            ServiceLocator.getRoomService().exitVoiceChannel(new VoidResultCallback() {
                @Override
                public void onSuccess() {
                    logTransition(
                            "已经退出了房间声网频道，准备进连麦声网频道:" + channelName + "," + chatToken);
                    VoiceChatManager.instance().joinChannel(
                            channelName, (int) ServiceLocator.getAccountService().getUid(), chatToken);
                }

                @Override
                public void onError(int code, String error) {
                    logTransition("退出了房间声网频道失败，可能是已经退出了，我还是要试下强加声网频道");
                    VoiceChatManager.instance().joinChannel(
                            channelName, (int) ServiceLocator.getAccountService().getUid(), chatToken);
                }
            });
        } else {
            logTransition("当前没有在声网频道，可以直接进:");
            logTransition("准备进入声网频道");
            VoiceChatManager.instance().joinChannel(
                    channelName, (int) ServiceLocator.getAccountService().getUid(), chatToken);
        }
    }

    private void showHoldDialog() {
        // Any existing calling dialog is closed first, so only one is tracked. The new one is
        // attached to the current top activity.
        if (holdDialog != null) {
            holdDialog.dismiss();
        }
        holdDialog = new LineMeCallingDialog(AppContext.getInstance().getTopActivity(), this);
        holdDialog.showCaller(peerUserId);
        holdDialog.show();
    }

    private void dismissHoldDialog() {
        if (holdDialog != null) {
            holdDialog.dismiss();
            holdDialog = null;
        }
    }

    @Override
    public void startCall(long peerId, @NonNull ErrorInfoCallback callback) {
        logTransition("");
        // The self-call check runs at once on the calling thread and reports LINE_MYSELF; all
        // other checks wait for the machine thread.
        if (peerId == ServiceLocator.getAccountService().getUid()) {
            logTransition("无法连麦自己，连麦退出");
            callback.onResult(ErrorInfo.LINE_MYSELF);
            ToastUtils.showAppShortToast("不可以连麦自己");
        } else {
            postTask(() -> startDial(callback, peerId));
        }
    }

    private void startDial(ErrorInfoCallback callback, long peerId) {
        // Busy is decided on the machine thread. Outside IDLE a dialog is shown, and both of its
        // buttons report CLIENT_BUSY; the confirm button also resets the running session.
        if (isState(LineMeStateInner.IDLE)) {
            logTransition("");
            // Callback and peer are recorded before the permission request, so the DIAL timeout
            // can report NO_AUDIO_PERM to this caller.
            startState = StartState.CALL;
            setState(LineMeStateInner.DIAL);
            pendingCallback = callback;
            peerUserId = peerId;
            checkRecordPermission(peerId);
        } else {
            logTransition("当前已经在一个连麦流程中，连麦退出");
            new MessageDialog(AppContext.getInstance().getTopActivity())
                    .setCancelText("").setConfirmText("")
                    .setContent("当前已经在连麦中，是否先断开当前连麦")
                    .setConfirmListener(v -> onDialCancelled(callback, v))
                    .setCancelListener(v -> notifyBusy(callback, v))
                    .show();
        }
    }

    private void onDialCancelled(ErrorInfoCallback callback, View v) {
        // Tears down the running session through resetState and reports CLIENT_BUSY to the new
        // requester, whose call is not started.
        resetState(false);
        callback.onResult(ErrorInfo.CLIENT_BUSY);
    }

    private static void notifyBusy(ErrorInfoCallback callback, View v) {
        callback.onResult(ErrorInfo.CLIENT_BUSY);
    }

    private void checkRecordPermission(long peerId) {
        logTransition("检查是否有录音权限");
        // This timer keeps running into HOLD until handleInviteSuccess replaces it. An invite
        // response that takes longer than the remaining time is therefore handled by the HOLD
        // timeout case.
        scheduleTimeout(PERMISSION_TIMEOUT_MS);

        Permissions.request(AppContext.getInstance().getContext(), new PermType[]{PermType.RECORD_AUDIO})
                .setCallback((granted, forbid) -> onRecordPermissionResult(peerId, granted, forbid))
                .start();
    }

    private void onRecordPermissionResult(long peerId, PermType[] granted, PermType[] forbid) {
        // Only RECORD_AUDIO was requested, so any granted entry counts. Both outcomes are
        // re-posted with postTask before acting.
        if (granted != null && granted.length > 0) {
            postTask(() -> sendInviteRequest(peerId));
        } else {
            postTask(this::onNoAudioPermission);
        }
    }

    private void sendInviteRequest(long peerId) {
        logTransition("有录音权限，弹窗显示拨号中，请求服务器检查对方状态");
        showWaitingDialog();
        // HOLD is entered before the server answers, so a timeout or reset can win the race;
        // handleInviteSuccess then finds another state and drops the response.
        setState(LineMeStateInner.HOLD);
        NetClient.getInstance().requestAsync(HttpClient.create().setHost(ChannelHost.NON_CORE).setApi("/client/1/help.inviteLineMic").putObject("inviteUserId", peerId),
                new DataResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        postTask(() -> handleInviteSuccess(data));
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        postTask(() -> handleInviteFailure(code, message));
                    }

                    private void handleInviteSuccess(JSONObject jsonObject) {
                        if (isState(LineMeStateInner.HOLD)) {
                            dismissWaitingDialog();

                            // 服务确认成功后，正式等待对方接听
                            // 在服务确认成功前，这个弹窗始终在展示
                            showHoldDialog();
                            scheduleTimeout(HOLD_TIMEOUT_MS);
                            logTransition("对方正闲，正在请求对方响铃");
                            // The channel and tokens are stored only now; handleConfirm's join and
                            // the close and cancel requests depend on them.
                            channelName = jsonObject.getString("channelName");
                            chatToken = jsonObject.getString("chatToken");
                            inviteToken = jsonObject.getString("inviteToken");
                        }
                    }

                    private void handleInviteFailure(String code, String message) {
                        // The server refused the invite and its message is shown as the toast.
                        // Unlike the success path, this runs whatever the current state is.
                        logTransition("对方忙，连麦失败：" + code + " " + message);
                        ToastUtils.showAppShortToast(message);
                        resetState(false);
                        finishCall(ErrorInfo.SERVER_CHECK_FAIL);
                    }
                });
    }

    private void onNoAudioPermission() {
        logTransition("无录音权限，退出连麦");
        ToastUtils.showAppShortToast("无录音权限，无法连麦");

        finishCall(ErrorInfo.NO_AUDIO_PERM);
        resetState(false);
    }

    @Override
    protected void logTransition(String text) {
        // All transitions are logged under one tag format.
        LogFacade.infoObject(LOG_TAG_FORMAT, text);
    }

    public long getChattingDuration() {
        // Example: CHATTING entered at uptime 10000 and queried at 70000 gives 60000 ms. Any other
        // state gives -1.
        if (isState(LineMeStateInner.CHATTING)) {
            return SystemClock.uptimeMillis() - chatStartTime;
        } else {
            return -1;
        }
    }

    @Override
    public void onStateEntered(LineMeStateInner state) {
        // Only CHATTING needs setup here; other states rely on the base class handling alone.
        super.onStateEntered(state);

        switch (state) {
            case CHATTING:
                for (ILineMeView view : viewList) {
                    view.onStateChanged(LineState.IDLE, LineState.CHATTING);
                }

                Framework.getInstance().getNavigator().postNotification(FrameworkNotification.createWithoutData("notification_lineme_established"));
                VoiceChatManager.instance().registerVolumeListener(this);

                chatStartTime = SystemClock.uptimeMillis();

                // Help flows are excluded. Since startRinging clears pendingCallback, in practice
                // this reports success for CALL sessions.
                if (pendingCallback != null) {
                    if (!isHelpStarted()) {
                        pendingCallback.onResult(ErrorInfo.SUCCESS);
                    }
                }

                // Only the caller messages the peer, so the established notice goes out once per
                // call.
                if (startState == StartState.CALL) {
                    logTransition("请求连麦成功，我是请求方，告诉对方连麦建立了");
                    String content = "请求连麦已成功 " + CALLING_MARKER;
                    sendStatusMessage(content);
                }

                if (startState == StartState.RING) {
                    BizLogBuilder.map("ingame_speech_suc")
                            .putValue("", peerUserId)
                            .putValue("type", 0)
                            .commitAsync();
                }

                // Volume indication is configured 500 ms after CHATTING entry, with the value 100
                // passed to both setters.
                AppTaskExecutor.runDelayed(500L, LineMeStateMachine::configureVolumeIndication);
                break;
        }
    }

    private static void configureVolumeIndication() {
        VoiceChatManager.instance().setFriendIndication(100);
        VoiceChatManager.instance().setMicIndication(100);
    }

    @Override
    public void onStateExited(LineMeStateInner state) {
        // Undoes the CHATTING setup: views are told, and the volume listener is removed.
        super.onStateExited(state);

        switch (state) {
            case CHATTING:
                for (ILineMeView view : viewList) {
                    view.onStateChanged(LineState.CHATTING, LineState.IDLE);
                }
                VoiceChatManager.instance().unregisterVolumeListener(this);

                // Only the caller reports the call length: in whole seconds to the stat log (75400
                // ms logs 75) and as a clock string to the peer. getChattingDuration yields -1
                // unless isState still reports CHATTING while this runs.
                if (startState == StartState.CALL) {
                    logTransition("我是发起方，所以我要告诉对方通话了多久");
                    long duration = getChattingDuration();
                    BizLogBuilder.createTech("lineme_interval")
                            .putValue("", peerUserId)
                            .putValue("", duration / 1000)
                            .commitAsync();
                    String content = TimeUtils.formatClockDuration(duration) + " " + CALLING_MARKER;
                    sendStatusMessage(content);
                }
                break;
        }
    }

    public void acceptRing(RingInfo info, ErrorInfoCallback callback) {
        // Entry point for the HELP_PLAY flow; all work happens on the machine thread.
        postTask(() -> startAcceptFlow(callback, info));
    }

    private void startAcceptFlow(ErrorInfoCallback callback, RingInfo info) {
        // The state stays IDLE, with no timer, until the permission result arrives; the session
        // values are saved first so that result can use them.
        LineState state = getLineState();
        if (state == LineState.IDLE) {
            pendingCallback = callback;

            logTransition("接受帮玩同时，开始建联连麦");
            saveRingInfo(info);
            startState = StartState.HELP_PLAY;
            requestAudioPermission();
        } else {
            logTransition("当前忙，无法接受连麦，当前状态：" + state);
            if (callback != null) {
                callback.onResult(ErrorInfo.CLIENT_BUSY);
            }
        }
    }

    @Override
    public void onAccept() {
        // The ring timer is removed at once on the calling thread, so it cannot fire while the
        // queued accept waits.
        cancelTimeout();
        postTask(this::acceptRingRequest);
    }

    private void acceptRingRequest() {
        // Ignores an accept that arrives after a timeout, reject or cancel.
        if (!isState(LineMeStateInner.RING)) {
            return;
        }
        logTransition("");

        dismissRingDialog();

        requestAudioPermission();
    }

    /**
     * Shared by the ring accept and HELP_PLAY; onAcceptPermissionResult continues both.
     */
    private void requestAudioPermission() {
        Permissions.request(AppContext.getInstance().getContext(), new PermType[]{PermType.RECORD_AUDIO})
                .setCallback((granted, forbid) -> onAcceptPermissionResult(granted, forbid))
                .start();
    }

    private void onAcceptPermissionResult(PermType[] granted, PermType[] forbid) {
        // On a grant the state becomes LINE_ENTERING_B with a 15 s timer, the chat token for the
        // saved invite is fetched, and joinVoiceChannel starts the join; a token failure just
        // resets. On a denial the server hears FAIL_NO_PERMISSION (code 2) for a ring, and the
        // accept callback, if there is one, gets NO_AUDIO_PERM.
        if (granted != null && granted.length > 0) {
            logTransition("");
            logTransition("向服务器请求连麦频道用的token");
            scheduleTimeout(ENTER_TIMEOUT_MS);
            setState(LineMeStateInner.LINE_ENTERING_B);
            NetClient.getInstance().requestAsync(HttpClient.create()
                    .setApi("/client/1/help.getChatToken")
                    .setHost(ChannelHost.NON_CORE)
                    .putString("inviteToken", inviteToken), new DataResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    logTransition("获取到连麦频道用的token，请求加入连麦频道");
                    chatToken = data.getString("chatToken");
                    joinVoiceChannel();
                }

                @Override
                public void onFailure(String code, String message) {
                    logTransition("无法获取到连麦频道用的token，连麦失败");
                    resetState(false);
                }
            });
        } else {
            logTransition("");
            sendRingResult(HandleRingResult.FAIL_NO_PERMISSION, null);
            resetState(false);
            dismissRingDialog();
            ToastUtils.showAppShortToast("没有语音权限，已经拒绝对方");

            finishCall(ErrorInfo.NO_AUDIO_PERM);
        }
    }

    private void sendRingResult(HandleRingResult result, ValueCallback<Boolean> callback) {
        // Help flows report through their own callbacks, so for them nothing is sent and the
        // callback passed here is never called.
        if (!isHelpStarted()) {
            postRingResult(result, callback);
        }
    }

    private void postRingResult(HandleRingResult result, ValueCallback<Boolean> callback) {
        // agree is 1 only for SUCCESS; for example, FAIL_CLICK_DENY sends errorCode 1 with agree
        // 0. The optional callback receives true or false from the request outcome.
        NetClient.getInstance().requestAsync(HttpClient.create()
                .setHost(ChannelHost.NON_CORE)
                .setApi("/client/1/help.confirmLineMic")
                .putString("inviteToken", inviteToken)
                .putObject("errorCode", result.code)
                .putObject("agree", (result == HandleRingResult.SUCCESS) ? 1 : 0), new DataResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if (callback != null) {
                            callback.onReceiveValue(true);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (callback != null) {
                            callback.onReceiveValue(false);
                        }
                    }
                });
    }

    private boolean isHelpStarted() {
        // Both help starts count; RING and CALL do not.
        return startState == StartState.HELP_CONFIRM || startState == StartState.HELP_PLAY;
    }

    @Override
    public void onReject() {
        // As with onAccept, the ring timer is removed immediately before the reject is queued.
        cancelTimeout();
        postTask(this::rejectRing);
    }

    private void rejectRing() {
        // The window and the RING state stay in place until the server confirms the rejection.
        if (!isState(LineMeStateInner.RING)) {
            return;
        }
        logTransition("");
        sendRingResult(HandleRingResult.FAIL_CLICK_DENY, success -> onRejectDone(success));
    }

    private void onRejectDone(Boolean success) {
        postTask(() -> applyRejectResult(success));
    }

    private void applyRejectResult(Boolean success) {
        // On failure the state remains RING with the window up, so a later onReject is still
        // accepted.
        if (success) {
            logTransition("已经将拒绝结果成功通知服务器，关闭来电弹窗，回到空闲状态");
            resetState(false);
            dismissRingDialog();
        } else {
            logTransition("");
        }
    }

    @Override
    public void onLeaveChannelResult(CallbackResult.ChannelResult result, VoiceChannelInfo info) {
        // The channel name is copied before posting; only it is needed on the machine thread.
        final String leftChannel = info.channelName;
        postTask(() -> handleLeaveResult(leftChannel));
    }

    private void handleLeaveResult(String channelName) {
        // Matches by channel name, which resetState keeps, so it works in EXITING and also after
        // the exit timeout has already reset to IDLE. Any other state, such as a new session
        // already under way, is left alone. The exited notification goes out 100 ms later.
        if (Objects.equals(this.channelName, channelName)) {
            switch (getState()) {
                case EXITING:
                case IDLE:
                    logTransition("我成功已经退出连麦频道：" + this.channelName);
                    resetState(true);
                    ToastUtils.showAppShortToast("");
                    AppTaskExecutor.runDelayed(100L, LineMeStateMachine::sendExitedNotification);
                    break;
            }
        }
    }

    private static void sendExitedNotification() {
        Framework.getInstance().getNavigator().postNotification(FrameworkNotification.createWithoutData("notification_lineme_exited"));
    }

    @Override
    public void onRequestMicSeatResult(CallbackResult.MicSeatState onMicSeatState) {
        // Mic seat results are only logged; no state depends on them.
        logTransition("" + onMicSeatState.name());
    }

    @Override
    public void onReleaseMicSeatResult(CallbackResult.MicSeatState offMic) {
        logTransition("" + offMic.name());
    }

    @Override
    public void onUserJoined(String channel, long userId) {
        // Voice SDK join event, moved onto the machine thread.
        postTask(() -> handlePeerJoin(channel, userId));
    }

    private void handlePeerJoin(String channel, long userId) {
        // Only the callee waiting in LINE_WAIT_A on the session channel reacts, and any user
        // joining that channel counts. The LINE_WAIT_A timer is not removed here, but CHATTING
        // ignores its tick.
        if (Objects.equals(this.channelName, channel) && isState(LineMeStateInner.LINE_WAIT_A)) {
            logTransition("对方进入频道+" + channel + "" + userId);
            dismissWaitingDialog();
            ToastUtils.showAppShortToast("");
            setState(LineMeStateInner.CHATTING);
        } else {
            logTransition("" + channel + "有人进入，忽略");
        }
    }

    private boolean isIncomingFlow() {
        // True when this side answered: a ring or HELP_PLAY.
        return startState == StartState.RING || startState == StartState.HELP_PLAY;
    }

    @Override
    public void onJoinChannelResult(CallbackResult.ChannelResult result, VoiceChannelInfo channelInfo) {
        postTask(() -> handleJoinResult(result, channelInfo));
    }

    private void handleJoinResult(CallbackResult.ChannelResult result, VoiceChannelInfo channelInfo) {
        // Results for other channels are ignored. A matching result removes the current timer
        // before branching, so a new wait must schedule its own.
        logTransition("加入频道结果:" + result.name());
        if (Objects.equals(this.channelName, channelInfo.channelName)) {
            cancelTimeout();
            if (result == CallbackResult.ChannelResult.JOIN_CHANNEL_SUCCESS) {
                switch (getState()) {
                    case IDLE:
                        // A reset happened while the join was in flight, so the join that just
                        // completed is undone.
                        logTransition("因为外部强退已经回到了IDLE，这个时候要回滚退出频道");
                        VoiceChatManager.instance().leaveChannel();
                        break;
                    case LINE_ENTERING_A:
                        // The caller or a HELP_CONFIRM session joins after the peer is already in,
                        // so chatting starts at once.
                        logTransition("加入连麦频道成功，开始聊天啦");
                        ToastUtils.showAppShortToast("");
                        dismissWaitingDialog();
                        VoiceChatManager.instance().requestMicSeat(true);
                        setState(LineMeStateInner.CHATTING);
                        break;
                    case LINE_ENTERING_B:
                        // The callee joins first and waits in LINE_WAIT_A for the caller. For a
                        // ring, the server hears SUCCESS (agree 1) and a new 15 s wait starts; for
                        // HELP_PLAY, the accept callback gets SUCCESS and no timer is set.
                        VoiceChatManager.instance().requestMicSeat(true);
                        if (isHelpStarted()) {
                            logTransition("加入连麦频道成功，通知帮玩层，等待对方加入频道");
                            finishCall(ErrorInfo.SUCCESS);
                        } else {
                            logTransition("加入连麦频道成功，通知服务器，等待发起方加入频道");
                            sendRingResult(HandleRingResult.SUCCESS, null);
                            showWaitingDialog();
                            scheduleTimeout(ENTER_TIMEOUT_MS);
                        }
                        setState(LineMeStateInner.LINE_WAIT_A);
                        break;
                }
            } else {
                // For ring sessions the server hears FAIL_ENTER_LINEME_CHANNEL, code 4, after the
                // reset.
                logTransition("加入连麦频道失败");
                resetState(false);
                sendRingResult(HandleRingResult.FAIL_ENTER_LINEME_CHANNEL, null);
            }
        }
    }

    private void finishCall(ErrorInfo errorInfo) {
        // Clearing the field after delivery means each callback gets at most one result from this
        // method.
        if (pendingCallback != null) {
            pendingCallback.onResult(errorInfo);
            pendingCallback = null;
        }
    }

    private void showWaitingDialog() {
        logTransition("");
        // Any existing loading dialog is closed first, so only one is tracked.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        waitingDialog = new LottieLoadingDialog(AppContext.getInstance().getTopActivity());
        waitingDialog.show();
    }

    private void dismissWaitingDialog() {
        logTransition("");
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    public void resetState(boolean ts) {
        // Shared teardown for every failure and end path. It closes all three dialogs and restores
        // both toggles before IDLE, but leaves the timer, pendingCallback, startState, channelName
        // and both tokens as they are; callers that owe a result call finishCall themselves.
        logTransition("");

        dismissWaitingDialog();
        dismissHoldDialog();
        dismissRingDialog();
        micEnabled.set(true);
        friendSoundEnabled.set(true);
        DebugCheck.assertTrue(isInSyncThread(), "");
        peerUserId = 0;
        setState(LineMeStateInner.IDLE);
    }

    @Override
    public void onCancel() {
        // Cancel pressed in the calling dialog; it is handled on the machine thread.
        postTask(this::cancelInviteFromDialog);
    }

    private void cancelInviteFromDialog() {
        // Only in HOLD. The CANCEL result and the reset happen at once, without waiting for the
        // server; the cancelled status message is sent only after the server accepts the cancel.
        if (isState(LineMeStateInner.HOLD)) {
            logTransition("点击了拨号弹窗的取消按钮，本次连麦取消");
            dismissHoldDialog();
            ToastUtils.showAppShortToast("");
            NetClient.getInstance().requestAsync(
                    HttpClient.create().setHost(ChannelHost.NON_CORE)
                            .setApi("/client/1/help.cancelInvite")
                            .putString("inviteToken", inviteToken),
                    new DataResultCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            logTransition("已经告诉服务器取消连麦邀请");
                            String content = "请求连麦已取消 " + CANCELED_CALL_MARKER;
                            sendStatusMessage(content);
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            logTransition("已经告诉服务器取消连麦邀请，但是失败了：" + code + ", " + message);
                        }
                    });
            finishCall(ErrorInfo.CANCEL);
            resetState(false);
        }
    }

    private void sendStatusMessage(String text) {
        // Sends a single-chat message of type custom_status_notification from the current account
        // to peerUserId, carrying the text as content. It is suppressed in help flows, and the
        // send outcome is only logged.
        if (!isHelpStarted()) {
            MessageInfo info = new MessageInfo();
            info.setAppUid(String.valueOf(ServiceLocator.getAccountService().getUid()));
            info.setTargetId(ChatType.SINGLE, String.valueOf(peerUserId));
            info.setDataType("custom_status_notification");
            StatusNotificationMessage message = new StatusNotificationMessage();
            message.content = text;

            info.setData(JsonUtils.toJsonString(message));

            MessageCenter.getInstance().sendMessage(info, "lineme", null, new MessageStatusListener() {
                @Override
                public void onMessageSent(@NonNull MessageInfo messageInfo) {
                    logTransition("发送文本消息成功:" + text);
                }

                @Override
                public void onMessageFailed(@NonNull MessageInfo messageInfo, int code, @NonNull String msg) {
                    logTransition("发送文本消息失败: " + text + "--" + code + "," + msg);
                }
            });

        }
    }

    @Override
    public void onVolumeChanged(String channelName, IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        // Only the session channel counts. The chatting peer's volume is taken from the speaker
        // list, or 0 when the peer is absent from it, and every attached view gets the same value.
        if (Objects.equals(channelName, this.channelName)) {
            int volume = 0;
            for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {
                if (speaker.uid == getChattingPeerUserId()) {
                    volume = speaker.volume;
                    break;
                }
            }
            for (ILineMeView iLineMeView : viewList) {
                iLineMeView.onVolumeUpdate(volume);
            }
        }
    }

    @Override
    public void onAudioVolumeIndication(int[] uids) {

    }

    public void onHelpConfirm(HelpConfirmInfo confirmInfo, ErrorInfoCallback callback) {
        // Entry point for the HELP_CONFIRM flow; all work happens on the machine thread.
        postTask(() -> applyHelpConfirm(confirmInfo, callback));
    }

    private void applyHelpConfirm(HelpConfirmInfo info, ErrorInfoCallback callback) {
        // Starts from IDLE with every session value supplied, skipping the ring, permission and
        // token steps, and joins directly as on the caller path. When busy, the callback gets
        // CLIENT_BUSY; no timer is scheduled here.
        LineState state = getLineState();
        if (state == LineState.IDLE) {
            peerUserId = info.userId;
            channelName = info.channelName;
            inviteToken = info.inviteToken;
            chatToken = info.chatToken;
            pendingCallback = callback;
            startState = StartState.HELP_CONFIRM;
            setState(LineMeStateInner.LINE_ENTERING_A);
            joinVoiceChannel();
        } else {
            if (callback != null) {
                callback.onResult(ErrorInfo.CLIENT_BUSY);
            }
        }
    }

    public ObservableBoolean getFriendSoundEnabled() {
        return friendSoundEnabled;
    }

    public ObservableBoolean getMicEnabled() {
        return micEnabled;
    }

    public void onCancelRing(CancelRingInfo info) {
        // The peer withdrew an invite; it is handled on the machine thread.
        postTask(() -> applyCancelRing(info));
    }

    private void applyCancelRing(CancelRingInfo info) {
        // reset() only queues checkExitChannel, so finishCall(CANCEL) runs first and clears
        // pendingCallback. The queued check then resets a RING or setup state, and its own
        // finishCall finds nothing, so the callback gets CANCEL once.
        if (TextUtils.equals(info.inviteToken, inviteToken)) {
            ToastUtils.showAppShortToast("对方已取消连麦邀请");
            reset();
            finishCall(ErrorInfo.CANCEL);
        }
    }

    /**
     * Codes sent to the server as errorCode in confirmLineMic and read back from a peer's
     * ConfirmInfo; SUCCESS is the only one sent with agree 1.
     */
    private enum HandleRingResult {
        SUCCESS(0, ""),
        FAIL_CLICK_DENY(1, ""),
        FAIL_NO_PERMISSION(2, ""),
        FAIL_EXIT_ROOM_CHANNEL(3, ""),
        FAIL_ENTER_LINEME_CHANNEL(4, ""),
        FAIL_CLIENT_BUSY(5, "对方正在与他人连麦中"),
        FAIL_CLIENT_TIMEOUT(6, "");
        public final int code;
        public final String msg;

        public static String errorInfo(int errorCode) {
            // Returns the message of the constant whose code matches; a code no constant has gets
            // the fallback at the end.
            for (HandleRingResult result : values()) {
                if (result.code == errorCode) {
                    return result.msg;
                }
            }
            return "";
        }

        HandleRingResult(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
