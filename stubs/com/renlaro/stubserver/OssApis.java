package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;
import com.renlaro.stubserver.StubServer.ApiError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The media cloud's part for the stand-in server {@link StubServer} (not the product's server):
 * the upload token service that OssTokenProvider asks (an app token, then a storage token naming
 * where to put files), and the object storage that the OSS SDK's stand-in PUTs to, which serves
 * each stored file back at its URL (storage base URL + object key).
 */
final class OssApis {

    private static final String STORE = "/oss";
    private static final long TOKEN_TTL_S = 3600;

    private static final Set<String> APP_TOKENS = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Set<String> STORAGE_TOKENS = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static volatile String endpoint;

    private OssApis() {
    }

    static void register(Map<String, Api> apis) {
        apis.put("auth/mcc/token", c -> {
            String token = UUID.randomUUID().toString();
            APP_TOKENS.add(token);
            JSONObject data = new JSONObject();
            data.put("token", token);
            return data;
        });
        Api apply = c -> {
            if (!APP_TOKENS.contains(String.valueOf(c.query.get("token")))) {
                throw new ApiError(StubServer.CODE_NO_LOGIN, "bad app token");
            }
            String sts = UUID.randomUUID().toString();
            STORAGE_TOKENS.add(sts);
            JSONObject credentials = new JSONObject();
            credentials.put("securityToken", sts);
            credentials.put("expiration", System.currentTimeMillis() / 1000 + TOKEN_TTL_S);
            JSONObject storage = new JSONObject();
            storage.put("bucketName", "files");
            storage.put("endpoint", endpoint);
            storage.put("baseUrl", endpoint + "/files");
            JSONObject data = new JSONObject();
            data.put("credentials", credentials);
            data.put("storageInfo", storage);
            data.put("dirs", Collections.singletonList("upload/"));
            return data;
        };
        apis.put("auth/mcc/oss/tmp/apply", apply);
        apis.put("auth/mcc/oss/path/apply", apply);
    }

    /** Serves the storage under the started server; its files are kept until the next start. */
    static void serve(HttpServer server) {
        endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + STORE;
        FILES.clear();
        APP_TOKENS.clear();
        STORAGE_TOKENS.clear();
        server.createContext(STORE + "/", OssApis::file);
    }

    /** The server's own upload (e.g. a recorded help-play): stores the body under the key; its URL. */
    static String put(String key, byte[] body) {
        FILES.put(STORE + "/files/" + key, body);
        return endpoint + "/files/" + key;
    }

    /** PUT stores the body at the path (with a storage token handed out), GET gives it back. */
    private static void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out = new byte[0];
        int code = 200;
        if ("PUT".equals(exchange.getRequestMethod())) {
            if (STORAGE_TOKENS.contains(String.valueOf(exchange.getRequestHeaders().getFirst("x-oss-security-token")))) {
                FILES.put(path, read(exchange.getRequestBody()));
                System.out.println("[stub-server] upload stored at " + path + " (" + FILES.get(path).length + " bytes)");
            } else {
                code = 403;
            }
        } else if (FILES.containsKey(path)) {
            out = FILES.get(path);
        } else {
            code = 404;
        }
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
