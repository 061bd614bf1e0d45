/*
 * Full-screen translucent dialog shown while an outgoing call is dialing. It shows the called
 * user's avatar and name, and its cancel button reports to a DialingCancelListener. The caller
 * builds it with the listener, then calls bindCallingUser with the friend id so the asynchronous
 * user lookup can fill the view.
 */
package com.renlaro.app.libraries.channel;

import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;

import com.renlaro.app.cloudgame.R;
import com.renlaro.app.cloudgame.databinding.CgHelpPlayDialogCallingBinding;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;

public class CallingDialog extends Dialog {

    private final CgHelpPlayDialogCallingBinding binding;

    public CallingDialog(@android.support.annotation.NonNull Context context, DialingCancelListener cancelListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        binding =
                DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.cg_help_play_dialog_calling, null, false);
        binding.cancelButton.setOnClickListener((view) -> onCancelClick(cancelListener, view));

        setContentView(binding.getRoot());
        // Back press and outside taps do not close it, so the cancel button is the only way out
        // that this dialog offers.
        setCancelable(false);
    }

    private static void onCancelClick(DialingCancelListener cancelListener, View view) {
        cancelListener.onDialingCancelClick();
    }

    public void bindCallingUser(long friendId) {

        // The id is turned into a string for the lookup, and the result arrives later through the
        // callback.
        MessageCenter.getInstance().queryUser(String.valueOf(friendId), user -> showCallingUser(user));
    }

    private void showCallingUser(User user) {
        // An unknown user leaves the avatar and name views as they are in the layout.
        if (user != null) {
            ImageLoadHelper.loadImage(binding.avatarImage, user.avatar, ImageLoadHelper.getDefaultOptions().circle(false));
            binding.contentText.setText(user.name);
        }
    }

}
