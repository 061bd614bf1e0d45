/*
 * Full-screen, non-cancelable dialog that shows the chat peer, the elapsed time and two switches
 * for the microphone and the peer's sound. The switches write into observable booleans passed in
 * through bindChat. They also set the voice chat mic or peer indication to 100 or 0. The close and
 * end-call buttons forward to the listener. bindChat must run before the switches or the avatar
 * are touched, because both the switch handlers and logState read the observable fields.
 */
package com.renlaro.app.libraries.channel;

import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.renlaro.app.business.lineme.R;
import com.renlaro.app.business.lineme.databinding.LinemeDialogChattingStateBinding;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;

public class LineMeChattingStateDialog extends Dialog {

    /**
     * Null until bindChat runs; the object is owned by the caller, so writes made here are seen by
     * whoever passed it in.
     */
    private ObservableBoolean micMuteState;

    private ObservableBoolean friendMuteState;

    interface ChattingDialogListener {

        /**
         * 点击了关闭按钮
         */
        void onClose();

        /**
         * 点击了结束聊天按钮
         */
        void onEndCall();
    }

    private LinemeDialogChattingStateBinding binding;

    private void log(String staus) {
        LogFacade.infoObject("LineMeChattingDialog-%s", staus);
    }

    public LineMeChattingStateDialog(@android.support.annotation.Nullable Context context, @android.support.annotation.Nullable ChattingDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.lineme_dialog_chatting_state, null, false);
        setContentView(binding.getRoot());

        // Back presses and outside touches do not close it; only the listener's close path does.
        setCancelable(false);

        binding.imAvatar.setOnClickListener(this::logState);
        binding.cbMic.setOnCheckedChangeListener(this::onMicSwitchChanged);
        binding.cbSound.setOnCheckedChangeListener(this::onFriendSwitchChanged);

        // 设置监听器
        binding.btnDisconnect.setOnClickListener(view -> onEndCallClicked(listener, view));
        binding.ivClose.setOnClickListener(view -> onCloseClicked(listener, view));
    }

    private void logState(View ignore) {
        // Bound to avatar taps: logs both switch states, the voice chat role and both volumes.
        log(friendMuteState.get() + "");
        log("麦静音开关状态：" + micMuteState.get());

        log(VoiceChatManager.instance().getClientRole() + "");
        log("麦音量，对方音量：" + VoiceChatManager.instance().getMicVolume() + "," + VoiceChatManager.instance().getFriendVolume());
    }

    private void onMicSwitchChanged(CompoundButton cb, boolean isChecked) {
        micMuteState.set(isChecked);
        // 设置麦克风静音
        VoiceChatManager.instance().setMicIndication(isChecked ? 100 : 0);
    }

    private void onFriendSwitchChanged(CompoundButton cb, boolean isChecked) {
        friendMuteState.set(isChecked);
        VoiceChatManager.instance().setFriendIndication(isChecked ? 100 : 0);
    }

    /**
     * 点击结束聊天
     */
    private static void onEndCallClicked(ChattingDialogListener listener, View view) {
        listener.onEndCall();
    }

    private static void onCloseClicked(ChattingDialogListener listener, View view) {
        listener.onClose();
    }

    public void bindChat(long chatUserId, ObservableBoolean micState, ObservableBoolean friendState) {
        // The lookup is asynchronous; the name and avatar appear when updateUser runs, and a null
        // user leaves them unset.
        MessageCenter.getInstance().getUserInfo(String.valueOf(chatUserId), this::updateUser);

        // The fields are assigned before setChecked because setChecked fires the change listeners,
        // which write into these fields.
        this.micMuteState = micState;
        this.friendMuteState = friendState;

        binding.cbMic.setChecked(micState.get());
        binding.cbSound.setChecked(friendState.get());
    }

    private void updateUser(User user) {
        if (user != null) {
            binding.tvContent.setText(user.name);
            ImageLoadHelper.loadImage(binding.imAvatar, user.avatar, ImageLoadHelper.getDefaultOptions().circle(false));
        }
    }

    public void setStatusText(String status) {
        binding.tvTime.setText(status);
    }
}
