/*
 * In-call status panel that shows the other user and lets the user mute the mic and the speaker.
 * It forwards disconnect and close taps to a ChattingStateListener. Each checkbox change is
 * written into an ObservableBoolean shared with the caller and pushed to VoiceChatManager as an
 * indication of 100 or 0. bindUser supplies those shared flags, so it must run before either
 * checkbox changes or the avatar is tapped, since those handlers read the flags.
 */
package com.renlaro.app.libraries.channel;

import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.renlaro.app.cloudgame.R;
import com.renlaro.app.cloudgame.databinding.CgHelpPlayDialogChattingStateBinding;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;

/**
 * 对话中的弹窗
 */
public class ChattingStateDialog extends Dialog {

    private CgHelpPlayDialogChattingStateBinding binding;

    /**
     * Owned by the caller and handed in through bindUser; this dialog writes each toggled value
     * back into it.
     */
    private ObservableBoolean micSwitch;
    private ObservableBoolean friendSwitch;

    public ChattingStateDialog(@android.support.annotation.Nullable Context context, @android.support.annotation.Nullable ChattingStateListener stateListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        binding =
                DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.cg_help_play_dialog_chatting_state, null, false);
        setContentView(binding.getRoot());
        // Back press and outside taps do not close it, so only code holding the dialog can dismiss
        // it.
        setCancelable(false);

        binding.micCheckBox.setOnCheckedChangeListener(this::onMicSwitchChanged);
        binding.soundCheckBox.setOnCheckedChangeListener(this::onFriendSwitchChanged);
        binding.disconnectButton.setOnClickListener(view -> onHangupClick(stateListener, view));
        // The close image reports onAccept rather than onHangup.
        binding.closeImage.setOnClickListener(view -> onAcceptClick(stateListener, view));
        binding.avatarImage.setOnClickListener(this::logState);
    }

    private void onMicSwitchChanged(CompoundButton button, boolean checked) {
        micSwitch.set(checked);
        // Checked maps to 100 and unchecked to 0; no other level is sent.
        VoiceChatManager.instance().setMicIndication(checked ? 100 : 0);
    }

    private void onFriendSwitchChanged(CompoundButton button, boolean checked) {
        friendSwitch.set(checked);
        VoiceChatManager.instance().setFriendIndication(checked ? 100 : 0);
    }

    private static void onHangupClick(ChattingStateListener stateListener, View view) {
        stateListener.onHangup();
    }

    private static void onAcceptClick(ChattingStateListener stateListener, View view) {
        stateListener.onAccept();
    }

    public void bindUser(long userId, ObservableBoolean micSwitch, ObservableBoolean friendSwitch, boolean isDirection) {
        // The lookup is asynchronous, so the name and avatar fill in whenever it answers.
        MessageCenter.getInstance().queryUser(String.valueOf(userId), user -> showUser(user));

        // Assign the fields before setChecked. setChecked fires the change listeners when the
        // state differs, and those listeners write into these fields and into VoiceChatManager.
        this.micSwitch = micSwitch;
        this.friendSwitch = friendSwitch;
        binding.micCheckBox.setChecked(this.micSwitch.get());
        binding.soundCheckBox.setChecked(this.friendSwitch.get());
        // In this variant the prefix text is hidden and the suffix is replaced with fixed text.
        if (isDirection) {
            binding.contentPrefixText.setVisibility(View.GONE);
            binding.contentSuffixText.setText("正在帮玩");
        }
    }

    private void showUser(User user) {
        if (user != null) {
            binding.contentText.setText(user.name);
            ImageLoadHelper.loadImage(binding.avatarImage, user.avatar, ImageLoadHelper.getDefaultOptions().circle(false));
        }
    }

    /**
     * Debug aid on avatar tap: logs both switch states, the voice client role and the mic and
     * friend volumes.
     */
    private void logState(View view) {
        logMessage("外放静音开关状态：" + friendSwitch.get());
        logMessage("麦静音开关状态：" + micSwitch.get());
        logMessage("声网角色，（1主播，2听众）：" + VoiceChatManager.instance().getClientRole());
        logMessage("麦音量，对方音量：" + VoiceChatManager.instance().getMicVolume() + "," + VoiceChatManager.instance().getFriendVolume());
    }

    private void logMessage(String message) {
        LogFacade.infoObject("LineMeChattingDialog-%s", message);
    }

    /**
     * Writes into timeText, so callers can show any status string there.
     */
    public void setStatusText(String status) {
        binding.timeText.setText(status);
    }

    /**
     * 面板上的所有操作出发的事件。
     */
    public interface ChattingStateListener {

        void onAccept();

        void onHangup();
    }
}
