/*
 * Full-screen translucent dialog shown during a call. It inflates its layout through data binding
 * and forwards the cancel button to a CallingListener. When showCaller is called, it fetches that
 * user asynchronously and fills in the avatar and name.
 */
package com.renlaro.app.libraries.channel;

import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.renlaro.app.business.lineme.R;
import com.renlaro.app.business.lineme.databinding.LinemeDialogCallingBinding;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;

public class LineMeCallingDialog extends Dialog {

    private final LinemeDialogCallingBinding binding;

    public LineMeCallingDialog(@NonNull Context context, CallingListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.lineme_dialog_calling, null, false);
        binding.btnCancel.setOnClickListener(view -> onCancelClick(listener, view));
        setContentView(binding.getRoot());
        // The back key does not cancel this dialog.
        setCancelable(false);
    }

    private static void onCancelClick(CallingListener listener, View view) {
        listener.onCancel();
    }

    public void showCaller(long userId) {
        // The id is sent as a string, and the cast makes UserCallback the target type of the
        // method reference.
        MessageCenter.getInstance().fetchUser(String.valueOf(userId), (UserCallback) this::bindUser);
    }

    private void bindUser(User user) {
        // A null user leaves the previous avatar and text in place.
        if (user == null) {
            return;
        }
        ImageLoadHelper.loadImage(binding.imAvatar, user.avatar, ImageLoadHelper.getDefaultOptions().fadeIn(false));
        binding.tvContent.setText(user.name);
    }
}
