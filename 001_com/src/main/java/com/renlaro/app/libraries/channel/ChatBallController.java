/*
 * Keeps a floating chat ball in step with the line state. As an ILineMeView, it shows a
 * ChatBallWindow for the chatting peer when the state enters CHATTING, or when it attaches during
 * a chat. It dismisses that window when chatting ends or the view detaches. Clicks on the ball go
 * to the ChatBallListener given at construction.
 */
package com.renlaro.app.libraries.channel;

import android.view.View;

import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;

public class ChatBallController implements ILineMeView {

    private ChatBallListener listener;

    public ChatBallController(ChatBallListener listener) {
        this.listener = listener;
    }

    private static final String LOG_TAG = "LineMe-ChatBall-%s";
    private ChatBallWindow chatDialog;

    private void log(String msg) {
        LogFacade.infoObject(LOG_TAG, msg);
    }

    @Override
    public void onTick(int duration) {
        //无操作
    }

    @Override
    public void onAttached() {
        // Attachment can happen after chatting has already begun, so the current state is read
        // from the service rather than waiting for a state change.
        if (ServiceLocator.getLinemeService().getLineState() == LineState.CHATTING) {
            log("连麦悬浮球attached，此时已经进入聊天态");
            showDialog();
        } else {
            log("连麦悬浮球attached，此时不是聊天态");
        }
    }

    @Override
    public void onDetached() {
        dismissDialog();
    }

    @Override
    public void onStateChanged(LineState oldState, LineState newState) {
        // Only real transitions act, so a CHATTING to CHATTING report does not rebuild the window.
        if (newState == LineState.CHATTING && oldState != LineState.CHATTING) {
            log("切换到聊天状态");
            showDialog();
        } else if (oldState == LineState.CHATTING && newState != LineState.CHATTING) {
            log("退出聊天状态");
            dismissDialog();
        }
    }

    private void dismissDialog() {
        if (chatDialog != null) {
            chatDialog.dismiss();
            chatDialog = null;
        }
    }

    private void showDialog() {
        // Any earlier window is dismissed first, so two balls are not left on screen together.
        if (chatDialog != null) {
            chatDialog.dismiss();
        }
        long peerUserId = ServiceLocator.getLinemeService().getChattingPeerUserId();
        // A non-positive peer id means no new window is created.
        if (peerUserId <= 0) {
            log("连麦对方userId为0？ 严重bug");
            return;
        }
        chatDialog = new ChatBallWindow(peerUserId);
        chatDialog.setBallClickListener(this::onBallClick);
        chatDialog.show();
        log("悬浮球show");
    }

    private void onBallClick(View view) {
        log("点击悬浮球");
        if (listener != null) {
            listener.onBallClicked();
        }
    }

    public interface ChatBallListener {
        void onBallClicked();
    }
}
