package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;

import java.util.HashMap;
import java.util.Map;

/**
 * The cloud-game queue's API paths for the stand-in server {@link StubServer} (GameHelpApi): a
 * start is answered as ready at once (no queue) with a play token for the engine's data service
 * (CloudGameServerStandIn), and each user's play is kept until queue.endGame, so the game
 * heartbeat counts the play time left down from the start.
 */
final class CloudGameApis {

    /** Play time a start grants (ms). */
    static final long PLAY_TIME = 60 * 60 * 1000L;

    /** userId -> the user's current play: gameId, scheduleId, token, startTime. */
    private static final Map<Long, JSONObject> PLAYS = new HashMap<>();
    private static long nextScheduleId = 1000;

    private CloudGameApis() {
    }

    static synchronized void clear() {
        PLAYS.clear();
    }

    /** The play the user started and has not ended, or null. */
    static synchronized JSONObject play(long uid) {
        return PLAYS.get(uid);
    }

    static void register(Map<String, Api> apis) {
        apis.put("client/1/queue.startGame", c -> {
            long uid = c.user();
            int gameId = (int) c.requireLong("gameId");
            JSONObject play = new JSONObject();
            synchronized (CloudGameApis.class) {
                play.put("gameId", gameId);
                play.put("scheduleId", nextScheduleId++);
                play.put("token", "play-" + uid + "-" + play.getLongValue("scheduleId"));
                play.put("startTime", System.currentTimeMillis());
                PLAYS.put(uid, play);
            }
            JSONObject game = new JSONObject();
            game.put("gameId", gameId);
            game.put("gameName", "game " + gameId);
            game.put("supplierId", "ttg");
            game.put("supplierGameId", String.valueOf(gameId));
            JSONObject quality = new JSONObject();
            quality.put("type", "hd");
            quality.put("name", "hd");
            quality.put("bps", 2000);
            quality.put("fps", 30);
            quality.put("resX", 1280);
            quality.put("resY", 720);
            JSONObject data = new JSONObject();
            data.put("status", 4);
            data.put("game", game);
            data.put("scheduleId", play.getLongValue("scheduleId"));
            data.put("token", play.getString("token"));
            data.put("nodeCode", "local");
            data.put("leftTime", PLAY_TIME);
            data.put("totalTime", 0);
            data.put("leftConfirmTime", 30000);
            data.put("gameQualities", new JSONArray().fluentAdd(quality));
            return data;
        });
        apis.put("client/1/queue.gameHeartbeat", c -> {
            JSONObject play = play(c.user());
            JSONObject data = new JSONObject();
            long played = play == null ? PLAY_TIME : System.currentTimeMillis() - play.getLongValue("startTime");
            data.put("leftTime", Math.max(0, PLAY_TIME - played));
            data.put("interval", 30000);
            return data;
        });
        // The player is on trial for the game while its play lasts, with the play's time left.
        apis.put("client/1/support.tryPlayStatus", c -> {
            JSONObject play = play(c.user());
            boolean onTrial = play != null && play.getLongValue("gameId") == c.requireLong("gameId");
            long left = onTrial ? Math.max(0, PLAY_TIME - (System.currentTimeMillis() - play.getLongValue("startTime"))) : 0;
            JSONObject data = new JSONObject();
            data.put("status", !onTrial ? 0 : left > 0 ? 2 : 3);
            data.put("leftTime", left);
            return data;
        });
        apis.put("client/1/queue.endGame", c -> {
            long uid = c.user();
            synchronized (CloudGameApis.class) {
                PLAYS.remove(uid);
            }
            return "";
        });
    }
}
