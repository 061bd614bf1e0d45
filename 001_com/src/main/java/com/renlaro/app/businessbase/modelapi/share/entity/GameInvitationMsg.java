/*
 * Builds a game invitation message through to(), which sets title to the room name and content to
 * a fixed invite text around the game name. The public no-arg constructor leaves every field null
 * or zero.
 */
package com.renlaro.app.businessbase.modelapi.share.entity;

import android.support.annotation.Keep;

@Keep
public class GameInvitationMsg {
    public String imageUrl;

    public String gameName;
    public long gameId;
    public String roomName;
    public long roomId;
    public String title;
    public String content;



    private GameInvitationMsg(String imageUrl, String gameName, int gameId, String roomName, long roomId) {
        this.title = roomName;
        this.content = "快来玩【" + gameName + "】吧，等你一起开黑！";
        this.imageUrl = imageUrl;

        this.gameName = gameName;
        // The int gameId widens to the long field.
        this.gameId = gameId;
        this.roomName = roomName;
        this.roomId = roomId;
    }

    public GameInvitationMsg() {
    }

    public static GameInvitationMsg to(String imageUrl, String gameName, int gameId, String roomName, long roomId) {
        return new GameInvitationMsg(imageUrl, gameName, gameId, roomName, roomId);
    }
}
