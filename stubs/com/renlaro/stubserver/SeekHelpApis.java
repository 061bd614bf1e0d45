package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;
import com.renlaro.stubserver.StubServer.ApiError;
import com.renlaro.stubserver.StubServer.Call;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The seek-help ("求助") API paths for the stand-in server {@link StubServer} (not the product's
 * server): a player's help request for a game (SeekHelpApi's help.info.publish) is listed for the
 * game's players (help.info.newList), who offer help from a chat (help.play.toHelp); its author
 * marks it solved (crediting chosen helpers, or none) or deletes it. Requests are kept with
 * their state (GameHelpMessage's status: 0 open, 1 being helped, 2 solved, 3 deleted). No help
 * videos are recorded here, so the video lists are empty.
 */
final class SeekHelpApis {

    private static final StubState S = StubServer.STATE;

    /** helpId -> request {id, userId, gameId, title, content, urls, status, helpers, solvers}, oldest first. */
    private static final Map<Long, JSONObject> HELPS = new LinkedHashMap<>();

    private SeekHelpApis() {
    }

    static void clear() {
        synchronized (S) {
            HELPS.clear();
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
        msg.put("hasVideo", false);
        return msg;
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
            c.requireLong("gameId");
            int[] paging = c.paging(10);
            return StubState.pageOf(new ArrayList<JSONObject>(), paging[0], paging[1]);
        });
        apis.put("client/1/help.play.detail", c -> {
            throw new ApiError(StubServer.CODE_NOT_FOUND, "no such help video");
        });
    }
}
