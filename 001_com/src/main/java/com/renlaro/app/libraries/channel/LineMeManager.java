/*
 * Central line-mic controller that connects push commands, voice chat callbacks and views to one
 * LineMeStateMachine. The constructor registers three push commands and adds the state machine as
 * a VoiceChatManager callback. After a delay it attaches the chat ball and the chat helper as
 * views. Pushes are routed to the state machine by command name and data type, and the public
 * queries and actions delegate to it. Float window visibility goes through the chat helper, and
 * ball clicks come back through onBallClicked.
 */
package com.renlaro.app.libraries.channel;

import android.databinding.ObservableBoolean;
import android.support.annotation.NonNull;

import com.renlaro.app.businessbase.modelapi.lineme.HelpConfirmInfo;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.businessbase.modelapi.lineme.LineMeController;
import com.renlaro.app.businessbase.modelapi.lineme.ErrorInfoCallback;
import com.renlaro.app.businessbase.modelapi.lineme.RingInfo;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.module.lineme.pojo.CancelRingInfo;
import com.renlaro.app.module.lineme.pojo.ConfirmInfo;
import com.renlaro.app.module.lineme.statemachine.LineMeStateMachine;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.PushCommandHandler;

public class LineMeManager implements LineMeController, ChatBallController.ChatBallListener, PushCommandHandler {
    private static final String LOG_TAG = "LineMe-%s";
    /**
     * Holds the line state that the queries and actions below read or drive.
     */
    private final LineMeStateMachine stateMachine = new LineMeStateMachine();
    /**
     * Attached as a view too, and also used directly to show or hide the float window.
     */
    private final LineMeChatController chatHelper = new LineMeChatController();

    public LineMeManager() {
        log("初始化连麦模块");
        MessageCenter.getInstance().registerHandler("cmd_custom_invite_line_mic", this);
        MessageCenter.getInstance().registerHandler("cmd_custom_invite_confirm", this);
        MessageCenter.getInstance().registerHandler("cmd_custom_cancel_invite", this);
        VoiceChatManager.instance().addCallback(stateMachine);

        // Attaching the views is posted through AppTaskExecutor with a delay of 30 instead of
        // running inside the constructor.
        AppTaskExecutor.postDelayed(30, () -> initStateMachine());
    }

    private void initStateMachine() {
        stateMachine.attachView(new ChatBallController(this));
        stateMachine.attachView(chatHelper);
    }

    @Override
    public long getChattingDuration() {
        return stateMachine.getChattingDuration();
    }

    @Override
    public void dialUser(long userId, @NonNull ErrorInfoCallback callback) {
        stateMachine.startCall(userId, callback);
    }

    @Override
    public ILineMeView.LineState getLineState() {
        return stateMachine.getLineState();
    }

    @Override
    public long getChattingPeerUserId() {
        return stateMachine.getChattingPeerUserId();
    }

    @Override
    public long getPeerUserId() {
        return stateMachine.getPeerUserId();
    }

    @Override
    public void attachView(ILineMeView view) {
        stateMachine.attachView(view);
    }

    @Override
    public void detachView(ILineMeView view) {
        stateMachine.detachView(view);
    }

    @Override
    public void hangUp() {
        // Hanging up is done by resetting the state machine.
        stateMachine.reset();
    }

    @Override
    public void onPushCommand(String commandName, Object data) {
        // Both name and payload type must match, so a known command with an unexpected data type
        // is ignored.
        if ("cmd_custom_invite_line_mic".equals(commandName) && data instanceof RingInfo) {
            RingInfo ringInfo = (RingInfo) data;
            stateMachine.onRing(ringInfo);
        } else if ("cmd_custom_invite_confirm".equals(commandName) && data instanceof ConfirmInfo) {
            stateMachine.onConfirm((ConfirmInfo) data);
        } else if ("cmd_custom_cancel_invite".equals(commandName) && data instanceof CancelRingInfo) {
            stateMachine.onCancelRing((CancelRingInfo) data);
        }
    }

    @Override
    public Class getCommandDataClass(String commandName) {
        // Maps each command name to its payload class, matching the instanceof checks in
        // onPushCommand; any other name yields null.
        if ("cmd_custom_invite_line_mic".equals(commandName)) {
            return RingInfo.class;
        } else if ("cmd_custom_invite_confirm".equals(commandName)) {
            return ConfirmInfo.class;
        } else if ("cmd_custom_cancel_invite".equals(commandName)) {
            return CancelRingInfo.class;
        }
        return null;
    }

    private void log(String msg) {
        LogFacade.infoObject(LOG_TAG, msg);
    }

    /**
     * Clicking the ball calls showFloatWindowIfChatting, and its result is ignored.
     */
    @Override
    public void onBallClicked() {
        showFloatWindowIfChatting();
    }

    @Override
    public boolean isChatting() {
        // Besides answering, this hides the float window whenever the state is CHATTING, so
        // calling it has a visible effect.
        if (getLineState() == ILineMeView.LineState.CHATTING) {
            chatHelper.hideFloatWindow();
            return true;
        }
        return false;
    }

    @Override
    public boolean showFloatWindowIfChatting() {
        // Shows the float window only while CHATTING and reports whether it did.
        if (getLineState() == ILineMeView.LineState.CHATTING) {
            chatHelper.showFloatWindow();
            return true;
        }
        return false;
    }

    @Override
    public void answerRing(RingInfo ringInfo, ErrorInfoCallback callback) {
        // Accepting a ring and confirming help are both decided by the state machine, which
        // reports errors through the callback.
        stateMachine.acceptRing(ringInfo, callback);
    }

    @Override
    public void confirmHelp(HelpConfirmInfo confirmInfo, ErrorInfoCallback callback) {
        stateMachine.onHelpConfirm(confirmInfo, callback);
    }

    @Override
    public ObservableBoolean observeMicEnabled() {
        return stateMachine.getMicEnabled();
    }

    /**
     * Returns the friend-sound-enabled observable from the state machine.
     */
    @Override
    public ObservableBoolean observeFriendSoundEnabled() {
        return stateMachine.getFriendSoundEnabled();
    }

}
