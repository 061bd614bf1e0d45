package com.renlaro.app.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.gardero.im.channel.ChannelModule;
import cn.gardero.im.channel.ChannelService;
import cn.gardero.im.channel.ChannelStatus;
import cn.gardero.im.channel.ImChannel;
import cn.gardero.netadapter.host.HostConfig;
import cn.gardero.netadapter.host.NGEnv;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.AppInitializer;
import com.renlaro.app.R;
import com.renlaro.app.account.impl.AccountStateNotifier;
import com.renlaro.app.cloudgame.CloudGameServiceImpl;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.BlacklistService;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.HostConfigManager;
import com.renlaro.app.libraries.channel.IoUtils;
import com.renlaro.app.libraries.channel.LineMeManager;
import com.renlaro.app.libraries.channel.ModuleManager;
import com.renlaro.app.libraries.channel.NetworkInitializer;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.stubserver.ImBroker;
import com.renlaro.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The IM tests' host, as ChatSendTest sets it up: the replacement server and IM broker on free
 * ports, the app's framework and network pointed at them (the hosts' settings), and the app's IM
 * started for a logged-in user.
 */
public class ImAppRule extends ExternalResource {

    private int http;

    /** The IM broker's port. */
    public int mqtt;

    @Override
    protected void before() throws Throwable {
        stopIm();
        http = StubServer.start(0);
        mqtt = ImBroker.start(0);
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        AppInitializer.initSdks(app);
        pointHosts(app, http);
        com.renlaro.app.libraries.channel.AppInitializer.getInstance().addTask(new NetworkInitializer());
        com.renlaro.app.libraries.channel.AppInitializer.getInstance().init(app);
    }

    @Override
    protected void after() {
        stopIm();
        ServiceLocator.setAccountService(null);
        ServiceLocator.setLinemeService(null);
        ServiceLocator.setCloudGameService(null);
        ImBroker.stop();
        StubServer.stop();
    }

    /**
     * Points the app's hosts at the replacement on this port: ChannelHost's, and the IM hosts'
     * setting (res/raw/im_host_config, read once and kept by HostConfigManager).
     */
    public static void pointHosts(Application app, int port) {
        for (HostConfig host : new HostConfig[]{ChannelHost.CORE, ChannelHost.NON_CORE, ChannelHost.LOG, ChannelHost.MEDIA_CLOUD}) {
            host.setHost(NGEnv.ONLINE, "http://127.0.0.1:" + port);
        }
        ReflectionHelpers.setStaticField(HostConfigManager.class, "cachedConfig", IoUtils.readRawResource(app,
                R.raw.im_host_config).replace(":" + StubServer.DEFAULT_PORT + "/", ":" + port + "/"));
    }

    /**
     * The IM is one per process: what another test set up is stopped and dropped, with the login
     * observers of its MessageCenter.
     */
    private static void stopIm() {
        Object old = MessageCenter.getInstance();
        if (old != null) {
            Object observer = ReflectionHelpers.getField(old, "accountObserver");
            Framework.getInstance().getNavigator().removeObserver("notify_account_state_changed_login", (NotificationObserver) observer);
            Framework.getInstance().getNavigator().removeObserver("notify_account_state_changed_logout", (NotificationObserver) observer);
        }
        ModuleManager.stop();
        ModuleManager.destroy();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ModuleManager.class, "instances")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ModuleManager.class, "implInstances")).clear();
        ReflectionHelpers.setStaticField(MessageCenter.class, "instance", null);
    }

    /** Calls a method of the server's state. */
    public <T> T server(String method, ClassParameter<?>... args) {
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(StubServer.class, "STATE"),
                method, args);
    }

    /** A user who signed up by SMS, with that nickname; returns the user id. */
    public long signUp(String mobile, String nickname) {
        return Long.parseLong(user(mobile, nickname)[0]);
    }

    /** A user who signed up by SMS, with that nickname: user id and service ticket. */
    public String[] user(String mobile, String nickname) {
        String code = server("newSmsCode", ClassParameter.from(String.class, mobile));
        JSONObject login = server("loginWithSms", ClassParameter.from(String.class, mobile),
                ClassParameter.from(String.class, code));
        long uid = login.getLongValue("userId");
        JSONObject user = server("user", ClassParameter.from(long.class, uid));
        user.put("nickname", nickname);
        return new String[]{String.valueOf(uid), login.getString("cgTicket")};
    }

    /**
     * The user of this mobile logs in on this app, and the app's IM starts for that user (token
     * from the IM host, the link to the broker) as AppDelegate and a login start it.
     */
    public long loggedIn(String mobile, String nickname) throws Exception {
        String[] me = user(mobile, nickname);
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountService.class}, (p, m, a) -> {
                    // logged in: a login or ensureLogin answers at once, as AccountAdapter does
                    if (m.getName().equals("ensureLogin") || m.getName().equals("login")) {
                        ((BindPhoneCallback) a[1]).onSuccess();
                    }
                    Class<?> type = m.getReturnType();
                    return type == long.class ? (Object) Long.parseLong(me[0]) : type == boolean.class ? (Object) true
                            : type == String.class ? me[1] : null;
                }));
        // The host's part: Android creates the declared channel service and hands its binder on
        // (an unbind, as when the IM stops for another account, calls no onServiceDisconnected).
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ChannelService service = Robolectric.setupService(ChannelService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ChannelService.class),
                new ComponentName(app, ChannelService.class), service.onBind(null));
        MessageCenter.init(app);
        new AccountStateNotifier().notifyLogin();
        ServiceLocator.register(new CloudGameServiceImpl());
        ServiceLocator.register(new BlacklistService());
        ServiceLocator.register(new LineMeManager());
        await(() -> ((ChannelModule) ModuleManager.get(ImChannel.class)).getStatus() == ChannelStatus.WORKING ? true : null);
        return Long.parseLong(me[0]);
    }

    /** What another user's app sends: a call to the server with that user's ticket; the answer's data. */
    public JSONObject post(String api, String ticket, JSONObject data) throws Exception {
        data.put("cgTicket", ticket);
        JSONObject body = new JSONObject();
        body.put("id", 1);
        body.put("client", "{}");
        body.put("data", data);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + http + "/mock/" + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** Waits on the real clock, running the main thread, until the check gives a value. */
    public static <T> T await(Callable<T> check) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }
}
