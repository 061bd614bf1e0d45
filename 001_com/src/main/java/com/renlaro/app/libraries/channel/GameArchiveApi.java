/*
 * Requests the user's game archive list for one game from the core host and delivers a paged
 * GameArchive result to the caller's callback.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.netadapter.protocal.model.PageResult;

import com.renlaro.app.cloudgame.gamearchive.model.pojo.GameArchive;

public class GameArchiveApi {

    public static void queryGameArchives(int gameId,
            DataResultCallback<PageResult<GameArchive>> callback) {
        HttpClient.create()
                .setChannel(ChannelHost.CORE)
                .setPath("/client/1/user.listGameArchive")
                .addParam("gameId", gameId)
                .execute(callback);
    }
}
