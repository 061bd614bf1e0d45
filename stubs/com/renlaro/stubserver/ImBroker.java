package com.renlaro.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The IM server's part of the stand-in servers (see {@link StubServer}), on a served MQTT broker
 * (moquette). The link's login is the MQTT CONNECT: user name = user id, password = an IM token
 * from cs/app/token.create. Every payload is JSON on topic "IM" (MqttPublishEncoder /
 * MqttInboundParser): {"type", "content"}. A "CHAT" publish (content as ChatMessageMarshaller
 * writes it) is stored, answered to the sender with a "RESP" ({"status": {"code"}}) and pushed on
 * "IM" to each receiver's connected client, or queued for cs/app/imMsg.listOfflineMsg; a text to a
 * user who blocked the sender (relation.sumbitBlacklist) is refused (403) and not delivered. The push
 * and response also carry the server's "guid", "reqId", "sendTime" and "seqNo" in the JSON, since
 * a plain MQTT message has no fields for them.
 */
public final class ImBroker {

    /** Port for tries (the start launcher starts it here). */
    public static final int DEFAULT_PORT = 18830;

    static final String TOPIC = "IM";

    private static ImBroker instance;

    private final StubState state;
    private final Map<String, Set<String>> clients = new HashMap<>();
    private Server server;

    private ImBroker(StubState state) {
        this.state = state;
    }

    /**
     * Starts the broker on 127.0.0.1 (0 picks a free port) and returns the bound port, which
     * cs/app/config.list then hands to the app as its IM server.
     */
    public static synchronized int start(int port) throws IOException {
        if (instance == null) {
            ImBroker broker = new ImBroker(StubServer.STATE);
            StubServer.STATE.brokerPort = broker.startServer(port);
            StubServer.STATE.pusher = broker::pushToUser;
            instance = broker;
        }
        return StubServer.STATE.brokerPort;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stopServer();
            StubServer.STATE.brokerPort = 0;
            StubServer.STATE.pusher = null;
            instance = null;
        }
    }

    private int startServer(int port) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("netty.epoll", "false");
        p.setProperty("immediate_buffer_flush", "true");
        Server s = new Server();
        s.startServer(new MemoryConfig(p), Collections.singletonList(new Handler()), null,
            (clientId, username, password) -> username != null && password != null
                && username.equals(String.valueOf(state.imTokenUser(new String(password, StandardCharsets.UTF_8)))),
            null);
        server = s;
        // the broker records its bound port when the bind completes, which may come just after start
        for (int i = 0; i < 100 && boundPort(s) <= 0; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return boundPort(s);
    }

    /** The port as far as the bind has recorded it; the bind thread may be writing it just now. */
    private static int boundPort(Server s) {
        try {
            return s.getPort();
        } catch (java.util.ConcurrentModificationException e) {
            return 0;
        }
    }

    private synchronized Set<String> clientsOf(String appUid) {
        Set<String> set = clients.get(appUid);
        return set == null ? Collections.<String>emptySet() : new LinkedHashSet<>(set);
    }

    private final class Handler extends AbstractInterceptHandler {

        @Override
        public String getID() {
            return "stub-im-server";
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            System.err.println("[stub-server] broker session loop: " + error);
        }

        @Override
        public void onConnect(InterceptConnectMessage msg) {
            synchronized (ImBroker.this) {
                Set<String> set = clients.get(msg.getUsername());
                if (set == null) {
                    set = new LinkedHashSet<>();
                    clients.put(msg.getUsername(), set);
                }
                set.add(msg.getClientID());
            }
            System.out.println("[stub-server] IM link of user " + msg.getUsername() + " connected (" + msg.getClientID() + ")");
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage msg) {
            dropClient(msg.getUsername(), msg.getClientID());
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage msg) {
            dropClient(msg.getUsername(), msg.getClientID());
        }

        @Override
        public void onPublish(InterceptPublishMessage msg) {
            String text;
            try {
                text = msg.getPayload().toString(StandardCharsets.UTF_8);
            } finally {
                msg.getPayload().release();
            }
            if (TOPIC.equals(msg.getTopicName())) {
                receive(msg.getUsername(), msg.getClientID(), text);
            }
        }
    }

    private synchronized void dropClient(String appUid, String clientId) {
        Set<String> set = clients.get(appUid);
        if (set != null) {
            set.remove(clientId);
        }
    }

    /** One publish from a client: a chat message is stored, answered and pushed on. */
    void receive(String sender, String clientId, String text) {
        JSONObject in;
        try {
            in = JSON.parseObject(text);
        } catch (RuntimeException e) {
            return;
        }
        String reqId = in.getString("reqId") != null ? in.getString("reqId") : in.getString("traceId");
        if (!"CHAT".equals(in.getString("type"))) {
            respond(clientId, reqId, null, 400, "unsupported type: " + in.getString("type"));
            return;
        }
        JSONObject content;
        try {
            content = JSON.parseObject(in.getString("content"));
        } catch (RuntimeException e) {
            content = null;
        }
        if (content == null || content.getString("dataType") == null) {
            respond(clientId, reqId, null, 400, "bad chat content");
            return;
        }
        int chatType = content.getIntValue("chatType");
        if (chatType == 2) {
            JSONObject group = state.groups.get(content.getLongValue("groupId"));
            if (group == null || !state.members(content.getLongValue("groupId")).containsKey(sender)) {
                respond(clientId, reqId, null, 403, "not a member of the group");
                return;
            }
        } else if (state.user(parseId(content.getString("toAppUid"))) == null) {
            respond(clientId, reqId, null, 404, "no such receiver");
            return;
        } else if (state.blacklist(parseId(content.getString("toAppUid"))).contains(parseId(sender))) {
            respond(clientId, reqId, null, 403, "blocked by the receiver");
            return;
        }
        JSONObject message = new JSONObject();
        // a number: the IM client reads the server's message id ("guid") as one
        message.put("msgId", String.valueOf(state.newId()));
        message.put("reqId", reqId);
        message.put("chatType", chatType);
        message.put("appUid", sender);
        if (chatType == 2) {
            message.put("groupId", content.getLongValue("groupId"));
            message.put("targetId", content.getString("groupId"));
        } else {
            message.put("toAppUid", content.getString("toAppUid"));
        }
        message.put("dataType", content.getString("dataType"));
        message.put("data", content.getString("data"));
        message.put("sendTime", System.currentTimeMillis());
        message.put("seqNo", state.newSeq());
        message.put("cancel", 0);
        state.addMessage(message);
        for (String receiver : state.receivers(message)) {
            if (!pushToUser(receiver, chatPayload(message))) {
                state.queueOffline(receiver, message);
            }
        }
        // answered once kept: the sender's app may list the offline messages right after its RESP
        respond(clientId, reqId, message, 200, "ok");
    }

    /** Sends a payload to each connected client of a user; false when none is connected. */
    boolean pushToUser(String appUid, JSONObject payload) {
        Set<String> targets = clientsOf(appUid);
        for (String c : targets) {
            send(c, payload);
        }
        return !targets.isEmpty();
    }

    private static long parseId(String id) {
        return id != null && id.matches("\\d+") ? Long.parseLong(id) : -1;
    }

    private void respond(String clientId, String reqId, JSONObject message, int code, String msg) {
        JSONObject status = new JSONObject();
        status.put("code", code);
        status.put("msg", msg);
        JSONObject content = new JSONObject();
        content.put("status", status);
        JSONObject out = new JSONObject();
        out.put("type", "RESP");
        out.put("content", content.toJSONString());
        out.put("reqId", reqId);
        // a refused publish has no message; its response still needs an id to be read
        out.put("guid", message != null ? message.getString("msgId") : String.valueOf(state.newId()));
        if (message != null) {
            out.put("sendTime", message.getLongValue("sendTime"));
            out.put("seqNo", message.getLongValue("seqNo"));
        }
        send(clientId, out);
    }

    private static JSONObject chatPayload(JSONObject message) {
        JSONObject content = new JSONObject();
        content.put("chatType", message.getIntValue("chatType"));
        content.put("appUid", message.getString("appUid"));
        content.put("toAppUid", message.getString("toAppUid"));
        content.put("groupId", message.get("groupId"));
        content.put("dataType", message.getString("dataType"));
        content.put("data", message.getString("data"));
        content.put("reqId", message.getString("reqId"));
        JSONObject out = new JSONObject();
        out.put("type", "CHAT");
        out.put("content", content.toJSONString());
        out.put("guid", message.getString("msgId"));
        out.put("reqId", message.getString("reqId"));
        out.put("sendTime", message.getLongValue("sendTime"));
        out.put("seqNo", message.getLongValue("seqNo"));
        return out;
    }

    /**
     * Publishes on topic "IM" to one client's session. The broker routes only by subscription, and
     * the app's client subscribes to nothing, so the session is reached through the broker's own
     * session registry, on the session's event loop as the broker itself does.
     */
    private void send(final String clientId, JSONObject payload) {
        final byte[] bytes = payload.toJSONString().getBytes(StandardCharsets.UTF_8);
        try {
            final Object sessions = field(server, "sessions");
            Object postOffice = field(server, "dispatcher");
            final Method retrieve = sessions.getClass().getDeclaredMethod("retrieve", String.class);
            retrieve.setAccessible(true);
            Method route = postOffice.getClass().getMethod("routeCommand", String.class, String.class, Callable.class);
            route.setAccessible(true);
            route.invoke(postOffice, clientId, "stub-im-push", (Callable<String>) () -> {
                Object session = retrieve.invoke(sessions, clientId);
                if (session != null) {
                    Method publish = session.getClass().getMethod("sendNotRetainedPublishOnSessionAtQos",
                        Topic.class, MqttQoS.class, io.netty.buffer.ByteBuf.class);
                    publish.setAccessible(true);
                    publish.invoke(session, new Topic(TOPIC), MqttQoS.AT_LEAST_ONCE, Unpooled.wrappedBuffer(bytes));
                }
                return clientId;
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("broker session registry not reachable", e);
        }
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
