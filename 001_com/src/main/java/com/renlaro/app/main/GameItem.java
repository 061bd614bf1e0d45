/*
 * Plain holder for one game's id, display name and cover image address.
 */
package com.renlaro.app.main;

public class GameItem {
    public int gameId;
    public String gameName;
    public String coverUrl;

    public GameItem(int gameId, String gameName, String coverUrl) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.coverUrl = coverUrl;
    }
}
