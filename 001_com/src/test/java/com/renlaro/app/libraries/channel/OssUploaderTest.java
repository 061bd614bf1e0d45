package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Job 5 (upload): OssUploader2 takes an upload token, stores the file in the token's bucket and
 * returns the url it is served at; an expired token fails the upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OssUploaderTest {

    private static OssToken token(String host, long expiresInSeconds) {
        OssCredentials credentials = new OssCredentials();
        credentials.setSecurityToken("sts");
        credentials.setExpiration(System.currentTimeMillis() / 1000 + expiresInSeconds);
        OssToken.StorageInfo storage = new OssToken.StorageInfo();
        storage.setBucketName("bucket");
        storage.setEndpoint(host);
        storage.setBaseUrl(host + "/bucket");
        OssToken token = new OssToken();
        token.setCredentials(credentials);
        token.setStorageInfo(storage);
        token.setDirs(Collections.singletonList("im/"));
        return token;
    }

    private static OssUploader2 uploader(final OssToken token) {
        return new OssUploader2(RuntimeEnvironment.getApplication()).setTokenProvider(new TokenProvider2() {
            @Override
            OssToken fetchToken(String appId, String appMsg) {
                return token;
            }

            @Override
            OssToken fetchTokenWithDirs(String appId, String appMsg, List<String> customDirs) {
                return token;
            }
        });
    }

    @Test
    public void fileIsStoredAndServedAtTheReturnedUrl() throws Exception {
        final Map<String, byte[]> bucket = new ConcurrentHashMap<>();
        HttpServer storage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        storage.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] out = "{}".getBytes("UTF-8");
            int code = 200;
            if ("PUT".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    bucket.put(path, bytes.toByteArray());
                }
            } else if (bucket.containsKey(path)) {
                out = bucket.get(path);
            } else {
                code = 404;
            }
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        storage.start();
        try {
            String host = "http://127.0.0.1:" + storage.getAddress().getPort();
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
            Files.write(file.toPath(), "amr-bytes".getBytes("UTF-8"));

            UploadResult result = uploader(token(host, 3600)).uploadFile(file);
            assertTrue(result.getMessage(), result.isSuccess());
            try (InputStream in = new URL(result.getMessage()).openStream()) {
                byte[] served = new byte[64];
                int n = in.read(served);
                assertArrayEquals("amr-bytes".getBytes("UTF-8"), java.util.Arrays.copyOf(served, n));
            }

            UploadResult expired = uploader(token(host, -60)).uploadFile(file);
            assertFalse(expired.isSuccess());
            assertEquals(1, bucket.size());
        } finally {
            storage.stop(0);
        }
    }
}
