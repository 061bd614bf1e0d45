/*
 * Holds one game card's data on top of the inherited Game fields (summary, picture URLs, a social
 * group id and a side flag), plus a mock of four identical sample cards.
 */
package com.renlaro.gamelibrary.main.pojo;

import android.support.annotation.Keep;

import com.renlaro.app.model.game.Game;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GameDetail extends Game {

    public String summary;

    public String titlePicUrl;

    public String videoCoverUrl;

    public long socialGroupId;

    /**
     * Read by GameDetailViewHolder to choose which side of the first card gets padding.
     */
    public boolean inLeft;

    public GameDetail(String gameName, String summary, long socialGroupId) {
        this.gameName = gameName;
        this.summary = summary;
        this.socialGroupId = socialGroupId;
        this.titlePicUrl = "";
    }

    public GameDetail() {
    }

    public static List<GameDetail> mock() {
        List<GameDetail> result = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            result.add(new GameDetail("塞尔达传说-荒野之息", "传说中，每当邪恶的古老恶魔——灾厄盖侬", 4L));
        }
        return result;
    }
}
