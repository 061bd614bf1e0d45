/*
 * Drives the call-timer dialog during a voice chat. showFloatWindow replaces any existing dialog
 * and binds it to the service's peer id and its mic and sound observables. It then starts a
 * self-reposting task that refreshes the elapsed time every second. hideFloatWindow cancels that
 * task and dismisses the dialog; it runs on close(), on the dialog's close button, and when the
 * line state leaves CHATTING.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;

public class LineMeChatController implements ILineMeView, LineMeChattingStateDialog.ChattingDialogListener {

    private static final String LOG_TAG = "LineMe-ChattingDialog-%s";

    private LineMeChattingStateDialog chattingDialog;

    @Override
    public void refresh() {
    }

    @Override
    public void close() {
        hideFloatWindow();
    }

    @Override
    public void onStateChanged(LineState oldState, LineState state) {
        if (oldState == LineState.CHATTING && state != LineState.CHATTING) {
            // 离开聊天状态时兜底关闭窗口
            hideFloatWindow();
        }
    }

    @Override
    public void update(int value) {
    }

    public void showFloatWindow() {
        // Dismissing first keeps at most one dialog alive per controller.
        if (chattingDialog != null) {
            chattingDialog.dismiss();
        }

        chattingDialog = new LineMeChattingStateDialog(AppContext.getInstance().getContext(), this);
        chattingDialog.show();

        chattingDialog.bindChat(ServiceLocator.getLinemeService().getChattingPeerUserId(), ServiceLocator.getLinemeService().observeMicEnabled(), ServiceLocator.getLinemeService().observeFriendSoundEnabled());

        log("展示聊天计时悬浮窗");

        // Removing before posting keeps a single update chain even when the dialog is shown twice
        // in a row.
        AppTaskExecutor.removeCallbacks(updateTask);
        AppTaskExecutor.post(updateTask);
    }

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // 弹窗显示期间每秒更新一次通话时长
            LineMeChattingStateDialog dialog = chattingDialog;
            // The chain ends by itself once the dialog is gone or hidden, because it is only
            // reposted from inside this branch.
            if (dialog != null && dialog.isShowing()) {
                dialog.setStatusText(TimeUtils.formatClockDuration(ServiceLocator.getLinemeService().getChattingDuration()));

                AppTaskExecutor.postDelayed(1000L, this);
            }
        }
    };

    public void hideFloatWindow() {
        log("关闭聊天计时悬浮窗");

        AppTaskExecutor.removeCallbacks(updateTask);

        if (chattingDialog != null) {
            chattingDialog.dismiss();
            chattingDialog = null;
        }
    }

    @Override
    public void onClose() {
        hideFloatWindow();
    }

    @Override
    public void onEndCall() {
        // Only asks the service to hang up; the dialog closes later through close() or a state
        // change.
        ServiceLocator.getLinemeService().hangUp();
    }

    private void log(String msg) {
        LogFacade.infoObject(LOG_TAG, msg);
    }
}
