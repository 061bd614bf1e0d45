package com.renlaro.app.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.belrador.genericframework.basic.Framework;
import cn.gardero.im.channel.ChannelModule;
import cn.gardero.im.channel.ChannelStatus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ImChatExchangeTest;
import com.renlaro.app.libraries.channel.LineMeManager;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.PushMessage;
import com.renlaro.app.libraries.channel.RoomChatListener;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.room.pojo.ChatItem;
import com.renlaro.app.room.pojo.RoomDetail;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Voice rooms from end to end: Ann (the app) makes a voice room from her social group's room list, on the
 * room config page (not without a name; its name, and its game from the picker), and takes a seat
 * on the room's page; Bob, a second account on the same server with his own IM link, joins and
 * takes a seat; each sees the other in the seats and Ann's room counts him in and out, they exchange
 * a room chat message through the IM, and Ann's mic toggles through the voice stand-in.
 * The IM set-up and the second user are ImChatExchangeTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomTwoUsersTest {

    private final ImChatExchangeTest im = new ImChatExchangeTest();

    private final List<ActivityController<? extends Activity>> pages = new ArrayList<>();

    @Before
    public void newProcess() {
        im.stopIm();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<? extends Activity> page : pages) {
            page.pause().stop().destroy();
        }
        RoomVoiceManager.INSTANCE.exitVoiceChannel(null);
        ShadowLooper.idleMainLooper();
        // the voice stats (VoiceChatManagerTest) take the leave on their own thread before the test's end empties its queue
        await(() -> !VoiceChatManager.instance().isInChannel());
        RoomManager.getInstance().setCurrentRoom(RoomDetail.EMPTY);
        ServiceLocator.setRoomService(null);
        im.tearDown();
    }

    @Test
    public void twoUsersShareARoomsSeatsChatAndVoice() throws Exception {
        int http = StubServer.start(0);
        int mqtt = ImBroker.start(0);
        String[] ann = ImChatExchangeTest.login(http, "13800000071");
        String[] bob = ImChatExchangeTest.login(http, "13800000072");
        ChannelModule bobLink = ImChatExchangeTest.link(bob, mqtt);
        AtomicReference<String> toBob = new AtomicReference<>();
        bobLink.subscribe("CHAT", message -> {
            toBob.set(new String(((PushMessage) message).getContent(), StandardCharsets.UTF_8));
            return true;
        });
        await(() -> bobLink.getStatus() == ChannelStatus.WORKING);

        // Ann's app as AppDelegate starts it, pointed at this test's servers, with the room's services.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AtomicBoolean loggedIn = im.startApp(http, ann);
        loggedIn.set(true);
        long annId = Long.parseLong(ann[0]);
        ServiceLocator.register(new com.renlaro.app.cloudgame.CloudGameServiceImpl());
        ServiceLocator.register(new RoomModuleImpl());
        VoiceChatManager.instance().init(app);
        ServiceLocator.register(new LineMeManager());
        // The room singletons outlive a test: they subscribe to this process's new IM.
        ReflectionHelpers.callInstanceMethod(RoomManager.getInstance(), "registerPushMessages");
        MessageCenter.getInstance().getConversationStore().removeCallback(GroupChatManager.INSTANCE);
        MessageCenter.getInstance().getConversationStore().addCallback(GroupChatManager.INSTANCE);
        new com.renlaro.app.account.impl.AccountStateNotifier().notifyLogin();
        await(() -> MessageCenter.getInstance().isConnected());

        long sg = phoneBoundAndGroup();
        Object state = ReflectionHelpers.getStaticField(StubServer.class, "STATE");

        // Ann makes a room from her group's room list: her first has no name (no room history),
        // so the app opens the room config page, where saving without a name is refused.
        View list = ChatScreensTest.open(PageType.socialGroupRoomListDialog.targetClassName,
            new BundleBuilder().putLong("socialGroupId", sg).putLong("gameId", 7).getBundle());
        ChatScreensTest.awaitTexts(list, "创建房间", "快速加入");
        ChatScreensTest.find(list, "创建房间").performClick();
        Activity config = started(Framework.getInstance().getNavigator().getCurrentActivity());
        View page = config.getWindow().getDecorView();
        ChatScreensTest.awaitTexts(page, "房间名称", "保存");
        ShadowToast.reset();
        ChatScreensTest.find(page, "保存").performClick();
        assertEquals("请设置房间名称", ShadowToast.getTextOfLatestToast());
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(state, "rooms")).isEmpty());
        // She names it and picks its game from the picker.
        tap(page, "房间名称");
        ChatScreensTest.awaitTexts(page, "确定");
        ((EditText) config.findViewById(com.renlaro.app.R.id.edit_tv)).setText("ann's room");
        ChatScreensTest.find(page, "确定").performClick();
        ChatScreensTest.awaitTexts(page, "ann's room");
        tap(page, "房间游戏");
        ChatScreensTest.awaitTexts(page, "全部游戏", "Star");
        tap(page, "Star");
        ChatScreensTest.awaitTexts(page, "房间游戏", "Star");
        ChatScreensTest.find(page, "保存").performClick();
        // The room's page opens: she takes a seat, which puts her in the voice channel.
        View roomPage = started(config).getWindow().getDecorView();
        ChatScreensTest.awaitTexts(roomPage, "ann's room", "上游戏位");
        RoomDetail annRoom = RoomManager.getInstance().getCurrentRoom();
        long roomId = annRoom.getRoomId();
        ChatScreensTest.find(roomPage, "上游戏位").performClick();
        await(() -> annRoom.hasInPosition() && RoomVoiceManager.INSTANCE.inChannel(roomId) && VoiceChatManager.instance().isInChannel());

        // Bob joins and asks for a seat: the room seats him at once, and the push tells Ann.
        JSONObject join = new JSONObject();
        join.put("cgTicket", bob[1]);
        join.put("roomId", roomId);
        post(http, "client/1/room.join", join);
        ChatScreensTest.awaitTexts(roomPage, "2人围观中");
        post(http, "client/1/room.applyGamePosition", join);
        long bobId = Long.parseLong(bob[0]);
        await(() -> annRoom.hasInPosition(bobId));
        RoomDetail bobRoom = post(http, "client/1/room.join", join).getJSONObject("data").getJSONObject("room").toJavaObject(RoomDetail.class);
        assertTrue(bobRoom.hasInPosition(annId));
        assertTrue(bobRoom.hasInPosition());
        // Ann's card of Bob lays out what a room's owner does to a seated user.
        UserManager.INSTANCE.showUserInfoDialog(roomId, bobId);
        ChatScreensTest.awaitTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "禁言", "禁麦");
        // She makes him an admin from the card: it then offers to take that back.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设为管理");
        ChatScreensTest.awaitTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "剥夺管理员");
        ShadowDialog.getLatestDialog().dismiss();

        // The room chat: Ann's message reaches Bob, Bob's answer shows in Ann's room.
        int groupId = annRoom.roomInfo.groupId;
        AtomicReference<ChatItem> toAnn = new AtomicReference<>();
        RoomChatListener annSees = new RoomChatListener() {
            @Override
            public void onChatItemsLoaded(int group, List<ChatItem> items) {
            }

            @Override
            public void onChatItemAdded(int group, ChatItem item) {
                if (bob[0].equals(item.getSenderId())) {
                    toAnn.set(item);
                }
            }

            @Override
            public void onChatItemRemoved(int group, ChatItem item) {
            }
        };
        GroupChatManager.INSTANCE.registerChatListener(annSees);
        GroupChatManager.INSTANCE.sendTextMessage(String.valueOf(groupId), "hi room");
        await(() -> toBob.get() != null);
        assertEquals("hi room", JSON.parseObject(JSON.parseObject(toBob.get()).getString("data")).getString("content"));
        JSONObject answer = new JSONObject();
        answer.put("chatType", 2);
        answer.put("groupId", groupId);
        answer.put("dataType", "text");
        answer.put("data", "{\"content\":\"hi ann\"}");
        bobLink.send("CHAT", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        await(() -> toAnn.get() != null);
        assertEquals("hi ann", toAnn.get().getDisplayText());
        GroupChatManager.INSTANCE.unregisterChatListener(annSees);

        // Ann's mic: opened and closed through the voice stand-in, the seat's state kept by the server.
        assertTrue(ServiceLocator.getRoomService().tryOpenMic());
        assertTrue(VoiceChatManager.instance().isMicOpened());
        await(() -> post(http, "client/1/room.join", join).getJSONObject("data").getJSONObject("room").toJavaObject(RoomDetail.class)
            .findPositionByUserId(annId).mikeStatus == 1);
        assertFalse(ServiceLocator.getRoomService().tryCloseMic());
        assertFalse(VoiceChatManager.instance().isMicOpened());
        // Bob turns his mic on: Ann's room shows it on his seat.
        JSONObject mike = (JSONObject) join.clone();
        mike.put("mikeStatus", 1);
        post(http, "client/1/room.syncMikeStatus", mike);
        await(() -> annRoom.findPositionByUserId(bobId).mikeStatus == 1);
        // The group's room list shows the room with its two players.
        View rooms = ChatScreensTest.open(PageType.socialGroupRoomListDialog.targetClassName,
            new BundleBuilder().putLong("socialGroupId", sg).putLong("gameId", 7).getBundle());
        ChatScreensTest.awaitTexts(rooms, "ann's room", "2/4");
        // Bob leaves: Ann's room counts one looker-on again.
        post(http, "client/1/room.userLogout", join);
        ChatScreensTest.awaitTexts(roomPage, "1人围观中");
    }

    /** 快速加入 with no open room for the game: the server's 4003021 makes the app make one (its config page). */
    @Test
    public void quickJoinWithNoOpenRoomMakesOne() throws Exception {
        int http = StubServer.start(0);
        im.startApp(http, ImChatExchangeTest.login(http, "13800000073")).set(true);
        ServiceLocator.register(new com.renlaro.app.cloudgame.CloudGameServiceImpl());
        ServiceLocator.register(new RoomModuleImpl());
        View list = ChatScreensTest.open(PageType.socialGroupRoomListDialog.targetClassName,
            new BundleBuilder().putLong("socialGroupId", phoneBoundAndGroup()).putLong("gameId", 7).getBundle());
        ChatScreensTest.awaitTexts(list, "快速加入");
        ChatScreensTest.find(list, "快速加入").performClick();
        View page = started(Framework.getInstance().getNavigator().getCurrentActivity()).getWindow().getDecorView();
        ChatScreensTest.awaitTexts(page, "房间名称", "房间游戏", "保存");
    }

    /** The account service as AppDelegate's: the number is bound, so a room may be made; a group of game 7 (its id). */
    private long phoneBoundAndGroup() {
        AccountService account = ServiceLocator.getAccountService();
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{AccountService.class}, (proxy, method, args) -> {
                if (method.getName().equals("checkBindPhone")) {
                    ((BindPhoneCallback) args[1]).onSuccess();
                    return null;
                }
                return method.invoke(account, args);
            }));
        Object state = ReflectionHelpers.getStaticField(StubServer.class, "STATE");
        return ReflectionHelpers.<JSONObject>callInstanceMethod(state, "addSocialGroup", ClassParameter.from(String.class, "Star club"),
            ClassParameter.from(long.class, 7L), ClassParameter.from(String.class, "Star")).getLongValue("id");
    }

    /** The host's part: creates the activity the app started from this one (the next page). */
    private Activity started(Activity from) throws Exception {
        Intent next = ImAppRule.await(() -> shadowOf(from).getNextStartedActivity());
        ActivityController<? extends Activity> page = Robolectric.buildActivity(
            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        pages.add(page);
        return page.get();
    }

    /** Taps the row (or item) that shows this text. */
    private static void tap(View page, String text) {
        View row = ChatScreensTest.find(page, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static JSONObject post(int http, String api, JSONObject data) throws Exception {
        JSONObject reply = ImChatExchangeTest.post(http, api, data);
        assertEquals(reply.toJSONString(), 2000000, reply.getJSONObject("state").getIntValue("code"));
        return reply;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        ImChatExchangeTest.await(done);
    }
}
