/*
 * Turns an IM message or a user's arrival in a room into one chat-list entry, and answers what
 * that entry shows, who sent it and which room an invite points to. The factories set type and
 * fill at most one payload, text or invite. Every getter branches on type and null-checks that
 * payload, so an entry with neither payload can still be queried.
 */
package com.renlaro.app.room.pojo;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.model.user.UserDetail;

public class ChatItem {
    /**
     * Entry kinds. type defaults to TYPE_TEXT, and a message whose data type is not recognised
     * keeps that default with both payloads null.
     */
    public static final int TYPE_TEXT    = 0;
    public static final int TYPE_INVITE  = 1;
    public static final int TYPE_ENTER   = 2;
    public static final int TYPE_WELCOME = 3;

    public       int         type = TYPE_TEXT;
    public       MessageText text;
    public       GameInviteInfo  invite;
    public       String          messageId;
    public       int             state;

    public static ChatItem fromMessage(MessageInfo msg) {
        ChatItem chatItem = new ChatItem();
        chatItem.messageId = msg.getMessageId();
        chatItem.state = msg.getState();
        if ("text".equals(msg.getDataType())) {
            chatItem.type = TYPE_TEXT;
            chatItem.text = MessageText.fromMessage(msg);
        } else if ("custom_game_invite".equals(msg.getDataType())) {
            chatItem.type = TYPE_INVITE;
            chatItem.invite = GameInviteInfo.fromMessage(msg);
        }
        return chatItem;
    }

    public static ChatItem fromUserDetail(UserDetail userDetail) {
        // The current account id decides the kind: the arriving user themself gets TYPE_WELCOME
        // with the room's welcome tip, and anyone else gets TYPE_ENTER. messageId and state stay
        // unset here.
        long selfId = ServiceLocator.getAccountService().getCurrentUserId();
        boolean isSelf = (userDetail.userId == selfId);
        ChatItem chatItem = new ChatItem();
        chatItem.type = isSelf ? TYPE_WELCOME : TYPE_ENTER;
        chatItem.text = isSelf ? MessageText.fromWelcome(userDetail) : MessageText.fromUserDetail(userDetail);
        return chatItem;
    }

    public String getDisplayText() {
        if (type == TYPE_TEXT || type == TYPE_ENTER || type == TYPE_WELCOME) {
            return (text == null) ? "" : text.content;
        } else if (type == TYPE_INVITE) {
            return "邀请你加入房间一起游戏";
        }
        return " ";
    }

    public boolean isVisible() {
        // Hidden when state is 8, or when no payload was built, as happens for an unrecognised
        // data type.
        return state != 8 && (text != null || invite != null);
    }

    /**
     * Invites report the invite's sender; every other kind reports the text payload's appUid, or
     * an empty string when there is none.
     */
    public String getSenderId() {
        if (type == TYPE_INVITE && invite != null) {
            return invite.appUid;
        }
        if (text != null) {
            return text.appUid;
        } else {
            return "";
        }
    }

    public long getInviteRoomId() {
        if (type == TYPE_INVITE && invite != null) {
            return invite.roomId;
        }
        return 0;
    }
}
