package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.gardero.im.channel.ChannelModule;
import cn.gardero.im.channel.ChannelService;
import cn.gardero.im.channel.ChannelStatus;
import cn.gardero.im.channel.PushInterceptor;
import cn.gardero.im.channel.exception.ChannelException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.ImBroker;
import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * IM start, long link and the exchange of the done-mark at the link: two users' ChannelModules,
 * set up as the module builds its channel (MqttDriver, config "host" imServerList, the IM token),
 * connect to the IM broker; one sends a CHAT, gets the broker's RESP, and the other receives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImLinkExchangeTest {

    private int http;

    @After
    public void tearDown() {
        ImBroker.stop();
        StubServer.stop();
    }

    @Test
    public void twoUsersExchangeAChatOverTheLink() throws Exception {
        http = StubServer.start(0);
        int mqtt = ImBroker.start(0);
        ChannelModule ann = module(login("13800000011"), mqtt);
        String[] bob = login("13800000012");
        ChannelModule bobModule = module(bob, mqtt);
        final AtomicReference<PushMessage> received = new AtomicReference<>();
        bobModule.subscribe("CHAT", message -> {
            received.set(message);
            return true;
        });
        await(() -> ann.getStatus() == ChannelStatus.WORKING && bobModule.getStatus() == ChannelStatus.WORKING);

        JSONObject content = new JSONObject();
        content.put("chatType", 1);
        content.put("toAppUid", bob[0]);
        content.put("dataType", "text");
        content.put("data", "hello");
        final AtomicReference<ResponseMessage> response = new AtomicReference<>();
        ann.send("CHAT", content.toJSONString().getBytes(StandardCharsets.UTF_8)).setListener(
            new MessageFuture.Callback2() {
                @Override
                public void onResponse(MessageFuture request, ResponseMessage message) {
                    response.set(message);
                }

                @Override
                public void onAck(MessageFuture request, AckMessage ack) {
                }

                @Override
                public void onError(MessageFuture request, ChannelException error) {
                }
            });
        await(() -> response.get() != null && received.get() != null);
        assertEquals(200, response.get().getStatusCode());
        assertEquals("hello", JSON.parseObject(new String(received.get().getContent(),
            StandardCharsets.UTF_8)).getString("data"));
        assertEquals(response.get().getGuid(), received.get().getGuid());
    }

    /**
     * A listener that unsubscribes itself on the push it gets: the next listener of that type
     * still gets the push.
     */
    @Test
    public void listenerLeavingOnItsPushLetsTheNextOneHaveIt() {
        final ChannelService service = Robolectric.setupService(ChannelService.class);
        final AtomicReference<PushMessage> received = new AtomicReference<>();
        service.addListener("CHAT", new PushInterceptor() {
            @Override
            public boolean onPush(PushMessage message) {
                service.removeListener("CHAT", this);
                return false;
            }
        });
        service.addListener("CHAT", message -> {
            received.set(message);
            return true;
        });
        PushMessage push = new PushMessage("trace", "guid", 1, System.currentTimeMillis(), "CHAT",
            "hello".getBytes(StandardCharsets.UTF_8));
        service.onPush(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(push, received.get());
    }

    @Test
    public void aTokenAskedForWhenTheLastOneArrivesIsAnswered() {
        SdkContext sdk = new SdkContext();
        sdk.setContext(RuntimeEnvironment.getApplication());
        sdk.setUserId("100001");
        PreferenceStore.setProvider(sdk);
        AppContextHolder.getInstance().setContext(RuntimeEnvironment.getApplication());
        final List<DataResultCallback<Token>> fetches = new ArrayList<>();
        final TokenManager tokens = new TokenManager(sdk, fetches::add);
        final AtomicReference<Token> second = new AtomicReference<>();
        tokens.fetchToken(new DataResultCallback<Token>() {
            @Override
            public void onSuccess(Token token) {
                // A request that asks for the token again as the first one is handed out.
                tokens.fetchToken(new DataResultCallback<Token>() {
                    @Override
                    public void onSuccess(Token token) {
                        second.set(token);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                    }
                });
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
        fetches.get(0).onSuccess(new ExpiringToken("t1", System.currentTimeMillis() + 3600000L));
        assertEquals(2, fetches.size());
        fetches.get(1).onSuccess(new ExpiringToken("t2", System.currentTimeMillis() + 3600000L));
        assertEquals("t2", second.get() == null ? null : second.get().getToken());
    }

    private ChannelModule module(String[] user, int mqtt) {
        Application app = RuntimeEnvironment.getApplication();
        SdkContext sdk = new SdkContext();
        sdk.setContext(app);
        sdk.setDeviceId("device-" + user[0]);
        sdk.setUserId(user[0]);
        new ConfigRepository().saveCache(sdk, Collections.singletonMap("host",
            "{\"imServerList\":[\"tcp://127.0.0.1:" + mqtt + "\"]}"));
        ConfigManager config = new ConfigManager(sdk);
        config.load(Collections.<String, String>emptyMap());
        sdk.setConfigManager(config);
        sdk.setTokenManager(new TokenManager(sdk, callback ->
            callback.onSuccess(new ExpiringToken(user[1], System.currentTimeMillis() + 3600000L))));
        // What ImClientBuilder.init does besides creating the modules.
        PreferenceStore.setProvider(sdk);
        AppContextHolder.getInstance().setContext(app);
        ModuleManager.init(sdk);

        ChannelModule module = new ChannelModule();
        module.onCreate(sdk);
        // The host's part: Android creates the declared service and hands its binder to bindService.
        ChannelService service = Robolectric.setupService(ChannelService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ChannelService.class),
            new ComponentName(app, ChannelService.class), service.onBind(null));
        module.onStart();
        module.connect();
        shadowOf(Looper.getMainLooper()).idle();
        return module;
    }

    private String[] login(String mobile) throws Exception {
        JSONObject d = new JSONObject();
        d.put("loginName", mobile);
        post("client/1/account.sendSmsCode", d);
        Object state = ReflectionHelpers.getStaticField(StubServer.class, "STATE");
        d.put("smsCode", ReflectionHelpers.callInstanceMethod(state, "smsCode",
            ReflectionHelpers.ClassParameter.from(String.class, mobile)));
        JSONObject login = post("client/1/account.loginWithSmsCode", d).getJSONObject("data");
        JSONObject t = new JSONObject();
        t.put("cgTicket", login.getString("cgTicket"));
        return new String[]{login.getString("userId"),
            post("cs/app/token.create", t).getJSONObject("data").getString("token")};
    }

    private JSONObject post(String api, JSONObject data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + http + "/mock/" + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        JSONObject body = new JSONObject();
        body.put("id", 1);
        body.put("client", "{}");
        body.put("data", data);
        c.getOutputStream().write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
