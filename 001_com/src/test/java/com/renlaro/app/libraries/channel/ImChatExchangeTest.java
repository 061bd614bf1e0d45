package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.im.channel.ChannelModule;
import cn.gardero.im.channel.ChannelService;
import cn.gardero.im.channel.ChannelStatus;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.cloudgame.CloudGameServiceImpl;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.R;
import com.renlaro.app.im.index.model.ConversationItem;
import com.renlaro.app.im.message.ChatScreensTest;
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

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * IM start and the chat layer between two users: MessageCenter.init sets the IM up through
 * MessageApiImpl, and once the account logs in the IM connects (IM token from the IM host, the link
 * to the IM broker); a text sent through the chat layer reaches the other user, and the other user's
 * answer is stored and shows as last message in the receiver's conversation list. The IM SDK is
 * one per process, so both run in one test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImChatExchangeTest {

    /**
     * The IM is one per process: what another test set up is stopped and dropped, so that
     * MessageCenter.init sets it up anew.
     */
    @Before
    public void stopIm() {
        Object old = MessageCenter.getInstance();
        if (old != null) {
            // Its login observers would otherwise stop the next IM on a login.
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
        ChatScreensTest.closePages();
        stopIm();
        ServiceLocator.setAccountService(null);
        ServiceLocator.setLinemeService(null);
        ServiceLocator.setCloudGameService(null);
        ImBroker.stop();
        StubServer.stop();
    }

    @Test
    public void imStartsAndTwoUsersExchangeMessages() throws Exception {
        int http = StubServer.start(0);
        int mqtt = ImBroker.start(0);
        String[] ann = login(http, "13800000021");
        String[] bob = login(http, "13800000022");
        ChannelModule bobLink = link(bob, mqtt);
        final AtomicReference<PushMessage> toBob = new AtomicReference<>();
        bobLink.subscribe("CHAT", message -> {
            toBob.set(message);
            return true;
        });
        await(() -> bobLink.getStatus() == ChannelStatus.WORKING);

        // The app's part before the IM: the framework and network set up, no account logged in yet.
        final AtomicBoolean loggedIn = startApp(http, ann);
        assertFalse(MessageCenter.getInstance().isConnected());
        // The account logs in: the IM logs that user in and connects.
        loggedIn.set(true);
        new com.renlaro.app.account.impl.AccountStateNotifier().notifyLogin();
        await(() -> ((ChannelModule) ModuleManager.get(cn.gardero.im.channel.ImChannel.class)).getStatus() == ChannelStatus.WORKING);
        assertTrue(MessageCenter.getInstance().isConnected());

        MessageInfo hi = new MessageInfo(1, bob[0]);
        hi.setDataType("text");
        hi.setData("{\"content\":\"hi bob\"}");
        // The send's outcome comes back through the listener.
        final AtomicReference<MessageInfo> done = new AtomicReference<>();
        assertTrue(MessageCenter.getInstance().sendMessage(hi, null, null, new MessageStatusListener() {
            @Override
            public void onMessageSent(MessageInfo message) {
                done.set(message);
            }

            @Override
            public void onMessageFailed(MessageInfo message, int code, String error) {
                done.set(message);
            }
        }));
        await(() -> done.get() != null && toBob.get() != null);
        JSONObject pushed = JSON.parseObject(new String(toBob.get().getContent(), StandardCharsets.UTF_8));
        assertEquals(ann[0], pushed.getString("appUid"));
        assertEquals("{\"content\":\"hi bob\"}", pushed.getString("data"));
        // The broker's ack and answer mark the message sent, under the server's id.
        assertEquals(2, done.get().getState());
        assertEquals(toBob.get().getGuid(), done.get().getMessageId());

        say(bobLink, ann[0], "hi ann");
        final AtomicReference<ConversationEvent> list = new AtomicReference<>();
        MessageCenter.getInstance().getConversationStore().subscribeSummaries(list::set);
        await(() -> {
            ConversationInfo withBob = list.get() == null ? null : list.get().findConversation(1, bob[0]);
            return withBob != null && withBob.getLastMessage() != null
                && "{\"content\":\"hi ann\"}".equals(withBob.getLastMessage().getData());
        });
        ConversationInfo withBob = list.get().findConversation(1, bob[0]);
        assertNotNull(withBob);
        assertEquals(bob[0], withBob.getLastMessage().getAppUid());

        // The broker refuses a message to no one: it ends failed.
        done.set(null);
        MessageInfo lost = new MessageInfo(1, "999999");
        lost.setDataType("text");
        lost.setData("{\"content\":\"anyone?\"}");
        MessageCenter.getInstance().sendMessage(lost, null, null, new MessageStatusListener() {
            @Override
            public void onMessageSent(MessageInfo message) {
                done.set(message);
            }

            @Override
            public void onMessageFailed(MessageInfo message, int code, String error) {
                done.set(message);
            }
        });
        await(() -> done.get() != null);
        assertEquals(4, done.get().getState());
        // Bob's answer, not yet seen, stays unread in Ann's store.
        assertEquals(5, ModuleRegistry.getInstance().getMessageModel().getLastMessage(ann[0], 1, bob[0]).getState());
    }

    /**
     * Updates on new messages: what the other user sends through the broker shows in the
     * open chat (and is read there), and so does their recall (the conversation's last message then
     * leaves the recalled one out); once the chat is closed, the next
     * messages show in the conversation list as the row's last message and unread count, and once
     * each when the chat opens again.
     */
    @Test
    public void messagesShowInOpenChatAndConversationList() throws Exception {
        int http = StubServer.start(0);
        int mqtt = ImBroker.start(0);
        String[] ann = login(http, "13800000023");
        String[] bob = login(http, "13800000024");
        ChannelModule bobLink = link(bob, mqtt);
        await(() -> bobLink.getStatus() == ChannelStatus.WORKING);
        startApp(http, ann).set(true);
        new com.renlaro.app.account.impl.AccountStateNotifier().notifyLogin();
        // Ann's link is up (isConnected only tells the IM SDK, one per process, was started).
        await(() -> ((ChannelModule) ModuleManager.get(cn.gardero.im.channel.ImChannel.class)).getStatus() == ChannelStatus.WORKING);
        ServiceLocator.register(new CloudGameServiceImpl());
        ServiceLocator.register(new BlacklistService());
        ServiceLocator.register(new LineMeManager());

        View chat = ChatScreensTest.open(PageType.imMessageListPage.targetClassName,
            new BundleBuilder().putString("targetId", bob[0]).getBundle());
        // Bob writes once the chat shows its first page (which the page takes as its list).
        await(() -> MessageCenter.getInstance().getChatApi().getCurrentConversation() != null
            && ((StateView) chat.findViewById(R.id.state_view)).getState() == StateView.ContentState.CONTENT);
        say(bobLink, ann[0], "hi ann");
        ChatScreensTest.awaitTexts(chat, "hi ann");
        // Bob recalls it: the recall reaches Ann's open chat.
        MessageInfo hi = (MessageInfo) ((TypedEntry) ((ReplyAdapter<?>) ((RecyclerView) chat.findViewById(R.id.recycler_view))
            .getAdapter()).getModel().get(0)).getEntry();
        JSONObject recall = new JSONObject();
        recall.put("cgTicket", bob[1]);
        recall.put("msgIds", Collections.singletonList(hi.getMessageId()));
        post(http, "cs/app/imMsg.cancelMsg", recall);
        await(() -> hi.getState() == 8);
        ChatScreensTest.closePages();

        // Ann follows no one: Bob's chat is in her list of users not followed. Its only message was
        // recalled, so it has no last message to show yet.
        View page = ChatScreensTest.open(PageType.imIndexPage.targetClassName, new BundleBuilder().putInt("type", 2).getBundle());
        ChatScreensTest.awaitTexts(page, "暂无内容");
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        say(bobLink, ann[0], "one more");
        // The next one a moment later: the list's last message is the one sent last by time.
        ChatScreensTest.awaitTexts(page, "one more");
        say(bobLink, ann[0], "still there?");
        ChatScreensTest.awaitTexts(page, "still there?");
        ConversationItem row = (ConversationItem) ((ReplyAdapter<?>) rows.getAdapter()).getModel().get(0);
        assertEquals(2, row.unreadCount);
        // A chat of a user not followed shows its unread messages as a dot.
        assertTrue(page.findViewById(R.id.v_unread_dot).isShown());

        // Opened again, the chat shows each message once: the server's history rows are the
        // ones received.
        ChatScreensTest.closePages();
        View again = ChatScreensTest.open(PageType.imMessageListPage.targetClassName,
            new BundleBuilder().putString("targetId", bob[0]).getBundle());
        await(() -> again.findViewById(R.id.state_view) != null
            && ((StateView) again.findViewById(R.id.state_view)).getState() == StateView.ContentState.CONTENT);
        assertEquals(3, ((ReplyAdapter<?>) ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter()).getModel().size());
    }

    /** A text from the other user's client, through the broker. */
    private static void say(ChannelModule from, String to, String text) {
        JSONObject message = new JSONObject();
        message.put("chatType", 1);
        message.put("toAppUid", to);
        message.put("dataType", "text");
        message.put("data", "{\"content\":\"" + text + "\"}");
        from.send("CHAT", message.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The app's start as AppDelegate runs it, for this user (logged in once the flag is set): the
     * framework, the network pointed at the test's server, the channel service and MessageCenter.
     */
    public AtomicBoolean startApp(int http, String[] user) {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        com.renlaro.app.AppInitializer.initSdks(app);
        ImAppRule.pointHosts(app, http);
        new NetworkInitializer().execute(app, new InitTaskCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        final AtomicBoolean loggedIn = new AtomicBoolean();
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{AccountService.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                return type == long.class ? (Object) Long.parseLong(user[0]) : type == boolean.class ? (Object) loggedIn.get()
                    : type == String.class ? user[1] : null;
            }));
        hostBindsChannelService(app);
        MessageCenter.init(app);
        return loggedIn;
    }

    /** The host's part: Android creates the declared service and hands its binder to bindService. */
    private static void hostBindsChannelService(Application app) {
        ChannelService service = Robolectric.setupService(ChannelService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ChannelService.class),
            new ComponentName(app, ChannelService.class), service.onBind(null));
    }

    /** The other user: a second client on the link, set up as ImLinkExchangeTest does. */
    public static ChannelModule link(String[] user, int mqtt) {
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
            callback.onSuccess(new ExpiringToken(user[2], System.currentTimeMillis() + 3600000L))));
        PreferenceStore.setProvider(sdk);
        AppContextHolder.getInstance().setContext(app);
        ModuleManager.init(sdk);
        ChannelModule module = new ChannelModule();
        module.onCreate(sdk);
        hostBindsChannelService(app);
        module.onStart();
        module.connect();
        shadowOf(Looper.getMainLooper()).idle();
        return module;
    }

    /** Logs a user in at the stand-in server: user id, service ticket, IM token. */
    public static String[] login(int http, String mobile) throws Exception {
        JSONObject d = new JSONObject();
        d.put("loginName", mobile);
        post(http, "client/1/account.sendSmsCode", d);
        Object state = ReflectionHelpers.getStaticField(StubServer.class, "STATE");
        d.put("smsCode", ReflectionHelpers.callInstanceMethod(state, "smsCode",
            ReflectionHelpers.ClassParameter.from(String.class, mobile)));
        JSONObject login = post(http, "client/1/account.loginWithSmsCode", d).getJSONObject("data");
        JSONObject t = new JSONObject();
        t.put("cgTicket", login.getString("cgTicket"));
        return new String[]{login.getString("userId"), login.getString("cgTicket"),
            post(http, "cs/app/token.create", t).getJSONObject("data").getString("token")};
    }

    public static JSONObject post(int http, String api, JSONObject data) throws Exception {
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

    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
