/*
 * Replacement for the cloud-game engine's data service (the host the engine is set up with;
 * the real server is not reachable): a small HTTP server on this machine that answers the
 * engine's three calls and keeps their state.
 *   /client/1/resource.getLockRes  locks a resource for {gameId, token, scheduleId}; replies with
 *                                  the game server address (this machine) and the lock's scId
 *   /client/1/resource.releaseRes  releases the lock {scId}
 *   /client/1/event.report         stores the reported event {scheduleId, event}
 * Replies are {"code": 200, "message": "", "data": {...}}, or a code of 4xx with a message.
 * The engine is pointed at it through its host setting (ChannelHost.YUNLONG_SDK in
 * ttg_host_config.json, passed to EngineFactory as "server_url"), or in tests with
 * Analytics.getInstance().report(context, getHost(), key).
 */
package com.renlaro.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudGameServerStandIn implements HttpHandler {
    public static final int GAME_SERVER_PORT = 9000;

    private final HttpServer server;
    private final Map<String, JSONObject> locks = new ConcurrentHashMap<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextLock = new AtomicInteger(1);

    /** Port the engine's host setting (ttg_host_config.json, "云龙SDK") names for tries. */
    public static final int DEFAULT_PORT = 18090;

    public CloudGameServerStandIn() throws IOException {
        this(0);
    }

    /** Starts on 127.0.0.1 at that port (0 picks a free one). */
    public CloudGameServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/client/1/", this);
        server.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The locks held now, each {scId, gameId, token, scheduleId}. */
    public List<JSONObject> getLocks() {
        return new ArrayList<>(locks.values());
    }

    public List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject body = JSON.parseObject(read(exchange.getRequestBody()));
            JSONObject data = body == null ? null : body.getJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/resource.getLockRes")) {
                if (data.getIntValue("gameId") <= 0 || data.getString("token") == null) {
                    fail(reply, 400, "gameId and token are required");
                } else {
                    JSONObject lock = new JSONObject();
                    lock.put("scId", "sc" + nextLock.getAndIncrement());
                    lock.put("gameId", data.getIntValue("gameId"));
                    lock.put("token", data.getString("token"));
                    lock.put("scheduleId", data.getLongValue("scheduleId"));
                    locks.put(lock.getString("scId"), lock);
                    JSONObject out = new JSONObject();
                    out.put("ip", "127.0.0.1");
                    out.put("port", GAME_SERVER_PORT);
                    out.put("scId", lock.getString("scId"));
                    out.put("aesKey", "0000000000000000");
                    ok(reply, out);
                }
            } else if (path.endsWith("/resource.releaseRes")) {
                if (locks.remove(String.valueOf(data.getString("scId"))) == null) {
                    fail(reply, 404, "no such lock");
                } else {
                    ok(reply, new JSONObject());
                }
            } else if (path.endsWith("/event.report")) {
                events.add(data);
                ok(reply, new JSONObject());
            } else {
                fail(reply, 404, "unknown call " + path);
            }
            System.out.println("[engine-server] " + path.substring(path.lastIndexOf('/') + 1) + " " + data + " -> " + reply);
        } catch (RuntimeException e) {
            fail(reply, 400, String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.toJSONString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void ok(JSONObject reply, JSONObject data) {
        reply.put("code", 200);
        reply.put("message", "");
        reply.put("data", data);
    }

    private static void fail(JSONObject reply, int code, String message) {
        reply.put("code", code);
        reply.put("message", message);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
