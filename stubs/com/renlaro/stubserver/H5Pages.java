package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The H5 host's pages and the files that the stand-in server {@link StubServer} serves (not the
 * product's pages): a plain HTML page for each H5 path the app opens (PageType's web routes), with
 * its title and the links and buttons that call the app's JS bridge, each as
 * {@code window['22K'].invokeNative(<its data-call>)} with a method the app's bridge handlers
 * offer; and the files the app downloads: the published builds ({@link StartApis#publishBuild}),
 * SpeedTester's speed-test file and the video player's config (the player built into the app,
 * its minimum version 2.1.0).
 */
final class H5Pages {

    static final String SPEED_TEST_FILE = "/speedtest/node.bin";
    static final String BUILD_FILES = "/update/";
    static final String VIDEO_PLAYER_CONFIG = "/videoplayer/uvp/2.1.0/videoplayerconfig_2.1.0_release.json";

    private static final String OPEN = "http://com.renlaro.app/open?pageType=";

    private H5Pages() {
    }

    /** Answers a GET of a page or file; false for every other request. */
    static boolean serve(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            return false;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
        String html = page(path, q);
        if (html != null) {
            send(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(SPEED_TEST_FILE)) {
            send(exchange, "application/octet-stream", new byte[256 * 1024]);
        } else if (path.equals(VIDEO_PLAYER_CONFIG)) {
            JSONObject config = new JSONObject();
            config.put("videoPlayerVersion", "2.1.0");
            config.put("updateUrl", StubServer.baseUrl() + "/videoplayer/uvp/2.1.0/uvp_2.1.0.so");
            send(exchange, "application/json; charset=utf-8", config.toJSONString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(BUILD_FILES)) {
            byte[] file = null;
            synchronized (StartApis.class) {
                for (JSONObject build : StartApis.BUILDS) {
                    if (path.equals(BUILD_FILES + build.getIntValue("versionCode") + ".apk")) {
                        file = StartApis.buildFile(build);
                    }
                }
            }
            if (file == null) {
                return false;
            }
            send(exchange, "application/vnd.android.package-archive", file);
        } else {
            return false;
        }
        return true;
    }

    /** The page at that path, or null. */
    private static String page(String path, Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        switch (path) {
            case "/system/setting":
                // the app's own check: a newer build shows its update dialog, else a toast
                b.append(call("检查更新", "doUpdate", new JSONObject(), false));
                b.append(open("关于", "about")).append(open("服务协议", "service")).append(open("隐私协议", "privacy"));
                b.append(call("退出登录", "logout", new JSONObject(), true));
                return html("设置", b);
            case "/system/about":
                b.append(call("检查更新", "checkUpdate", new JSONObject(), true));
                b.append(open("服务协议", "service")).append(open("隐私协议", "privacy"));
                return html("关于", b);
            case "/service":
                return html("服务协议", b.append(call("关闭", "closeWindow", new JSONObject(), false)));
            case "/privacy":
                return html("隐私协议", b.append(call("关闭", "closeWindow", new JSONObject(), false)));
            case "/game/library":
            case "/game/list":
                for (JSONObject game : games(null)) {
                    b.append(gameRow(game));
                }
                return html("/game/list".equals(path) ? "游戏列表" : "游戏库", b);
            case "/game/detail":
                for (JSONObject game : games(q.get("gameId"))) {
                    b.append(gameRow(game));
                    JSONObject share = new JSONObject();
                    share.put("shareUrl", StubServer.baseUrl() + path + "?gameId=" + game.getLongValue("gameId"));
                    b.append(call("分享", "share", share, false));
                }
                return html("游戏详情", b);
            case "/search/index":
                return html("搜索", search(q.get("keyword"), b));
            case "/user/profile":
                // the 我的 tab opens it as the main page (with the signed-in user's id)
                return html("个人主页", profile("true".equals(q.get("main_page")) ? null : q.get("userId"), b));
            case "/user/report":
                return html("举报", b.append(call("关闭", "closeWindow", new JSONObject(), false)));
            case "/notification/setting":
                JSONObject group = new JSONObject();
                group.put("socialGroupId", q.get("socialGroupId"));
                return html("通知设置", b.append(call("通知设置", "updateNotificationSetting", group, false)));
            default:
                return null;
        }
    }

    private static StringBuilder search(String keyword, StringBuilder b) {
        b.append("<form><input name=\"keyword\" value=\"").append(esc(keyword == null ? "" : keyword))
                .append("\"><button type=\"submit\">搜索</button></form>\n");
        if (keyword == null || keyword.isEmpty()) {
            return b;
        }
        for (JSONObject game : games(null)) {
            if (game.getString("gameName").contains(keyword)) {
                b.append(gameRow(game));
            }
        }
        synchronized (StubServer.STATE) {
            for (JSONObject user : StubServer.STATE.users.values()) {
                String nickname = user.getString("nickname");
                if (nickname != null && nickname.contains(keyword)) {
                    b.append(open(nickname, "user_page&userId=" + user.getLongValue("userId")));
                }
            }
        }
        return b;
    }

    private static StringBuilder profile(String userId, StringBuilder b) {
        if (userId == null || userId.isEmpty()) {
            // the user's own page (the 我的 tab): who is signed in is the app's to say
            b.append(call("我的账号", "getAccountInfo", new JSONObject(), false));
            b.append(open("个人资料", "mine_profilepage")).append(open("关注与粉丝", "mine_fans_and_follow"));
            return b.append(open("设置", "settings"));
        }
        synchronized (StubServer.STATE) {
            JSONObject user = StubServer.STATE.users.get(Long.parseLong(userId));
            b.append("<p>").append(esc(user == null ? userId : user.getString("nickname"))).append("</p>\n");
        }
        JSONObject follow = new JSONObject();
        follow.put("userId", Long.parseLong(userId));
        follow.put("follow", true);
        b.append(call("关注", "followUser", follow, true));
        return b.append(open("举报", "report_page&userId=" + userId));
    }

    private static List<JSONObject> games(String gameId) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (StartApis.class) {
            for (JSONObject game : StartApis.GAMES) {
                if (gameId == null || gameId.equals(game.getString("gameId"))) {
                    list.add(game);
                }
            }
        }
        return list;
    }

    private static String gameRow(JSONObject game) {
        JSONObject start = new JSONObject();
        start.put("gameId", game.getLongValue("gameId"));
        start.put("from", "h5");
        JSONObject detail = new JSONObject();
        detail.put("url", StubServer.baseUrl() + "/game/detail?gameId=" + game.getLongValue("gameId"));
        return call("开始游戏 " + game.getString("gameName"), "startGame", start, false)
                + call("详情 " + game.getString("gameName"), "openWindow", detail, false);
    }

    /** A link to one of the app's pages (PageType key, and its parameters). */
    private static String open(String text, String pageType) {
        JSONObject args = new JSONObject();
        args.put("url", OPEN + pageType);
        return call(text, "openWindow", args, false);
    }

    /**
     * A button calling the bridge; an async call names a callbackId in its args (where BridgeCall
     * reads it), answered in JSBridge.onCallback.
     */
    private static String call(String text, String method, JSONObject args, boolean async) {
        JSONObject call = new JSONObject();
        call.put("method", method);
        call.put("args", args);
        if (async) {
            args.put("callbackId", 1);
        }
        return "<button data-call=\"" + esc(call.toJSONString()) + "\" onclick=\"invoke(this)\">" + esc(text)
                + "</button>\n";
    }

    private static String html(String title, StringBuilder body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>\n<script>\n"
                + "var JSBridge = {onCallback: function (id, data) { show(JSON.stringify(data)); }};\n"
                + "function show(text) { document.getElementById('result').textContent = text; }\n"
                + "function invoke(el) { var r = window['22K'].invokeNative(el.getAttribute('data-call')); if (r) show(r); }\n"
                + "</script></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "<p id=\"result\"></p>\n</body></html>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
