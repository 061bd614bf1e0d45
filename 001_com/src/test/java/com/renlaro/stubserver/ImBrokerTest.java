package com.renlaro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The IM server's part on the MQTT broker, with the served paho client sending what
 * MqttPublishEncoder/ChatMessageMarshaller write, and the IM host's HTTP calls as the request
 * code sends them (POST {"id", "client", "data"}, the IM host's "/mock" path).
 */
public class ImBrokerTest {

    private int http;
    private int mqtt;

    @Before
    public void setUp() throws Exception {
        http = StubServer.start(0);
        mqtt = ImBroker.start(0);
    }

    @After
    public void tearDown() {
        ImBroker.stop();
        StubServer.stop();
    }

    private JSONObject post(String api, JSONObject data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + http + "/mock/" + api
            + "?df=adat&cver=1.0.3.9&os=android&appId=1&ver=1.0&df=ra").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        JSONObject body = new JSONObject();
        body.put("id", 1);
        body.put("client", "{}");
        body.put("data", data);
        c.getOutputStream().write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            byte[] bytes = new byte[1 << 16];
            int n = 0;
            for (int r; (r = in.read(bytes, n, bytes.length - n)) > 0; ) {
                n += r;
            }
            return JSON.parseObject(new String(bytes, 0, n, StandardCharsets.UTF_8));
        }
    }

    private String[] user(String mobile) throws Exception {
        JSONObject d = new JSONObject();
        d.put("loginName", mobile);
        post("client/1/account.sendSmsCode", d);
        d.put("smsCode", StubServer.STATE.smsCode(mobile));
        JSONObject login = post("client/1/account.loginWithSmsCode", d).getJSONObject("data");
        JSONObject t = new JSONObject();
        t.put("cgTicket", login.getString("cgTicket"));
        String token = post("cs/app/token.create", t).getJSONObject("data").getString("token");
        return new String[]{login.getString("userId"), token};
    }

    private MqttClient connect(String[] user, BlockingQueue<JSONObject> inbox) throws MqttException {
        MqttClient client = new MqttClient("tcp://127.0.0.1:" + mqtt, "device@" + user[0], null);
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                assertEquals("IM", topic);
                inbox.add(JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8)));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(false);
        options.setUserName(user[0]);
        options.setPassword(user[1].toCharArray());
        client.connect(options);
        return client;
    }

    private static MqttMessage chat(String toAppUid, String text) {
        JSONObject content = new JSONObject();
        content.put("chatType", 1);
        content.put("toAppUid", toAppUid);
        content.put("dataType", "text");
        content.put("data", text);
        JSONObject payload = new JSONObject();
        payload.put("type", "CHAT");
        payload.put("content", content.toJSONString());
        payload.put("reqId", "trace-" + text);
        return new MqttMessage(payload.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void sentMessageIsAnsweredPushedAndKeptForOfflineAndHistory() throws Exception {
        String[] ann = user("13800000001");
        String[] bob = user("13800000002");
        assertEquals("tcp://127.0.0.1:" + mqtt, JSON.parseObject(post("cs/app/config.list", new JSONObject())
            .getJSONObject("data").getString("host")).getJSONArray("imServerList").getString(0));
        BlockingQueue<JSONObject> annInbox = new LinkedBlockingQueue<>();
        MqttClient annClient = connect(ann, annInbox);

        annClient.publish("IM", chat(bob[0], "while-away"));
        JSONObject resp = annInbox.poll(5, TimeUnit.SECONDS);
        assertNotNull(resp);
        assertEquals("RESP", resp.getString("type"));
        assertEquals(200, JSON.parseObject(resp.getString("content")).getJSONObject("status").getIntValue("code"));

        JSONObject q = new JSONObject();
        q.put("token", bob[1]);
        JSONObject offline = post("cs/app/imMsg.listOfflineMsg", q).getJSONObject("data");
        assertEquals(resp.getString("guid"), offline.getJSONArray("list").getJSONObject(0).getString("msgId"));
        assertTrue(post("cs/app/imMsg.listOfflineMsg", q).getJSONObject("data").getJSONArray("list").isEmpty());

        BlockingQueue<JSONObject> bobInbox = new LinkedBlockingQueue<>();
        MqttClient bobClient = connect(bob, bobInbox);
        // the broker takes a link (onConnect) only after its CONNACK, and hands its notices on in
        // order: the answer to Bob's own publish shows his link is taken and a push can reach him
        bobClient.publish("IM", new MqttMessage("{\"type\":\"PING\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("RESP", bobInbox.poll(5, TimeUnit.SECONDS).getString("type"));
        annClient.publish("IM", chat(bob[0], "live"));
        JSONObject push = bobInbox.poll(5, TimeUnit.SECONDS);
        assertNotNull(push);
        assertEquals("CHAT", push.getString("type"));
        assertEquals("live", JSON.parseObject(push.getString("content")).getString("data"));

        q.put("chatType", 1);
        q.put("targetId", ann[0]);
        assertEquals(2, post("cs/app/imMsg.listHistory", q).getJSONObject("data").getJSONArray("list").size());
        annClient.disconnect();
        bobClient.disconnect();
    }

    @Test
    public void recallReachesAnOfflineReceiverAsCommand() throws Exception {
        String[] ann = user("13800000001");
        String[] bob = user("13800000002");
        BlockingQueue<JSONObject> annInbox = new LinkedBlockingQueue<>();
        MqttClient annClient = connect(ann, annInbox);
        annClient.publish("IM", chat(bob[0], "oops"));
        String msgId = annInbox.poll(5, TimeUnit.SECONDS).getString("guid");

        JSONObject cancel = new JSONObject();
        cancel.put("token", bob[1]);
        cancel.put("msgIds", java.util.Collections.singletonList(msgId));
        assertEquals(4030001, post("cs/app/imMsg.cancelMsg", cancel).getJSONObject("state").getIntValue("code"));
        cancel.put("token", ann[1]);
        assertEquals(2000000, post("cs/app/imMsg.cancelMsg", cancel).getJSONObject("state").getIntValue("code"));

        JSONObject q = new JSONObject();
        q.put("token", bob[1]);
        JSONObject command = post("cs/app/imMsg.listOfflineCmd", q).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("cmd_back_msg", command.getString("dataType"));
        assertEquals(msgId, JSON.parseObject(command.getString("data")).getString("msgId"));
        annClient.disconnect();
    }

    @Test
    public void aBlockedUsersTextIsRefusedAndNotDelivered() throws Exception {
        String[] ann = user("13800000001");
        String[] bob = user("13800000002");
        JSONObject block = new JSONObject();
        block.put("token", bob[1]);
        block.put("blackUserId", ann[0]);
        assertEquals(2000000, post("client/1/relation.sumbitBlacklist", block).getJSONObject("state").getIntValue("code"));
        BlockingQueue<JSONObject> annInbox = new LinkedBlockingQueue<>();
        MqttClient annClient = connect(ann, annInbox);
        annClient.publish("IM", chat(bob[0], "blocked"));
        assertEquals(403, JSON.parseObject(annInbox.poll(5, TimeUnit.SECONDS).getString("content")).getJSONObject("status").getIntValue("code"));
        JSONObject q = new JSONObject();
        q.put("token", bob[1]);
        assertTrue(post("cs/app/imMsg.listOfflineMsg", q).getJSONObject("data").getJSONArray("list").isEmpty());
        annClient.disconnect();
    }

    @Test
    public void linkLoginNeedsTheUsersImToken() throws Exception {
        String[] ann = user("13800000001");
        String[] bob = user("13800000002");
        try {
            connect(new String[]{ann[0], bob[1]}, new LinkedBlockingQueue<>());
            fail("connected with another user's token");
        } catch (MqttException e) {
            assertEquals(MqttException.REASON_CODE_FAILED_AUTHENTICATION, e.getReasonCode());
        }
    }
}
