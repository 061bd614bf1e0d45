package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.gardero.netadapter.host.NGEnv;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import jaldedex.ackerman.link.http.HttpMethod;
import jaldedex.ackerman.link.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An API call built with the request builder goes through NetClient's channel (registered
 * by NetworkInitializer: body encoder, HttpGateway, which seals it with the server's key from the
 * build's setting) to the ChannelHost host, and the callback gets the parsed result or the error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpApiTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        ChannelHost.CORE.setHost(NGEnv.ONLINE, "http://127.0.0.1:" + StubServer.start(0));
        new NetworkInitializer().execute(app, new InitTaskCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Waits for the callback, which the dispatcher posts to the main thread. */
    private static String[] call(HttpClient request) throws InterruptedException {
        final String[] out = new String[3];
        request.execute(new DataResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                out[0] = "ok";
                out[1] = data.getString("loginName");
            }

            @Override
            public void onFailure(String code, String message) {
                out[0] = "fail";
                out[1] = code;
                out[2] = message;
            }
        });
        for (int i = 0; i < 500 && out[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return out;
    }

    @Test
    public void callbackGetsTheParsedDataOrTheServersError() throws Exception {
        String[] sent = call(HttpClient.create().setHost(ChannelHost.CORE)
            .setPath("/client/1/account.sendSmsCode").put("loginName", "13800000009"));
        assertEquals(sent[1] + " " + sent[2], "ok", sent[0]);
        assertEquals("13800000009", sent[1]);

        String[] refused = call(HttpClient.create().setHost(ChannelHost.CORE)
            .setPath("/client/1/account.loginWithSmsCode").put("loginName", "13800000009").put("smsCode", "x"));
        assertEquals("fail", refused[0]);
        assertEquals("200AES4030001#null", refused[1]);
        assertEquals("wrong sms code", refused[2]);
    }

    /**
     * The server has moved to a new key: it asks for a key fetch, the gateway's PublicKeyFetcher
     * fetches and stores the new key, and the call is sent again under it.
     */
    @Test
    public void aReplacedServerKeyIsFetchedAndTheCallSentAgain() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("com.renlaro.stubserver.KeyApis"), "version", 2);
        try {
            String[] sent = call(HttpClient.create().setHost(ChannelHost.CORE)
                .setPath("/client/1/account.sendSmsCode").put("loginName", "13800000009"));
            assertEquals(sent[1] + " " + sent[2], "ok", sent[0]);
        } finally {
            ReflectionHelpers.setStaticField(Class.forName("com.renlaro.stubserver.KeyApis"), "version", 1);
        }
    }

    /** A server that drops every connection: a timeout set on the builder leaves the request its tries. */
    @Test
    public void aBuilderTimeoutIsNoRetryCount() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        final AtomicInteger tries = new AtomicInteger();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        tries.incrementAndGet();
                        socket.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }).start();
        HttpRequestBuilder.create("http://127.0.0.1:" + server.getLocalPort() + "/").setTimeout(1000).execute();
        server.close();
        assertEquals(4, tries.get());
    }

    /** A body given as text to the builder is sent as the request's body, to the builder's URL. */
    @Test
    public void aBuilderBodyTextIsSentAsTheBody() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            exchange.sendResponseHeaders(200, body.size());
            exchange.getResponseBody().write(body.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            HttpResponse response = HttpRequestBuilder.create("http://127.0.0.1:" + server.getAddress().getPort() + "/echo")
                .setMethod(HttpMethod.POST).setBody("{\"loginName\":\"13800000009\"}").execute();
            assertEquals(200, response.getCode());
            assertEquals("{\"loginName\":\"13800000009\"}", new String(response.getBody()));
        } finally {
            server.stop(0);
        }
    }
}
