/*
 * Shows a one-line notice for a recalled message, worded by the recall type in the message's
 * extensions. Recalls by other users resolve the user asynchronously, then fill in the display
 * name.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.extension.MessageExtensions;

import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;

public class IMMessageRecallViewHolder extends IMMessageBaseViewHolder {

    public static final int LAYOUT_ID = R.layout.im_layout_message_list_recall;

    private TextView recallTextView;
    public IMMessageRecallViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(MessageInfo data) {
        // Unlike the content holders, super.bind runs before the null check. A null message or
        // missing extensions hides the whole row.
        super.bind(data);

        if (data == null) {
            getItemView().setVisibility(View.GONE);
            return;
        }

        MessageExtensions messageExtensions = data.getExtensions();
        if (messageExtensions == null) {
            getItemView().setVisibility(View.GONE);
            return;
        }

        recallTextView = findView(R.id.tv_recall_message);
        String r;
        // Type 1 is a user recall, with the wording depending on whether the current user sent it.
        // Type 2 is an admin recall, and any other value falls back to the system wording.
        switch (messageExtensions.getRecallType()) {
            case 1:
                // 用户撤回了消息
                if (isSelf) {
                    r = "你撤回了一条消息";
                    recallTextView.setText(r);
                    getItemView().setVisibility(View.VISIBLE);
                } else {
                    // The text is cleared before the asynchronous user lookup so a recycled row
                    // does not show an earlier name. This branch leaves row visibility unchanged.
                    recallTextView.setText("");
                    // 指定用户撤回了消息
                    MessageCenter.getInstance().queryUser(data, user -> showRecallUser(user));
                }
                break;
            case 2:
                r = "管理员撤回了一条消息";
                recallTextView.setText(r);
                getItemView().setVisibility(View.VISIBLE);
                break;
            default:
                r = "系统撤回了一条消息";
                recallTextView.setText(r);
                getItemView().setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * A null user leaves the text blank. Otherwise the display nickname is prefixed to the recall
     * phrase.
     */
    private void showRecallUser(User user) {
        if (user == null) {
            return;
        }
        String r = user.getDisplayNickname() + "撤回了一条消息";
        recallTextView.setText(r);
    }

    public static int getMessageViewType() {
        return 8;
    }
}
