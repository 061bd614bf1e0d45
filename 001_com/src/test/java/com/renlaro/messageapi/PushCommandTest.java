package com.renlaro.messageapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import cn.gardero.im.channel.ChannelModule;
import cn.gardero.im.core.entity.MessageInfo;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.base.floating.FloatingManager;
import com.renlaro.app.libraries.channel.CommandMessage;
import com.renlaro.app.libraries.channel.NoticeBadgeCounter;
import com.renlaro.messageapi.model.ConversationViewModel;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A command the IM server pushes over the long link reaches the handler subscribed to its
 * type: a new follower's notice counts on the home page's badge (NoticeBadgeCounter); a message
 * from another user shows the in-app banner (InAppNoticeWindow) over the page in front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushCommandTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    @Test
    public void aPushedCommandReachesItsSubscriber() throws Exception {
        String[] bob = im.user("13800000092", "bob");
        long ann = im.loggedIn("13800000091", "ann");
        AtomicInteger badge = new AtomicInteger(-1);
        NoticeBadgeCounter counter = new NoticeBadgeCounter(badge::set);
        try {
            assertEquals(0, badge.get());
            JSONObject follow = new JSONObject();
            follow.put("targetUserId", ann);
            im.post("client/1/relation.follow.add", bob[1], follow);
            assertEquals(1, (int) ImAppRule.await(() -> badge.get() == 1 ? 1 : null));
        } finally {
            counter.unregister();
        }
    }

    /**
     * The offline commands fetched at login are dispatched through the IM channel, which may not
     * have bound its service yet: the command still reaches the handler subscribed to its type.
     */
    @Test
    public void aCommandDispatchedBeforeTheChannelBindsReachesItsSubscriber() throws Exception {
        im.loggedIn("13800000096", "ann");
        ChannelModule channel = new ChannelModule();
        final AtomicReference<CommandMessage> received = new AtomicReference<>();
        channel.addListeners(new String[]{"cmd_back_msg"}, command -> {
            received.set(command);
            return true;
        });
        channel.dispatchCommand(new CommandMessage(null, "m-offline", "cmd_back_msg", "{}"));
        assertEquals("m-offline", received.get().getGuid());
    }

    @Test
    public void aVoiceRoomsChatMessageShowsNoBanner() throws Exception {
        im.loggedIn("13800000095", "ann");
        // A voice room's IM group has no notice setting (only the social groups' are loaded).
        MessageInfo message = new MessageInfo(100123L);
        message.setAppUid("100124");
        assertFalse(new ConversationViewModel(message).shouldNotify());
    }

    @Test
    public void aNewMessageShowsTheInAppBanner() throws Exception {
        String[] bob = im.user("13800000094", "bob banner");
        long ann = im.loggedIn("13800000093", "ann");
        // Ann has chatted with Bob before: the banner is for a conversation she has.
        MessageInfo earlier = new MessageInfo(1, bob[0]);
        earlier.setMessageId("m-earlier");
        earlier.setAppUid(bob[0]);
        earlier.setDataType("text");
        earlier.setData("{\"content\":\"hello\"}");
        earlier.setState(2);
        earlier.setSendTime(System.currentTimeMillis());
        MessageCenter.getInstance().getChatApi().insertMessages(Collections.singletonList(earlier));
        // The floating windows go over the page in front of this test's app.
        ReflectionHelpers.setStaticField(FloatingManager.class, "instance", null);
        FloatingManager.getInstance();
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            // Bob's client sends Ann a message through the IM broker.
            JSONObject ticket = new JSONObject();
            String token = im.post("cs/app/token.create", bob[1], ticket).getString("token");
            MqttClient client = new MqttClient("tcp://127.0.0.1:" + im.mqtt, "device@" + bob[0], null);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(bob[0]);
            options.setPassword(token.toCharArray());
            client.connect(options);
            JSONObject content = new JSONObject();
            content.put("chatType", 1);
            content.put("toAppUid", String.valueOf(ann));
            content.put("dataType", "text");
            content.put("data", "{\"content\":\"see the banner\"}");
            JSONObject payload = new JSONObject();
            payload.put("type", "CHAT");
            payload.put("content", content.toJSONString());
            payload.put("reqId", "banner-1");
            client.publish("IM", new MqttMessage(payload.toJSONString().getBytes(StandardCharsets.UTF_8)));
            client.disconnect();
            client.close();

            ChatScreensTest.awaitTexts(page.get().getWindow().getDecorView(), "bob banner", "see the banner");
        } finally {
            page.pause().stop().destroy();
            ReflectionHelpers.setStaticField(FloatingManager.class, "instance", null);
        }
    }
}
