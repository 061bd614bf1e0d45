package com.renlaro.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, for tries and tests on this machine (not the product's server):
 * one HTTP server on the loopback address answers the API paths the app's request code calls
 * (the ChannelHost and ServerHost hosts, which the host config in res/raw points here), and
 * {@link ImBroker} (started on its own, as it needs the served broker) runs an MQTT broker doing
 * the IM server's part. All state is kept in
 * {@link StubState}, so what one call creates or changes is what later calls read back.
 *
 * Request shape (HttpClient/DefaultRequestEncoder/PostBodyBuilder): POST of a JSON body
 * {"id", "client", "data", "page"}; the parameters are "data". Reply shape (NetResponse):
 * {"id", "state": {"code", "msg"}, "data"}, where a code in [2000000, 3000000) is success. A sealed
 * request is opened, and its reply sealed, with this server's own key pair ({@link KeyApis}).
 */
public final class StubServer {

    /** Port the host config in res/raw names for tries (the start launcher starts it here). */
    public static final int DEFAULT_PORT = 18080;

    static final int CODE_OK = 2000000;
    static final int SDK_CODE_OK = 20000;
    static final int CODE_PARAM = 4000001;
    /** No user for the call's ticket (none, or expired): the app's expired-ticket code (TicketTimeoutInterceptor) */
    static final int CODE_NO_LOGIN = 4001001;
    static final int CODE_FORBIDDEN = 4030001;
    static final int CODE_NOT_FOUND = 4040001;
    static final int CODE_NO_API = 4040404;
    static final int CODE_ENCRYPTED = 4150001;

    static final StubState STATE = new StubState();
    private static final Map<String, Api> APIS = new HashMap<>();

    private static HttpServer server;
    private static ExecutorService executor;

    static {
        StubApis.register(APIS);
        SocialApis.register(APIS);
        RoomApis.register(APIS);
        CloudGameApis.register(APIS);
        MessageBoxApis.register(APIS);
        StartApis.register(APIS);
        OssApis.register(APIS);
        ImApis.register(APIS);
        KeyApis.register(APIS);
        GroupApis.register(APIS);
        SeekHelpApis.register(APIS);
        LineMicApis.register(APIS);
    }

    private StubServer() {
    }

    /** One API path: computes the reply's "data" from the request and the state. */
    interface Api {
        Object handle(Call call) throws ApiError;
    }

    /** A failure reply: its code goes into "state". */
    static final class ApiError extends Exception {
        final int code;
        final Object data;

        ApiError(int code, String message) {
            this(code, message, null);
        }

        ApiError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** One request as the app's encoders send it. */
    static final class Call {
        final String api;
        final Map<String, String> query;
        final JSONObject body;
        final JSONObject data;

        Call(String api, Map<String, String> query, JSONObject body) {
            this.api = api;
            this.query = query;
            this.body = body;
            Object d = body.get("data");
            if (d instanceof String) {
                d = JSON.parse((String) d);
            }
            this.data = d instanceof JSONObject ? (JSONObject) d : new JSONObject();
        }

        /** The parameter from "data", else from the URL's query. */
        String param(String key) {
            Object v = data.get(key);
            if (v == null) {
                v = query.get(key);
            }
            return v == null ? null : String.valueOf(v);
        }

        String require(String key) throws ApiError {
            String v = param(key);
            if (v == null || v.isEmpty()) {
                throw new ApiError(CODE_PARAM, "missing parameter: " + key);
            }
            return v;
        }

        long requireLong(String key) throws ApiError {
            try {
                return Long.parseLong(require(key));
            } catch (NumberFormatException e) {
                throw new ApiError(CODE_PARAM, "bad parameter: " + key);
            }
        }

        /** Page number and size from "page" ({"page","size"}) or from the data. */
        int[] paging(int defaultSize) {
            JSONObject page = body.getJSONObject("page");
            JSONObject src = page != null ? page : data;
            Integer p = src.getInteger("page");
            Integer s = src.getInteger("size");
            if (s == null) {
                s = data.getInteger("pageSize");
            }
            return new int[]{p == null || p < 1 ? 1 : p, s == null || s < 1 ? defaultSize : s};
        }

        /** The caller, found by the ticket or token the request carries; fails when there is none. */
        long user() throws ApiError {
            Long uid = STATE.userByCredential(credentials());
            if (uid == null) {
                throw new ApiError(CODE_NO_LOGIN, "用户未登录");
            }
            return uid;
        }

        private String[] credentials() {
            JSONObject client = null;
            Object c = body.get("client");
            if (c instanceof String) {
                try {
                    client = JSON.parseObject((String) c);
                } catch (RuntimeException ignored) {
                    client = null;
                }
            } else if (c instanceof JSONObject) {
                client = (JSONObject) c;
            }
            JSONObject ex = client == null ? null : client.getJSONObject("ex");
            return new String[]{query.get("token"), data.getString("token"), data.getString("cgTicket"),
                data.getString("serviceTicket"), client == null ? null : client.getString("cgTicket"),
                client == null ? null : client.getString("token"), ex == null ? null : ex.getString("cgTicket")};
        }
    }

    /** Starts the HTTP server on 127.0.0.1 (0 picks a free port) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", StubServer::serve);
        OssApis.serve(s);
        executor = Executors.newFixedThreadPool(4);
        s.setExecutor(executor);
        s.start();
        server = s;
        return s.getAddress().getPort();
    }

    /** Stops the HTTP server and forgets all state. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        STATE.clear();
        CloudGameApis.clear();
        StartApis.clear();
        SocialApis.clear();
        GroupApis.clear();
        SeekHelpApis.clear();
        RoomApis.clear();
        LineMicApis.clear();
    }

    /** The address the app reaches this server at, for the links and files its replies name. */
    static synchronized String baseUrl() {
        return "http://127.0.0.1:" + (server == null ? DEFAULT_PORT : server.getAddress().getPort());
    }


    private static void serve(HttpExchange exchange) throws IOException {
        if (H5Pages.serve(exchange)) {
            return;
        }
        JSONObject reply = new JSONObject();
        KeyApis sealed = null;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] raw = readAll(exchange.getRequestBody());
            JSONObject body = parseBody(new String(raw, StandardCharsets.UTF_8));
            if (body.containsKey("k") && body.containsKey("d") && body.containsKey("i")) {
                // sealed by the app (SecureChannel, the account SDK's HybridCipher) with this server's key
                try {
                    sealed = KeyApis.open(body);
                } catch (Exception e) {
                    throw new ApiError(CODE_ENCRYPTED, "sealed with another key: " + e);
                }
                body = parseBody(sealed.body);
            }
            reply.put("id", body.get("id"));
            String name = apiName(path);
            if (sealed != null && sealed.keyVersion != KeyApis.version && !KeyApis.isKeyApi(name)) {
                // an older key: the app is to fetch the current one and send again
                reply = new JSONObject();
                reply.put("c", 2);
                sealed = null;
            } else {
                Api api = APIS.get(name);
                if (api == null) {
                    throw new ApiError(CODE_NO_API, "no such api: " + path);
                }
                Object data = api.handle(new Call(name, query, body));
                // the account SDK's own apis ("ns.name.opr", no path) answer in its code range (ApiResponse)
                reply.put("state", state(name.indexOf('/') < 0 ? SDK_CODE_OK : CODE_OK, "success"));
                reply.put("data", data == null ? new JSONObject() : data);
            }
        } catch (ApiError e) {
            reply.put("state", state(e.code, e.getMessage()));
            if (e.data != null) {
                reply.put("data", e.data);
            }
        } catch (RuntimeException e) {
            reply.put("state", state(5000000, String.valueOf(e)));
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        if (sealed != null) {
            try {
                out = sealed.seal(out);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The JSON body, or the form format (HttpClient format 1): key=value pairs, "data" as JSON text. */
    private static JSONObject parseBody(String text) {
        text = text.trim();
        if (text.startsWith("{")) {
            return JSON.parseObject(text);
        }
        JSONObject body = new JSONObject();
        body.putAll(parseQuery(text));
        return body;
    }

    /** "/mock/client/1/user.x" and "/cs/app/x" become "client/1/user.x" and "cs/app/x". */
    static String apiName(String path) {
        String p = path.replaceAll("/+", "/");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (p.startsWith("mock/")) {
            p = p.substring("mock/".length());
        }
        return p;
    }

    private static JSONObject state(int code, String msg) {
        JSONObject state = new JSONObject();
        state.put("code", code);
        state.put("msg", msg);
        return state;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (IOException | IllegalArgumentException ignored) {
                // a pair that is not URL-encoded is left out
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
