/*
 * Live stream entry linking a cover, game, user, live id and its video resources.
 */
package com.renlaro.app.index.model.entity;

import android.support.annotation.Keep;

import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.user.User;

import java.util.List;

@Keep
public class Live {
    public String coverUrl;
    public Game game;
    public long liveId;
    public List<LiveVideoResource> mLiveList;
    public User user;
}
