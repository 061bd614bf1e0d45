/*
 * Renders a group game invite card with a yellow background and a game icon loaded from the
 * "imageUrl" field of the data's JSON. When the JSON has a positive "roomId" and the listener is a
 * MessageActionListener, tapping the card sends action 5 with the message. No long-press menu is
 * returned.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.view.View;

import cn.gardero.im.core.entity.MessageInfo;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public class IMMessageGroupGameInviteViewHolder extends IMMessageBaseUserViewHolder {
  private ImageLoadView gameIconView;

  @Override
  public void setData(MessageInfo data) {
    bind(data);
  }

  public IMMessageGroupGameInviteViewHolder(View itemView) {
    super(itemView);
    gameIconView = findView(R.id.iv_game_icon);
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.im_layout_message_list_game_invite_group;
  }

  @Override
  public void bind(final MessageInfo data) {
    if (data == null) {
      return;
    }
    super.bind(data);

    contentContainer.setBackgroundResource(R.drawable.cg_invitebox_yellow);

    // If parsing gives null, neither the icon nor the click handler is set on this bind.
    JSONObject jsonObject = JsonUtils.parseObject(data.getData(), JSONObject.class);
    if (jsonObject != null) {
      String icon = jsonObject.getString("imageUrl");
      if (icon != null) {
        ImageLoadHelper.loadImage(gameIconView, icon);
      }

      // 点击事件
      int roomId = jsonObject.getIntValue("roomId");
      if (roomId > 0 && getListener() instanceof IMMessageBaseViewHolder.MessageActionListener) {
        final IMMessageBaseViewHolder.MessageActionListener listener = (IMMessageBaseViewHolder.MessageActionListener) getListener();
        contentContainer.setOnClickListener(v -> {
          onReplyCountClick(listener, data, v);
        });
      }
    }
  }

  /**
   * Only the message is passed on; the room id is not forwarded to the listener.
   */
  private static void onReplyCountClick(IMMessageBaseViewHolder.MessageActionListener listener, MessageInfo data, View v) {
    listener.onAction(data, 5);
  }

  @Override
  protected MessageLongPressMenu buildLongPressMenu() {
    return null;
  }
}
