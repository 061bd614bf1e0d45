/*
 * Builds the text payload of a chat entry: the summary of an IM message, a fixed enter-room
 * notice, or the current room's welcome tip. Every factory records the sender as appUid.
 */
package com.renlaro.app.room.pojo;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.RoomManager;
import com.renlaro.messageapi.MessageCenter;

public class MessageText {
    public String content;
    public String appUid;

    public static MessageText fromMessage(MessageInfo msg) {
        MessageText text = new MessageText();
        text.appUid = msg.getAppUid();
        text.content = MessageCenter.getSummaryText(msg);
        return text;
    }

    public static MessageText fromUserDetail(UserDetail userDetail) {
        MessageText text = new MessageText();
        // The numeric user id is stored as its decimal string.
        text.appUid = String.valueOf(userDetail.userId);
        text.content = "进入房间";
        return text;
    }

    public static MessageText fromWelcome(UserDetail userDetail) {
        MessageText text = new MessageText();
        text.appUid = String.valueOf(userDetail.userId);
        // Needs RoomManager to hold a current room when this is called.
        text.content = RoomManager.getInstance().getCurrentRoom().getWelcomeTip();
        return text;
    }
}
