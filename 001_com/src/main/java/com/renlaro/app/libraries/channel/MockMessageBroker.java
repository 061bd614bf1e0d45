/*
 * Answers each send locally with a randomly chosen success or failure packet, dispatched before
 * sendBytes returns; nothing goes over a channel, and onStart subscribes to nothing.
 */
package com.renlaro.app.libraries.channel;

import java.util.Random;

/**
 * Mock broker that answers each send with a random result.
 */
public class MockMessageBroker extends MessageBroker {

    private static final String logTag = "ChatModule#MessageModule#MessageBroker";

    public MockMessageBroker() {
        super(new MockMessageMarshaller());
    }

    @Override
    public void sendBytes(final String traceId, byte[] bytes) {
        ImLog.debug(logTag, "sendMessageData (mock) callback, traceId: %s", traceId);
        //随机分发一个响应数据
        PacketV2 packet;
        // A new Random on each call; success and failure come up with roughly even odds.
        boolean result = new Random().nextBoolean();
        if (result) {
            // Success carries a null guid and zeros for send time and sequence; failure uses code
            // 0.
            packet = createTypeOnePacket(traceId, null, 0, 0);
        } else {
            packet = createTypeTwoPacket(traceId, 0, "random error");
        }
        dispatchPacket(packet);
    }

    @Override
    public void onStart() {
    }
}
