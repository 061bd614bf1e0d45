package com.renlaro.app.im.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.im.channel.ChannelModule;
import cn.gardero.im.channel.ChannelService;
import cn.gardero.im.channel.ChannelStatus;
import cn.gardero.im.channel.ImChannel;
import cn.gardero.im.core.entity.MessageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.AppInitializer;
import com.renlaro.app.cloudgame.CloudGameServiceImpl;
import com.renlaro.app.im.R;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.BlacklistService;
import com.renlaro.app.libraries.channel.BundleBuilder;

import com.renlaro.app.libraries.channel.LineMeManager;
import com.renlaro.app.libraries.channel.ModuleManager;

import com.renlaro.app.libraries.channel.NetworkInitializer;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.stubserver.ImBroker;
import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Job 2: text typed in the one-to-one chat's send bar and sent shows in the list and is marked
 * sent once the IM broker has taken it; the long-press menu recalls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class ChatSendTest {

    /**
     * The IM is one per process: what another test set up is stopped and dropped, with the login
     * observers of its MessageCenter, which would otherwise stop the next test's IM on a login.
     */
    @Before
    public void stopIm() {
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

    @After
    public void tearDown() {
        stopIm();
        ServiceLocator.setAccountService(null);
        ServiceLocator.setLinemeService(null);
        ServiceLocator.setCloudGameService(null);
        ImBroker.stop();
        StubServer.stop();
    }

    @Test
    public void sentTextShowsAndIsMarkedSent() throws Exception {
        int http = StubServer.start(0);
        ImBroker.start(0);
        String[] ann = login(http, "13800000031");
        String bob = login(http, "13800000032")[0];

        // The app's start, as AppDelegate runs it, with the account logged in.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        AppInitializer.initSdks(app);
        ImAppRule.pointHosts(app, http);
        com.renlaro.app.libraries.channel.AppInitializer.getInstance().addTask(new NetworkInitializer());
        com.renlaro.app.libraries.channel.AppInitializer.getInstance().init(app);
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountService.class}, (p, m, a) -> {
                    if (m.getName().equals("ensureLogin")) {
                        ((BindPhoneCallback) a[1]).onSuccess();
                    }
                    Class<?> type = m.getReturnType();
                    return type == long.class ? (Object) Long.parseLong(ann[0]) : type == boolean.class ? (Object) true
                            : type == String.class ? ann[1] : null;
                }));
        // The host's part: Android creates the declared channel service and hands its binder on.
        ChannelService service = Robolectric.setupService(ChannelService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ChannelService.class),
                new ComponentName(app, ChannelService.class), service.onBind(null));
        MessageCenter.init(app);
        MessageCenter.getInstance().reload();
        ServiceLocator.register(new CloudGameServiceImpl());
        ServiceLocator.register(new BlacklistService());
        ServiceLocator.register(new LineMeManager());
        await(() -> ((ChannelModule) ModuleManager.get(ImChannel.class)).getStatus() == ChannelStatus.WORKING);

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Framework.getInstance().getNavigator().pushActivity(activity);
        SingleIMMessageListFragment[] page = new SingleIMMessageListFragment[1];
        Framework.getInstance().getNavigator().addPageListener(SingleIMMessageListFragment.class.getName(), fragment -> {
            page[0] = (SingleIMMessageListFragment) fragment;
            fragment.setExtras(new BundleBuilder().putString("targetId", bob).getBundle());

            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
        });
        await(() -> page[0] != null && page[0].conversationInfo != null);

        EditText input = activity.findViewById(R.id.et_text);
        input.setText("see you");
        Object bar = ReflectionHelpers.getField(page[0].sendBar, "binding");
        ((View) ReflectionHelpers.getField(bar, "btnPrimary")).performClick();

        MessageInfo[] sent = new MessageInfo[1];

        await(() -> {
            for (TypedEntry entry : page[0].adapter.getModel()) {
                MessageInfo info = (MessageInfo) entry.getEntry();
                if (info.getData().contains("see you") && info.getState() == 2) {
                    sent[0] = info;
                }
            }
            return sent[0] != null;
        });
        assertEquals(ann[0], sent[0].getAppUid());

        // Recall from the long-press menu: the server takes it back and the row says so.
        ChatScreensTest.pick(activity.getWindow().getDecorView(), "see you", "撤回");
        ChatScreensTest.awaitTexts(activity.getWindow().getDecorView(), "你撤回了一条消息");
    }

    /** Logs a user in at the stand-in server: user id and service ticket. */
    private static String[] login(int http, String mobile) throws Exception {
        JSONObject d = new JSONObject();
        d.put("loginName", mobile);
        post(http, "client/1/account.sendSmsCode", d);
        Object state = ReflectionHelpers.getStaticField(StubServer.class, "STATE");
        d.put("smsCode", ReflectionHelpers.callInstanceMethod(state, "smsCode",
                ReflectionHelpers.ClassParameter.from(String.class, mobile)));
        JSONObject login = post(http, "client/1/account.loginWithSmsCode", d).getJSONObject("data");
        return new String[]{login.getString("userId"), login.getString("cgTicket")};
    }

    private static JSONObject post(int http, String api, JSONObject data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + http + "/mock/" + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        JSONObject body = new JSONObject();
        body.put("id", 1);
        body.put("client", "{}");
        body.put("data", data);
        c.getOutputStream().write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
