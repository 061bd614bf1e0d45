package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;
import com.renlaro.stubserver.StubServer.ApiError;
import com.renlaro.stubserver.StubServer.Call;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The seek-help ("求助") API paths for the stand-in server {@link StubServer} (not the product's
 * server): a player's help request for a game (SeekHelpApi's help.info.publish) is listed for the
 * game's players (help.info.newList), who offer help from a chat (help.play.toHelp); its author
 * marks it solved (crediting chosen helpers, or none) or deletes it. Requests are kept with
 * their state (GameHelpMessage's status: 0 open, 1 being helped, 2 solved, 3 deleted). A help
 * video is a help-play the game's server recorded (not rebuilt here): the operator puts one in
 * ({@link #addVideo}, a solved request with its helper and a video file in the object storage);
 * the game's videos are listed (help.play.selectedList) and answered with the others as
 * recommendations (help.play.detail); a deleted request's video is gone with it.
 */
final class SeekHelpApis {

    private static final StubState S = StubServer.STATE;

    /** helpId -> request {id, userId, gameId, title, content, urls, status, helpers, solvers}, oldest first. */
    private static final Map<Long, JSONObject> HELPS = new LinkedHashMap<>();
    /** videoId -> help video {id, helpId, gameId, helpUserId, content, videoUrl, videoPostUrl}, oldest first. */
    private static final Map<Long, JSONObject> VIDEOS = new LinkedHashMap<>();

    private SeekHelpApis() {
    }

    static void clear() {
        synchronized (S) {
            HELPS.clear();
            VIDEOS.clear();
        }
    }

    private static JSONObject help(Call c) throws ApiError {
        JSONObject help = HELPS.get(c.requireLong("helpId"));
        if (help == null || help.getIntValue("status") == 3) {
            throw new ApiError(StubServer.CODE_NOT_FOUND, "no such help request");
        }
        return help;
    }

    private static JSONObject own(Call c) throws ApiError {
        long uid = c.user();
        JSONObject help = help(c);
        if (help.getLongValue("userId") != uid) {
            throw new ApiError(StubServer.CODE_FORBIDDEN, "not the request's author");
        }
        return help;
    }

    /** The request as a message (GameHelpMessage). */
    private static JSONObject message(JSONObject help) {
        JSONObject msg = new JSONObject();
        for (String key : new String[]{"id", "gameId", "title", "content", "urls", "status"}) {
            msg.put(key, help.get(key));
        }
        msg.put("hasVideo", videoOf(help.getLongValue("id")) != null);
        return msg;
    }

    /** The request's video, if its request is not deleted. */
    private static JSONObject videoOf(long helpId) {
        for (JSONObject video : VIDEOS.values()) {
            if (video.getLongValue("helpId") == helpId && HELPS.get(helpId).getIntValue("status") != 3) {
                return video;
            }
        }
        return null;
    }

    /** The game's videos whose requests are not deleted, newest first. */
    private static List<JSONObject> videosOf(long gameId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject video : VIDEOS.values()) {
            if (video.getLongValue("gameId") == gameId && videoOf(video.getLongValue("helpId")) != null) {
                list.add(0, video);
            }
        }
        return list;
    }

    /** The video as the app's HelpVideoInfo reads it, with its helper. */
    private static JSONObject videoInfo(JSONObject video) {
        JSONObject info = new JSONObject();
        for (String key : new String[]{"id", "helpId", "gameId", "content", "videoUrl", "videoPostUrl"}) {
            info.put(key, video.get(key));
        }
        info.put("helpUser", user(video.getLongValue("helpUserId")));
        return info;
    }

    /**
     * The operator's part, as the game's server records a help-play: the player's request for the
     * game (that text), solved crediting the helper, with its video, a file of the object storage
     * served at its URL; returns the video.
     */
    static JSONObject addVideo(long gameId, long playerId, long helperId, String content) {
        synchronized (S) {
            JSONObject help = new JSONObject();
            help.put("id", S.newId());
            help.put("userId", playerId);
            help.put("gameId", gameId);
            help.put("title", content);
            help.put("content", content);
            help.put("urls", new JSONArray());
            help.put("status", 2);
            help.put("helpers", new JSONArray(Collections.<Object>singletonList(helperId)));
            help.put("solvers", new JSONArray(Collections.<Object>singletonList(helperId)));
            help.put("createTime", System.currentTimeMillis());
            HELPS.put(help.getLong("id"), help);
            JSONObject video = new JSONObject();
            video.put("id", S.newId());
            video.put("helpId", help.getLongValue("id"));
            video.put("gameId", gameId);
            video.put("helpUserId", helperId);
            video.put("content", content);
            String key = "helpplay/" + video.getLongValue("id");
            video.put("videoUrl", OssApis.put(key + ".mp4", ("help-play " + video.getLongValue("id") + " of game "
                    + gameId + ": " + content + "\n").getBytes(StandardCharsets.UTF_8)));
            video.put("videoPostUrl", null);
            VIDEOS.put(video.getLong("id"), video);
            return videoInfo(video);
        }
    }

    private static JSONObject user(long uid) {
        JSONObject user = S.profile(uid, 0);
        return user == null ? new JSONObject() : user;
    }

    /** The request with those who offered help (MySeekHelp). */
    private static JSONObject detail(JSONObject help) {
        JSONArray helpers = new JSONArray();
        for (Object uid : help.getJSONArray("helpers")) {
            helpers.add(user((Long) uid));
        }
        JSONObject data = new JSONObject();
        data.put("msg", message(help));
        data.put("helpUsers", helpers);
        return data;
    }

    /** The game's requests not deleted, newest first; open ones only when asked. */
    private static List<JSONObject> ofGame(long gameId, boolean openOnly) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject help : HELPS.values()) {
            int status = help.getIntValue("status");
            if (help.getLongValue("gameId") == gameId && status != 3 && (!openOnly || status < 2)) {
                list.add(0, help);
            }
        }
        return list;
    }

    static void register(Map<String, Api> apis) {
        apis.put("client/1/help.info.publish", c -> {
            long uid = c.user();
            JSONObject help = new JSONObject();
            help.put("userId", uid);
            help.put("gameId", c.requireLong("gameId"));
            help.put("title", c.param("title"));
            help.put("content", c.param("content"));
            JSONArray images = c.data.getJSONArray("images");
            help.put("urls", images == null ? new JSONArray() : images);
            help.put("status", 0);
            help.put("helpers", new JSONArray());
            help.put("solvers", new JSONArray());
            help.put("createTime", System.currentTimeMillis());
            synchronized (S) {
                help.put("id", S.newId());
                HELPS.put(help.getLong("id"), help);
            }
            JSONObject data = new JSONObject();
            data.put("helpId", help.getLongValue("id"));
            return data;
        });
        apis.put("client/1/help.info.newList", c -> {
            int[] paging = c.paging(10);
            List<JSONObject> list = new ArrayList<>();
            synchronized (S) {
                for (JSONObject help : ofGame(c.requireLong("gameId"), false)) {
                    JSONObject info = new JSONObject();
                    info.put("user", user(help.getLongValue("userId")));
                    info.put("msg", message(help));
                    info.put("status", help.getIntValue("status"));
                    list.add(info);
                }
            }
            return StubState.pageOf(list, paging[0], paging[1]);
        });
        apis.put("client/1/help.info.detail", c -> {
            synchronized (S) {
                return detail(help(c));
            }
        });
        // the caller's newest open request for the game, if any
        apis.put("client/1/help.info.user.detail", c -> {
            long uid = c.user();
            synchronized (S) {
                for (JSONObject help : ofGame(c.requireLong("gameId"), true)) {
                    if (help.getLongValue("userId") == uid) {
                        return detail(help);
                    }
                }
            }
            return null;
        });
        apis.put("client/1/help.info.effectCount", c -> {
            JSONArray ids = new JSONArray();
            synchronized (S) {
                for (JSONObject help : ofGame(c.requireLong("gameId"), true)) {
                    ids.add(help.getLongValue("id"));
                }
            }
            JSONObject data = new JSONObject();
            data.put("list", ids);
            return data;
        });
        // solved: type 1 credits the helpers named (ResolveHelpDialog's choice), type 0 none
        apis.put("client/1/help.info.setSolve", c -> {
            synchronized (S) {
                JSONObject help = own(c);
                JSONArray solvers = c.data.getJSONArray("userIds");
                help.put("solvers", c.data.getIntValue("type") == 1 && solvers != null ? solvers : new JSONArray());
                help.put("status", 2);
            }
            return null;
        });
        apis.put("client/1/help.info.delete", c -> {
            synchronized (S) {
                own(c).put("status", 3);
            }
            return null;
        });
        // another player offers help (from a chat with the author): an open request is then being helped
        apis.put("client/1/help.play.toHelp", c -> {
            long uid = c.user();
            synchronized (S) {
                JSONObject help = help(c);
                if (help.getLongValue("userId") == uid) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "cannot help yourself");
                }
                if (!help.getJSONArray("helpers").contains(uid)) {
                    help.getJSONArray("helpers").add(uid);
                }
                if (help.getIntValue("status") == 0) {
                    help.put("status", 1);
                }
            }
            return null;
        });
        apis.put("client/1/help.play.selectedList", c -> {
            int[] paging = c.paging(10);
            List<JSONObject> list = new ArrayList<>();
            synchronized (S) {
                for (JSONObject video : videosOf(c.requireLong("gameId"))) {
                    list.add(videoInfo(video));
                }
            }
            return StubState.pageOf(list, paging[0], paging[1]);
        });
        // the video chosen (id), else the request's (helpId), with the game's others as recommendations
        apis.put("client/1/help.play.detail", c -> {
            long id = c.data.getLongValue("id");
            synchronized (S) {
                JSONObject video = id > 0 ? VIDEOS.get(id) : null;
                if (id <= 0 && HELPS.containsKey(c.data.getLongValue("helpId"))) {
                    video = videoOf(c.data.getLongValue("helpId"));
                }
                if (video == null || videoOf(video.getLongValue("helpId")) == null) {
                    throw new ApiError(StubServer.CODE_NOT_FOUND, "no such help video");
                }
                JSONArray recommends = new JSONArray();
                for (JSONObject other : videosOf(video.getLongValue("gameId"))) {
                    if (other != video) {
                        recommends.add(videoInfo(other));
                    }
                }
                JSONObject data = new JSONObject();
                data.put("helpPlay", videoInfo(video));
                data.put("recommends", recommends);
                return data;
            }
        });
    }
}
