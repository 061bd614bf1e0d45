/*
 * Custom message of type custom_game_invite that invites the receiver to a game room, carrying the
 * game, the room and share text.
 */
package com.renlaro.messageapi.messageinfo;

import android.support.annotation.Keep;

import com.renlaro.app.libraries.channel.JsonUtils;

import java.io.Serializable;

@Keep
public class InviteToRoomMessage extends BaseCustomMessage implements Serializable {

    @Override
    protected String getDataType() {
        return MESSAGE_TYPE;
    }

    /**
     * Static form of the same JsonUtils serialization that buildMessageData applies to an
     * instance.
     */
    public static String toJson(InviteToRoomMessage message) {
        return JsonUtils.toJson(message);
    }

    public static final String MESSAGE_TYPE = "custom_game_invite";

    public long gameId;

    public String gameName;

    // 房间Id
    public long roomId;

    // 房间名
    public String roomName;

    // 游戏封面图
    public String imageUrl;

    // 分享的大标题
    public String title;

    // 分享的内容
    public String content;
}
