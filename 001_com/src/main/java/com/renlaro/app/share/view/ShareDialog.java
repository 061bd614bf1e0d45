/*
 * Confirmation dialog shown before sharing a message to one target: the target's avatar and name,
 * a preview of the message, a text input, and cancel and confirm buttons. The constructor inflates
 * the layout into a detached FrameLayout and looks up the views, so bindShareItem can be called
 * before the dialog is shown. onCreate then sizes the window, attaches that container and wires
 * the buttons. Each button dismisses first and then calls its listener. The confirm listener can
 * read the typed text with getInputText.
 */
package com.renlaro.app.share.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.businessbase.ui.dialog.BaseDialog;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImShareItem;
import com.renlaro.app.libraries.channel.ImMessageHolder;
import com.renlaro.app.libraries.channel.ImageMessageHolder;
import com.renlaro.app.libraries.channel.RoomInviteMessageHolder;
import com.renlaro.app.libraries.channel.TextMessageHolder;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.share.R;
import com.renlaro.app.share.model.entity.ShareData;
import com.renlaro.messageapi.messageinfo.InviteToRoomMessage;

public class ShareDialog extends BaseDialog {

    private final ViewGroup container;
    private ImageLoadView avatarView;
    private ImageView homeIcon;

    private TextView nameView;
    private final ViewGroup contentLayout;
    private final TextView cancelButton;
    private final TextView confirmButton;
    private EditText contentEdit;

    private View.OnClickListener clickListener;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public ShareDialog(Context context) {
        super(context);

        // Back press and outside taps close the dialog, but cancelListener is only invoked from
        // the cancel button's handler.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Inflating into a detached FrameLayout lets the fields be resolved here. The container is
        // attached later in onCreate.
        container = new FrameLayout(getContext());
        LayoutInflater.from(context).inflate(getLayoutId(), container, true);

        avatarView = container.findViewById(R.id.user_avatar);
        homeIcon = container.findViewById(R.id.home_ic);
        nameView = container.findViewById(R.id.user_name);
        contentLayout = container.findViewById(R.id.container_layout);
        cancelButton = container.findViewById(R.id.btn_cancel);
        confirmButton = container.findViewById(R.id.btn_confirm);
        // findView reads container, so this lookup has to come after container is assigned above.
        contentEdit = findView(R.id.content_et);
        // Consumes every touch (returns true) after asking for the keyboard, so the EditText's own
        // touch handling does not run.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DensityUtil.showKeyboard(v);
                return true;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen window with a transparent background. ADJUST_PAN shifts the window instead
        // of resizing it when the keyboard opens.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(container);
        // Null checks allow a layout from an overridden getLayoutId that lacks these buttons.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this::onCancelClick);
        }

        if (confirmButton != null) {
            confirmButton.setOnClickListener(this::onConfirmClick);
        }
    }

    private void onCancelClick(View v) {
        // Dismisses before notifying. The listener always receives cancelButton, whereas the
        // confirm path passes the clicked view.
        dismiss();
        if (null != cancelListener) {
            cancelListener.onClick(cancelButton);
        }
    }

    private void onConfirmClick(View v) {
        dismiss();
        if (null != confirmListener) {
            confirmListener.onClick(v);
        }
    }

    /**
     * Resets the avatar to a circle and hides the home icon, then switches to an 8-unit rounded
     * square with the icon for official-room invitations. The preview holder is chosen by message
     * type, and link messages get no preview. Each call appends another preview view to
     * contentLayout.
     */
    public ShareDialog bindShareItem(ImShareItem item, ShareData data) {
        ImageLoadHelper.loadImage(avatarView, item.getImageUrl());
        nameView.setText(item.getTitle());
        avatarView.setCircle(true);
        homeIcon.setVisibility(View.GONE);

        ImMessageHolder holder = null;
        if (data.isInviteToRoomMsg()) {
            if (item.isOfficialRoom()) {
                avatarView.setCircle(false);
                avatarView.setCornerRadius(8.0F);
                homeIcon.setVisibility(View.VISIBLE);
            }
            // The preceding isInviteToRoomMsg check makes the inferred cast match the stored
            // message.
            InviteToRoomMessage inviteToRoomMessage = data.getMessage();
            holder = new RoomInviteMessageHolder(getContext(), inviteToRoomMessage, item);
        } else if (data.isTextMsg()) {
            MessageTextData msg = data.getMessage();
            holder = new TextMessageHolder(getContext(), msg, item);
        } else if (data.isImageMsg()) {
            MessageImageData msg = data.getMessage();
            holder = new ImageMessageHolder(getContext(), msg, item);
        }
        if (holder != null) {
            contentLayout.addView(holder.getView());
        }
        return this;
    }

    public ShareDialog setCancelListener(View.OnClickListener l) {
        cancelListener = l;
        return this;
    }

    public ShareDialog setConfirmListener(View.OnClickListener l) {
        confirmListener = l;
        return this;
    }

    public String getInputText() {
        // Current input text, empty when nothing was typed.
        return contentEdit.getText().toString();
    }

    public int getLayoutId() {
        return R.layout.dialog_share_im_content;
    }

    public <T extends View> T findView(@IdRes int id) {
        // Null only when called before container is assigned in the constructor.
        if (container == null) {
            return null;
        }
        return container.findViewById(id);
    }
}
