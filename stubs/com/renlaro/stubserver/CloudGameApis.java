package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The cloud-game queue's API paths for the stand-in server {@link StubServer} (GameHelpApi): a
 * start is answered as ready at once (the user's queue place is at the front until
 * queue.endQueue) with a play token for the engine's data service (CloudGameServerStandIn), and
 * each user's play is kept until queue.endGame, so the game heartbeat counts the play time left
 * down from the start. The game server keeps a save of each play (its cloud archive, id = the
 * play's scheduleId), listed newest first per user and game.
 * Help-play invites, their withdrawal and the friend's answer reach the other side as IM commands;
 * a friend who accepted one takes control by starting with the play's scId (isTakeControl): they
 * get the inviter's play, whose token their engine joins.
 */
final class CloudGameApis {

    /** Play time a start grants (ms). */
    static final long PLAY_TIME = 60 * 60 * 1000L;
    /** Time a ready player has to confirm the start (ms). */
    static final long CONFIRM_TIME = 30000L;

    /** userId -> the user's current play: gameId, scheduleId, token, startTime. */
    private static final Map<Long, JSONObject> PLAYS = new HashMap<>();
    /** userId -> the play whose queue place the user holds (ready at once: position 0). */
    private static final Map<Long, JSONObject> QUEUE = new HashMap<>();
    /** userId -> every play the user started, oldest first (their archives). */
    private static final Map<Long, List<JSONObject>> HISTORY = new HashMap<>();
    /** Players' feedback on their plays: userId, description, mobile, time. */
    static final List<JSONObject> FEEDBACK = new ArrayList<>();
    /** inviteToken -> a help-play invite: userId, inviteUserId, gameId, scheduleId, status. */
    static final Map<String, JSONObject> INVITES = new HashMap<>();
    private static long nextScheduleId = 1000;

    private CloudGameApis() {
    }

    static synchronized void clear() {
        PLAYS.clear();
        QUEUE.clear();
        HISTORY.clear();
        FEEDBACK.clear();
        INVITES.clear();
    }

    /** The play the user started and has not ended, or null. */
    static synchronized JSONObject play(long uid) {
        return PLAYS.get(uid);
    }

    /** Sets the status of an open invite that the caller holds (as its inviter or invitee, by role). */
    private static synchronized JSONObject answerInvite(long uid, String token, String role, String status)
            throws StubServer.ApiError {
        JSONObject invite = INVITES.get(token);
        if (invite == null || invite.getLongValue(role) != uid || !"inviting".equals(invite.getString("status"))) {
            throw new StubServer.ApiError(StubServer.CODE_PARAM, "no such invite");
        }
        invite.put("status", status);
        return invite;
    }

    static void register(Map<String, Api> apis) {
        apis.put("client/1/queue.startGame", c -> {
            long uid = c.user();
            int gameId = (int) c.requireLong("gameId");
            JSONObject play = new JSONObject();
            synchronized (CloudGameApis.class) {
                if (c.data.getIntValue("isTakeControl") == 1) {
                    // A friend taking control joins the play (its scId) of an invite they accepted.
                    for (JSONObject invite : INVITES.values()) {
                        JSONObject lent = PLAYS.get(invite.getLongValue("userId"));
                        if (invite.getLongValue("inviteUserId") == uid && "accepted".equals(invite.getString("status"))
                                && lent != null && lent.getString("scId").equals(c.param("scId"))) {
                            play = lent;
                        }
                    }
                    if (play.isEmpty()) {
                        throw new StubServer.ApiError(StubServer.CODE_PARAM, "no play lent to you");
                    }
                } else {
                    play.put("gameId", gameId);
                    play.put("scheduleId", nextScheduleId++);
                    play.put("scId", "sc-" + play.getLongValue("scheduleId"));
                    play.put("token", "play-" + uid + "-" + play.getLongValue("scheduleId"));
                    play.put("startTime", System.currentTimeMillis());
                    PLAYS.put(uid, play);
                    QUEUE.put(uid, play);
                    HISTORY.computeIfAbsent(uid, k -> new ArrayList<>()).add(play);
                }
            }
            JSONObject game = new JSONObject();
            game.put("gameId", gameId);
            game.put("gameName", "game " + gameId);
            game.put("supplierId", "ttg");
            game.put("supplierGameId", String.valueOf(gameId));
            JSONObject quality = new JSONObject();
            quality.put("type", "hd");
            quality.put("name", "高清");
            quality.put("bps", 2000);
            quality.put("fps", 30);
            quality.put("resX", 1280);
            quality.put("resY", 720);
            JSONObject data = new JSONObject();
            data.put("status", 4);
            data.put("game", game);
            data.put("scheduleId", play.getLongValue("scheduleId"));
            data.put("token", play.getString("token"));
            data.put("scId", play.getString("scId"));
            data.put("nodeCode", "local");
            data.put("leftTime", PLAY_TIME);
            data.put("totalTime", 0);
            data.put("leftConfirmTime", CONFIRM_TIME);
            data.put("gameQualities", new JSONArray().fluentAdd(quality));
            // a play started in a voice room carries the room (its chat, lookers-on, managers, seat queue)
            data.put("room", RoomApis.playRoom(c.data.getLongValue("roomId"), uid));
            return data;
        });
        // The queue's heartbeat: the user's place is at the front (status 3, done), with the time
        // left to confirm it; a user who holds no place (none taken, or given up) is told so.
        apis.put("client/1/queue.heartbeat", c -> {
            JSONObject place;
            synchronized (CloudGameApis.class) {
                place = QUEUE.get(c.user());
            }
            if (place == null || place.getLongValue("gameId") != c.requireLong("gameId")) {
                throw new StubServer.ApiError(StubServer.CODE_NOT_FOUND, "not in the queue");
            }
            JSONObject data = new JSONObject();
            data.put("status", 3);
            data.put("position", 0);
            data.put("estimateWaitTime", 0);
            data.put("leftConfirmTime", Math.max(0, CONFIRM_TIME - (System.currentTimeMillis() - place.getLongValue("startTime"))));
            return data;
        });
        apis.put("client/1/queue.endQueue", c -> {
            synchronized (CloudGameApis.class) {
                QUEUE.remove(c.user());
            }
            return "";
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
                JSONObject play = PLAYS.remove(uid);
                if (play != null) {
                    play.put("endTime", System.currentTimeMillis());
                }
            }
            return "";
        });
        apis.put("client/1/support.feedback", c -> {
            JSONObject feedback = new JSONObject();
            feedback.put("userId", c.user());
            feedback.put("description", c.require("description"));
            feedback.put("mobile", c.param("mobile"));
            feedback.put("time", System.currentTimeMillis());
            synchronized (CloudGameApis.class) {
                FEEDBACK.add(feedback);
                System.out.println("[stub-server] feedback of user " + c.user() + ": " + feedback.getString("description"));
            }
            return "";
        });
        // Help-play: a player invites a friend to take control of the play; the invite stands until
        // the player withdraws it.
        apis.put("client/1/help.inviteHelpPlay", c -> {
            JSONObject invite = new JSONObject();
            invite.put("userId", c.user());
            invite.put("inviteUserId", c.requireLong("inviteUserId"));
            invite.put("gameId", c.requireLong("gameId"));
            invite.put("scheduleId", c.param("scheduleId"));
            invite.put("gameName", c.param("gameName"));
            invite.put("scId", c.param("scId"));
            invite.put("status", "inviting");
            String token = "invite-" + UUID.randomUUID();
            invite.put("inviteToken", token);
            invite.put("channelName", "help-" + token);
            synchronized (CloudGameApis.class) {
                INVITES.put(token, invite);
            }
            // The friend hears of it as a command, with the inviter's name and avatar.
            JSONObject command = (JSONObject) invite.clone();
            JSONObject inviter = StubServer.STATE.user(c.user());
            if (inviter != null) {
                command.put("nickname", inviter.getString("nickname"));
                command.put("avatarUrl", inviter.getString("avatarUrl"));
            }
            RoomApis.push(invite.getString("inviteUserId"), "cmd_custom_invite_help_play", command);
            // the inviter's token for the invite's voice channel
            JSONObject data = (JSONObject) invite.clone();
            data.put("chatToken", LineMicApis.chatToken(invite, c.user()));
            return data;
        });
        apis.put("client/1/help.cancelInvite", c -> {
            JSONObject invite = answerInvite(c.user(), c.require("inviteToken"), "userId", "cancelled");
            JSONObject command = new JSONObject();
            command.put("inviteToken", invite.getString("inviteToken"));
            RoomApis.push(invite.getString("inviteUserId"), "cmd_custom_cancel_invite", command);
            return invite;
        });
        // The friend's answer (agree 1/0, errorCode 5 when busy) goes to the inviter as a command.
        apis.put("client/1/help.confirmHelpPlay", c -> {
            boolean agree = c.requireLong("agree") == 1;
            JSONObject invite = answerInvite(c.user(), c.require("inviteToken"), "inviteUserId",
                    agree ? "accepted" : "refused");
            JSONObject command = new JSONObject();
            command.put("inviteToken", invite.getString("inviteToken"));
            command.put("userId", c.user());
            command.put("agree", agree);
            command.put("errorCode", c.requireLong("errorCode"));
            RoomApis.push(invite.getString("userId"), "cmd_custom_invite_confirm", command);
            return new JSONObject();
        });
        // No pad layout is kept for any game: the app falls back to its own default layout.
        apis.put("client/1/resource.getGamePadConfig", c -> {
            JSONObject game = new JSONObject();
            game.put("gameId", c.requireLong("gameId"));
            game.put("gameName", "game " + c.requireLong("gameId"));
            JSONObject data = new JSONObject();
            data.put("gameInfo", game);
            return data;
        });
        // The user's saves of the game: one per play, saved when it ended (a running play now).
        apis.put("client/1/user.listGameArchive", c -> {
            long uid = c.user();
            long gameId = c.requireLong("gameId");
            List<JSONObject> archives = new ArrayList<>();
            synchronized (CloudGameApis.class) {
                for (JSONObject play : HISTORY.getOrDefault(uid, new ArrayList<>())) {
                    if (play.getLongValue("gameId") == gameId) {
                        JSONObject archive = new JSONObject();
                        archive.put("id", play.getLongValue("scheduleId"));
                        archive.put("type", 0);
                        archive.put("archiveTime", play.containsKey("endTime")
                                ? play.getLongValue("endTime") : System.currentTimeMillis());
                        archives.add(0, archive);
                    }
                }
            }
            int[] paging = c.paging(20);
            return StubState.pageOf(archives, paging[0], paging[1]);
        });
    }
}
