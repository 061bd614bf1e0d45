/*
 * Builds invite details from an IM message by parsing its data payload as an InviteToRoomMessage
 * and copying the payload's fields one to one.
 */
package com.renlaro.app.room.pojo;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.messageapi.messageinfo.BaseCustomMessage;
import com.renlaro.messageapi.messageinfo.InviteToRoomMessage;

public class GameInviteInfo {
    public String title;
    public String content;
    public String gameName;
    public String appUid;
    public String roomName;
    public String imageUrl;
    public long   gameId;
    public long   roomId;

    public static GameInviteInfo fromMessage(MessageInfo msg) {
        GameInviteInfo inviteInfo = new GameInviteInfo();
        // The sender id comes from the message envelope, not from the parsed payload.
        inviteInfo.appUid = msg.getAppUid();
        // ChatItem calls this for the custom_game_invite data type; roomId is later returned by
        // ChatItem.getInviteRoomId.
        InviteToRoomMessage unitMsg = BaseCustomMessage.parseJson(msg.getData(), InviteToRoomMessage.class);
        inviteInfo.title = unitMsg.title;
        inviteInfo.content = unitMsg.content;
        inviteInfo.gameName = unitMsg.gameName;
        inviteInfo.gameId = unitMsg.gameId;
        inviteInfo.roomName = unitMsg.roomName;
        inviteInfo.roomId = unitMsg.roomId;
        inviteInfo.imageUrl = unitMsg.imageUrl;
        return inviteInfo;
    }
}
