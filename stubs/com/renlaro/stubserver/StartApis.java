package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;
import com.renlaro.stubserver.StubServer.ApiError;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app asks for as it starts, for the stand-in server {@link StubServer} (not the product's
 * server): the dynamic config (config.queryInitConfig, DynamicConfigLoader), the game nodes that
 * SpeedTester times (resource.getGameNodeConfig: this server, with a file to download), the app
 * builds an operator publishes ({@link #publishBuild}; resource.checkUpdate answers the newest, its
 * file is served by {@link H5Pages}), each game's tools (tool.queryConfig) and the ads put on a
 * social group's serving point from the share sheet (ad.publish, ad.list, ad.cancel). The operator
 * also changes the config ({@link #setConfig}), sends a user a push command ({@link #push}) and a
 * system message ({@link #addSysMessage}), and puts in a help video that the game's server recorded
 * ({@link #addHelpVideo}).
 */
public final class StartApis {

    private static final Map<String, Object> CONFIG = new LinkedHashMap<>();
    /** Published builds, oldest first: versionName, versionCode, description, updateTime, size. */
    static final List<JSONObject> BUILDS = new ArrayList<>();
    /** The games this server serves (the game library page lists them): gameId, gameName. */
    static final List<JSONObject> GAMES = new ArrayList<>();
    /** gameId -> the game's tools (GameToolInfo; url a path on this server). */
    private static final Map<Long, List<JSONObject>> TOOLS = new LinkedHashMap<>();
    /** Ads on serving points: id, type, content, servingPointId, servingPointType, userId. */
    private static final List<JSONObject> ADS = new ArrayList<>();
    private static long nextId = 1;

    static {
        clear();
    }

    private StartApis() {
    }

    /** Forgets what was published and put in, and sets the config the server starts with. */
    static synchronized void clear() {
        CONFIG.clear();
        // the switch-account entrance (OperateAccountConfig) and the release-log collection
        // (RuntimeInfoCollectConfig: lines kept over the app's three log sources)
        CONFIG.put("smurf_enable", JSONObject.parseObject("{\"showEntrance\":true}"));
        CONFIG.put("runtime_info_config", JSONObject.parseObject("{\"maxLines\":300}"));
        BUILDS.clear();
        TOOLS.clear();
        ADS.clear();
        GAMES.clear();
        for (long gameId : new long[]{1001, 1002}) {
            JSONObject game = new JSONObject();
            game.put("gameId", gameId);
            game.put("gameName", "game " + gameId);
            GAMES.add(game);
            addTool(gameId, "攻略", "/game/detail?gameId=" + gameId);
        }
    }

    /** The operator's part: a config key the app reads (its value as the app parses it). */
    public static synchronized void setConfig(String key, Object value) {
        CONFIG.put(key, value);
    }

    /**
     * The operator's part: publishes a newer build of the app (a dialog update), with a file of
     * that many bytes to download; returns it as checkUpdate answers it, less the URL.
     */
    public static synchronized JSONObject publishBuild(String versionName, int versionCode, String description) {
        JSONObject build = new JSONObject();
        build.put("type", 2);
        build.put("versionName", versionName);
        build.put("versionCode", versionCode);
        build.put("description", description);
        build.put("updateTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        build.put("size", buildFile(build).length);
        BUILDS.add(build);
        return build;
    }

    /** The file of a published build: its name and version, as an APK's stand-in. */
    static byte[] buildFile(JSONObject build) {
        return ("renlaro " + build.getString("versionName") + " (" + build.getIntValue("versionCode") + ")\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The operator's part: a help-play the game's server recorded, the player's request for the game
     * (that text) solved by the helper, with its video; returns the video as the app reads it.
     */
    public static JSONObject addHelpVideo(long gameId, long playerId, long helperId, String content) {
        return SeekHelpApis.addVideo(gameId, playerId, helperId, content);
    }

    /** The operator's part: a push command for a user with its body (as "CMD" on the IM link, else kept offline). */
    public static void push(long userId, String command, JSONObject body) {
        RoomApis.push(String.valueOf(userId), command, body);
    }

    /**
     * The operator's part: a system message to a user from an account of this server (its content
     * as SysMessage reads it: type, title, text, image, linkUrl), kept for the message box; returns
     * the message, which the operator pushes as its body (cmd_custom_cg_sys_msg, or through the
     * push service).
     */
    public static JSONObject addSysMessage(long userId, long fromUserId, JSONObject content) {
        return StubServer.STATE.addSysMessage(userId, fromUserId, content);
    }

    /** The operator's part: a tool of a game (its page: a path on this server). */
    static synchronized JSONObject addTool(long gameId, String name, String url) {
        JSONObject tool = new JSONObject();
        tool.put("toolId", String.valueOf(nextId++));
        tool.put("name", name);
        tool.put("url", url);
        tool.put("inQueue", true);
        tool.put("inLauncher", true);
        List<JSONObject> tools = TOOLS.get(gameId);
        if (tools == null) {
            tools = new ArrayList<>();
            TOOLS.put(gameId, tools);
        }
        tools.add(tool);
        return tool;
    }

    static void register(Map<String, Api> apis) {
        apis.put("client/1/config.queryInitConfig", c -> {
            synchronized (StartApis.class) {
                return new JSONObject(new LinkedHashMap<>(CONFIG));
            }
        });
        apis.put("client/1/resource.getGameNodeConfig", c -> {
            // one node: this machine, timed by downloading the server's speed-test file
            JSONObject node = new JSONObject();
            node.put("code", "local");
            node.put("downloadUrl", StubServer.baseUrl() + H5Pages.SPEED_TEST_FILE);
            node.put("pingAddress", "127.0.0.1");
            JSONObject data = new JSONObject();
            data.put("nodes", new JSONArray().fluentAdd(node));
            return data;
        });
        apis.put("client/1/resource.checkUpdate", c -> {
            JSONObject data = new JSONObject();
            synchronized (StartApis.class) {
                if (!BUILDS.isEmpty()) {
                    data.putAll(BUILDS.get(BUILDS.size() - 1));
                    data.put("updateUrl", StubServer.baseUrl() + H5Pages.BUILD_FILES + data.getIntValue("versionCode") + ".apk");
                } else {
                    // nothing published: type 0 is "no update"
                    data.put("type", 0);
                }
            }
            data.put("manual", c.data.getIntValue("manual"));
            return data;
        });
        apis.put("client/1/tool.queryConfig", c -> {
            long gameId = c.requireLong("gameId");
            List<JSONObject> tools;
            synchronized (StartApis.class) {
                tools = new ArrayList<>();
                if (TOOLS.containsKey(gameId)) {
                    for (JSONObject tool : TOOLS.get(gameId)) {
                        JSONObject t = (JSONObject) tool.clone();
                        t.put("url", StubServer.baseUrl() + tool.getString("url"));
                        tools.add(t);
                    }
                }
            }
            int[] paging = c.paging(20);
            return StubState.pageOf(tools, paging[0], paging[1]);
        });
        apis.put("client/1/ad.publish", c -> {
            long uid = c.user();
            JSONObject ad = new JSONObject();
            ad.put("servingPointId", c.requireLong("servingPointId"));
            ad.put("servingPointType", (int) c.requireLong("servingPointType"));
            ad.put("type", (int) c.requireLong("servingContentType"));
            ad.put("content", c.require("servingContent"));
            ad.put("userId", uid);
            synchronized (StartApis.class) {
                ad.put("id", nextId++);
                if (ad.getIntValue("type") == 4) {
                    // a tool ad (ToolAdsContent) carries the tool named by its content
                    for (List<JSONObject> tools : TOOLS.values()) {
                        for (JSONObject tool : tools) {
                            if (tool.getString("toolId").equals(ad.getString("content"))) {
                                JSONObject t = new JSONObject();
                                t.put("id", Long.parseLong(tool.getString("toolId")));
                                t.put("title", tool.getString("name"));
                                t.put("jumpUrl", StubServer.baseUrl() + tool.getString("url"));
                                ad.put("tool", t);
                                ad.put("name", tool.getString("name"));
                                ad.put("redirectUrl", t.getString("jumpUrl"));
                            }
                        }
                    }
                }
                ADS.add(0, ad);
            }
            JSONObject data = new JSONObject();
            data.put("id", ad.getLongValue("id"));
            return data;
        });
        apis.put("client/1/ad.list", c -> {
            long point = c.requireLong("servingPointId");
            int type = (int) c.requireLong("servingPointType");
            List<String> contents = new ArrayList<>();
            synchronized (StartApis.class) {
                for (JSONObject ad : ADS) {
                    if (ad.getLongValue("servingPointId") == point && ad.getIntValue("servingPointType") == type) {
                        contents.add(ad.toJSONString());
                    }
                }
            }
            JSONObject data = new JSONObject();
            // each item a JSON text (AdsManager.loadAdsList)
            data.put("contents", JSONArray.toJSONString(contents));
            return data;
        });
        apis.put("client/1/ad.cancel", c -> {
            c.user();
            long id = c.requireLong("adContentId");
            synchronized (StartApis.class) {
                for (int i = 0; i < ADS.size(); i++) {
                    if (ADS.get(i).getLongValue("id") == id) {
                        ADS.remove(i);
                        return null;
                    }
                }
            }
            throw new ApiError(StubServer.CODE_NOT_FOUND, "no such ad");
        });
    }
}
