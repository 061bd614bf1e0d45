/*
 * Shows a welcome notice for a user: a rounded avatar and a line of text with an inline gender
 * icon. bind reads the WelcomeMessage payload. When the payload already carries both userInfo and
 * ext, it binds at once. Otherwise it asks MessageCenter to load the user, binds in the callback
 * and stores the user on the payload. Long-press is wired only when the listener is a
 * MessageActionListener, and it reports action 9 with the message.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.uikit.span.WeakDrawableImageSpan;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;
import com.renlaro.messageapi.messageinfo.WelcomeMessage;

public class IMMessageWelcomeViewHolder extends IMMessageBaseViewHolder {

    public static final int LAYOUT_RES = R.layout.im_layout_message_list_welcome;

    /**
     * Field initializers run after super(itemView) returns, so findView can only reach views the
     * superclass constructor has set up.
     */
    private final ImageLoadView avatarView = (ImageLoadView) findView(R.id.iv_avatar);
    private final TextView welcomeText = (TextView) findView(R.id.tv_welcome_message);

    @Override
    public void setData(MessageInfo o) {
        bind(o);
    }

    public IMMessageWelcomeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final MessageInfo data) {
        super.bind(data);

        if (data == null) {
            return;
        }

        final WelcomeMessage welcomeMessage = (WelcomeMessage) data.getDataObject();
        if (welcomeMessage == null) {
            return;
        }

        final int welcomeType = welcomeMessage.welcomeType;

        // The immediate path needs both userInfo and ext. A payload with a cached user but no ext
        // takes the asynchronous path again.
        if (welcomeMessage.userInfo != null && welcomeMessage.ext != null) {
            ImageLoadHelper.loadRounded(avatarView, welcomeMessage.userInfo.avatar);
            bindWelcomeText(welcomeMessage.userInfo, welcomeMessage.ext.message, welcomeType);
            bindLongClick(data);
        } else {
            // 不存在，则尝试获取用户信息
            MessageCenter.getInstance().loadUserForMessage(data,
 new UserCallback() {
                @Override
                public void onGetUser(@Nullable User userInfo) {
                    // The holder may have been rebound to another message while the user was
                    // loading, so a result for a stale message is dropped, as is a null user.
                    if (userInfo == null || data != getData()) {
                        return;
                    }
                    welcomeMessage.userInfo = userInfo;
                    ImageLoadHelper.loadRounded(avatarView, userInfo.avatar);
                    // No server text is passed, so bindWelcomeText falls back to a built-in
                    // template.
                    bindWelcomeText(userInfo, null, welcomeType);
                    bindLongClick(data);
                }
            });
        }
    }

    private void bindLongClick(MessageInfo info) {
        if (getListener() instanceof MessageActionListener) {
            containerView.setOnLongClickListener(v -> onItemLongClick(info, v));
        }
    }

    private boolean onItemLongClick(MessageInfo messageInfo, View view) {
        ((MessageActionListener) getListener()).onAction(messageInfo, 9);
        return true;
    }

    private void bindWelcomeText(User userInfo, String textFromServer, int welcomeType) {
        // Gender 1 or 2 selects an icon resource. Any other value keeps 0, which also makes the
        // placeholder tag empty.
        int genderDrawableRes = 0;
        if (userInfo.gender == 1) {
            genderDrawableRes = R.drawable.cg_gender_boy_icon;
        } else if (userInfo.gender == 2) {
            genderDrawableRes = R.drawable.cg_gender_girl_icon;
        }

        String genderTag = genderDrawableRes != 0 ? "[性别]" : "";

        // This is the placeholder index in the default template: a three-character prefix plus a
        // space puts the tag at 4. The welcomeType 1 template has a two-character prefix, giving
        // 3. For server text the position is searched for, and -1 means no span.
        int genderPosition = 4;
        String text = null;
        if (TextUtils.isEmpty(textFromServer)) {
            text = "野生的 " + genderTag + " " + userInfo.name + " 出现了";
            if (welcomeType == 1) {
                text = "欢迎 " + genderTag + " " + userInfo.name + " 加入";
                genderPosition = 3;
            }
        } else {
            genderPosition = textFromServer.indexOf(genderTag);
            text = textFromServer;
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // The image span covers exactly the placeholder characters. It is skipped when there is no
        // icon or when the placeholder was not found.
        if (genderDrawableRes != 0 && genderPosition >= 0) {
            spannable.setSpan(new WeakDrawableImageSpan(getContext(), genderDrawableRes), genderPosition, genderPosition + genderTag.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        welcomeText.setText(spannable);
    }

    /**
     * Returns 5, the same value as IMMessageTypes.VIEW_TYPE_5.
     */
    public static int getViewType() {
        return 5;
    }
}
