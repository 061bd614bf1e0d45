/*
 * Renders a forwarded-message bundle as a chat bubble. The bubble shows the bundle's title and
 * summary lines for the first forwarded messages, each prefixed with its sender's name when one is
 * known. Sender names come asynchronously from MessageCenter.fetchUsers. The callback writes text
 * only if the holder still shows the same MessageInfo, since a recycled holder may have been
 * rebound in the meantime. A tap on the bubble reaches the listener as action 11, and setData
 * simply delegates to bind.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageForwardingData;

import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UsersCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 转发消息ViewHolder
 */
public class IMMessageForwardingViewHolder extends IMMessageBaseUserViewHolder implements View.OnClickListener {
  private final TextView forwardTitleView;
  private final TextView contentView;

  /**
   * The views are looked up inside contentContainer, which is set up by the base constructor, so
   * super(itemView) must run first. The holder registers itself as the bubble's click listener.
   */
  public IMMessageForwardingViewHolder(View itemView) {
    super(itemView);
    forwardTitleView = contentContainer.findViewById(R.id.tv_title);
    contentView = contentContainer.findViewById(R.id.tv_content);
    contentContainer.setOnClickListener(this);
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.im_layout_message_list_forwarding;
  }

  @Override
  public void bind(final MessageInfo data) {
    super.bind(data);

    // The bubble is blue for the user's own messages and gray for everyone else's.
    contentContainer.setBackground(getContext().getResources().getDrawable(
        isSelf ? R.drawable.cg_chatbox_blue : R.drawable.cg_chatbox_gray));
    bindSelector(data);

    final MessageForwardingData forwardingData = data.getDataObject();
    // Both texts are cleared so a recycled holder does not keep showing the previous message's
    // title or summary.
    if (forwardingData == null) {
      forwardTitleView.setText(null);
      contentView.setText(null);
      return;
    }

    forwardTitleView.setText(forwardingData.name);
    if (forwardingData.list == null || forwardingData.list.isEmpty()) {
      contentView.setText(null);
    } else {
      // Preview at most the first three forwarded messages
      final List<MessageInfo> displayed = forwardingData.list.subList(0, Math.min(3, forwardingData.list.size()));
      // Uids are collected in display order and may repeat when one sender wrote several of the
      // previewed messages.
      List<String> sourceAppUids = new ArrayList<>();
      for (MessageInfo sourceMessage : displayed) {
        sourceAppUids.add(sourceMessage.getAppUid());
      }
      // The content text is set only inside this callback, so what the view shows before it
      // arrives depends on earlier binds.
      MessageCenter.getInstance().fetchUsers(sourceAppUids, new UsersCallback() {
        @Override
        public void onGetUsers(@Nullable Map<String, User> users) {
          // This is a reference comparison. If the holder was rebound to another MessageInfo
          // before users arrived, the result is dropped.
          if (getData() != data) {
            return;
          }
          StringBuilder stringBuilder = new StringBuilder();
          for (MessageInfo sourceMessage : displayed) {
            // Lines are joined with newlines. For example, three messages from Ann, Bob and Ann
            // become "Ann: s1\nBob: s2\nAnn: s3".
            if (stringBuilder.length() > 0) {
              stringBuilder.append("\n");
            }
            // If users is null, or a uid has no user or an empty name, that line holds only the
            // summary text without a prefix.
            User user = users == null ? null : users.get(sourceMessage.getAppUid());
            if (user != null && !TextUtils.isEmpty(user.name)) {
              stringBuilder.append(user.name + ": ");
            }
            stringBuilder.append(MessageCenter.getSummaryText(sourceMessage));
          }
          contentView.setText(stringBuilder);
        }
      });
    }
  }

  @Override
  protected MessageLongPressMenu buildLongPressMenu() {
    MessageLongPressMenu menu = super.buildLongPressMenu();
    // Forward, report and multi-select items are appended to the menu built by the base class.
    menu.addForwardItem().addReportItem();
    menu.addMultiSelectItem();
    return menu;
  }

  @Override
  public void onClick(View v) {
    MessageInfo message = getData();
    if (message == null) {
      return;
    }
    // Only taps on the bubble itself are handled. The current data is read at click time, not
    // captured at bind time.
    if (v == contentContainer) {
      IMMessageBaseViewHolder.MessageActionListener listener = (IMMessageBaseViewHolder.MessageActionListener) getListener();
      if (listener != null) {
        listener.onAction(message, 11);
      }
    }
  }

  @Override
  public void setData(MessageInfo data) {
    bind(data);
  }
}
