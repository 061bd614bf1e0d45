/*
 * Share payload inviting friends to a game room. It is built through the static to() factory,
 * which passes the room name, an invitation text around the game name, the image URL and an empty
 * string to ShareData, and stores the game and room ids.
 */
package com.renlaro.app.share.model.entity;

import android.support.annotation.Keep;

@Keep
public class GameInvitationMsg extends ShareData {

    private String gameName;
    private int gameId;
    private String roomName;
    private long roomId;

    /**
     * Leaves every field at its default, null or 0.
     */
    public GameInvitationMsg() {
    }

    private GameInvitationMsg(String gameImgUrl, String gameName, int gameId,String roomName,long roomId) {
        super(roomName, "快来玩【" + gameName + "】吧，等你一起开黑！", gameImgUrl, "");
        this.gameName = gameName;
        this.gameId = gameId;
        this.roomName=roomName;
        this.roomId=roomId;
    }

    public static GameInvitationMsg to(String gameImgUrl, String gameName, int gameId,String roomName,long roomId) {
        return new GameInvitationMsg(gameImgUrl, gameName, gameId,roomName,roomId);
    }
}
