package com.renlaro.app.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import cn.gardero.im.channel.ChannelModule;
import cn.gardero.im.channel.ChannelStatus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.ImChatExchangeTest;
import com.renlaro.app.libraries.channel.LineMeManager;
import com.renlaro.app.libraries.channel.PushMessage;
import com.renlaro.app.libraries.channel.ResultCallback2;
import com.renlaro.app.libraries.channel.RoomPositionListener;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.voicechat.VoiceChatManager;
import com.renlaro.app.room.model.RoomJoiner;
import com.renlaro.app.room.pojo.ChatItem;
import com.renlaro.app.room.pojo.RoomBuild;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.stubserver.ImBroker;
import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 7 from end to end: Ann (the app) creates a voice room for a social group's game as
 * RoomManager's create does, enters it and takes a seat; Bob, a second account on the same
 * server with his own IM link, joins and takes a seat; each sees the other in the seats, they
 * exchange a room chat message through the IM, and Ann's mic toggles through the voice stand-in.
 * The IM set-up and the second user are ImChatExchangeTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomTwoUsersTest {

    private final ImChatExchangeTest im = new ImChatExchangeTest();

    @Before
    public void newProcess() {
        im.stopIm();
    }

    @After
    public void tearDown() {
        RoomVoiceManager.INSTANCE.exitVoiceChannel(null);
        ShadowLooper.idleMainLooper();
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

        // Ann creates the room as RoomJoiner builds it for the group's game, and enters it as the
        // room page does.
        RoomBuild build = RoomDetail.EMPTY.toRoomBuild();
        build.gameId = 7;
        build.roomName = "ann's room";
        build.roomWelcomeMessage = "welcome";
        build.gamePositionTotalNumber = RoomJoiner.DEFAULT_POSITION_COUNT;
        build.liveType = RoomJoiner.DEFAULT_LIVE_TYPE;
        build.autoGamePosition = 1;
        AtomicReference<RoomDetail> created = new AtomicReference<>();
        RoomManager.getInstance().createRoom(build, new ResultCallback2<RoomDetail>() {
            @Override
            public void onSuccess(RoomDetail room) {
                created.set(room);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        await(() -> created.get() != null);
        long roomId = created.get().getRoomId();
        RoomManager.getInstance().setCurrentRoom(created.get());
        RoomManager.getInstance().enterVoiceChannelIfNeeded(created.get());
        PositionManager.INSTANCE.enterPosition();
        RoomDetail annRoom = RoomManager.getInstance().getCurrentRoom();
        await(() -> annRoom.hasInPosition() && RoomVoiceManager.INSTANCE.inChannel(roomId));

        // Bob joins and asks for a seat: the room seats him at once, and the push tells Ann.
        JSONObject join = new JSONObject();
        join.put("cgTicket", bob[1]);
        join.put("roomId", roomId);
        post(http, "client/1/room.join", join);
        post(http, "client/1/room.applyGamePosition", join);
        long bobId = Long.parseLong(bob[0]);
        await(() -> annRoom.hasInPosition(bobId));
        RoomDetail bobRoom = post(http, "client/1/room.join", join).getJSONObject("data").getJSONObject("room").toJavaObject(RoomDetail.class);
        assertTrue(bobRoom.hasInPosition(annId));
        assertTrue(bobRoom.hasInPosition());

        // The room chat: Ann's message reaches Bob, Bob's answer shows in Ann's room.
        int groupId = annRoom.roomInfo.groupId;
        AtomicReference<ChatItem> toAnn = new AtomicReference<>();
        RoomPositionListener annSees = new RoomPositionListener() {
            @Override
            public void onPositionsLoaded(int group, List<ChatItem> items) {
            }

            @Override
            public void onPositionAdded(int group, ChatItem item) {
                if (bob[0].equals(item.getSenderId())) {
                    toAnn.set(item);
                }
            }

            @Override
            public void onPositionRemoved(int group, ChatItem item) {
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
