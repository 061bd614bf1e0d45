package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Download: FileDownloader writes what the url serves into the file and reports it; a
 * missing url reports the failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloaderTest {

    private static String download(String url, File file) throws Exception {
        final String[] result = new String[1];
        FileDownloader.downloadAsync(url, file, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(long downloaded, long total) {
            }

            @Override
            public void onSuccess(String u, File f) {
                result[0] = "ok";
            }

            @Override
            public void onError(Exception e) {
                result[0] = "fail";
            }
        });
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }

    @Test
    public void servedBytesLandInTheFile() throws Exception {
        final byte[] body = "patch-bytes-0123456789".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/patch.bin", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "patch.bin");
            assertEquals("ok", download(base + "/files/patch.bin", file));
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            assertEquals("fail", download(base + "/files/none.bin", new File(file.getParent(), "none.bin")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aDownloadThatFailsOnceSucceedsOnTheRetry() throws Exception {
        final byte[] body = "retry-bytes-0123456789".getBytes("UTF-8");
        final AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/busy.bin", exchange -> {
            if (hits.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "busy.bin");
            assertEquals("ok", download(base + "/files/busy.bin", file));
            assertEquals(2, hits.get());
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
