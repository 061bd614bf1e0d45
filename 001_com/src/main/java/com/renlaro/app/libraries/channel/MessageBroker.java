/*
 * Base for a message transport. Outgoing MessageInfo objects are encoded by the MessageCodec and
 * handed to the subclass's sendBytes. The subclass reports status as Packets through
 * dispatchPacket and incoming messages through dispatchMessage, and both reach the single
 * BrokerListener. An encode failure never reaches sendBytes; it becomes a type 2 error packet
 * instead.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.im.core.entity.MessageInfo;

/**
 * IM模块消息处理抽象类
 */
public abstract class MessageBroker {

    protected static final String TAG = "ChatModule#MessageModule#MessageBroker";

    protected static final String MODULE_NAME = "chat";

    /**
     * A status record for one traceId; its type decides which of the mutable fields are filled, as
     * the factory methods below show.
     */
    public static class Packet {
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;

        public final String traceId;
        public final int type;

        public int errorCode;
        public String errorMessage;

        public String url;
        public long offset;
        public long length;

        public Packet(String traceId, int type) {
            this.traceId = traceId;
            this.type = type;
        }
    }

    // 发送接收消息的回调接口
    public interface BrokerListener {
        void onPacket(Packet packet);

        void onMessage(MessageInfo msg);
    }

    /**
     * There is one listener only; setListener replaces it, and with no listener, packets are
     * dropped silently.
     */
    private BrokerListener listener;
    private MessageCodec codec;

    public MessageBroker(MessageCodec codec) {
        this.codec = codec;
    }

    // 设置接收发送消息回调的监听器
    public void setListener(BrokerListener listener) {
        this.listener = listener;
    }

    public abstract void onStart();

    /**
     * Final, so start always goes through onStart, the subclass's startup hook.
     */
    public final void start() {
        onStart();
    }

    protected MessageInfo decode(byte[] bytes) throws Exception {
        return codec.decode(bytes);
    }

    protected byte[] encode(MessageInfo data) throws Exception {
        return codec.encode(data);
    }

    // 发送消息入口
    public void sendMessage(MessageInfo mi) {
        byte[] bytes = null;
        String desc = "";
        try {
            bytes = encode(mi);
        } catch (Exception e) {
            ImLog.warn(TAG, "Error on marshall message, object: %s", mi);
            ImLog.warn(TAG, e);

            desc = String.format("Error on marshall message, object: %s", mi);
        }
        // bytes stays null when encode threw or returned null. In both cases a type 2 packet with
        // CODE_5 goes to the listener, and desc is empty if no exception occurred.
        if (bytes != null) {
            sendBytes(mi.getTraceId(), bytes);
        } else {
            dispatchPacket(createTypeTwoPacket(mi.getTraceId(), ImErrorCode.CODE_5, desc));
        }
    }

    public abstract void sendBytes(String traceId, byte[] bytes);

    // 将数据包分发给监听器
    public final void dispatchPacket(Packet packet) {
        if (listener != null) {
            listener.onPacket(packet);
        }
    }

    // 供子类调用 调用接收消息的方法
    protected final void dispatchMessage(MessageInfo msg) {
        if (listener != null) {
            listener.onMessage(msg);

        } else {
            // With no listener the message is dropped but recorded in a tech stat event under the
            // chat module name.
            BizLogBuilder.forTech("message_broker_listener_null_exception")
                .put("module", MODULE_NAME)
                .put("k1", msg + "")
                .commit();
        }
    }

    /*
     * type(1):  url=string, offset=long, length=long
     * type(2):  code=int, msg=string
     * type(3):  无附加字段
     */
    public Packet createTypeOnePacket(String traceId, String url, long offset, long length) {
        Packet packet = new Packet(traceId, Packet.TYPE_1);
        packet.url = url;
        packet.offset = offset;
        packet.length = length;
        return packet;
    }

    /**
     * For example, an encode failure yields type 2 with errorCode 5 and errorMessage set to the
     * formatted text.
     */
    public Packet createTypeTwoPacket(String traceId, int code, String msg) {
        Packet packet = new Packet(traceId, Packet.TYPE_2);
        packet.errorCode = code;
        packet.errorMessage = msg;
        return packet;
    }

    public Packet createTypeThreePacket(String traceId) {
        return new Packet(traceId, Packet.TYPE_3);
    }
}
