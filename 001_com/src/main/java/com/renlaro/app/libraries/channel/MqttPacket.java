package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;

public class MqttPacket implements Packable {

    public static final String CHANNEL_PREFIX = "IM";

    private String topic;
    /**
     * Paho message type as it stands; the accessor letters g, d, f, c and a are used below without
     * naming them.
     */
    private org.eclipse.paho.client.mqttv3.p mqttMessage;

    public MqttPacket(String topic, org.eclipse.paho.client.mqttv3.p message) {
        this.topic = topic;
        this.mqttMessage = message;
    }

    @Override
    public int writeTo(ByteBuffer buffer) {
        if (mqttMessage == null) {
            return 0;
        }
        // The return value is bytes written from the starting position, so it must match size():
        // 10 header bytes plus the payload.
        int offset = buffer.position();

        // 4 bytes (int)
        buffer.putInt(mqttMessage.g());

        // 4 bytes (int)
        buffer.putInt(mqttMessage.d());

        // 1 byte (bool)
        buffer.put(mqttMessage.f() ? (byte) 1 : (byte) 0);

        // 1 byte (bool)
        buffer.put(mqttMessage.c() ? (byte) 1 : (byte) 0);

        byte[] payload = mqttMessage.a();
        if (payload != null && payload.length > 0) {
            buffer.put(payload);
        }

        return buffer.position() - offset;
    }

    @Override
    public int size() {
        // 4 + 4 + 1 + 1 header bytes. For example, a 20-byte payload gives 30.
        int totalBytes = 10;
        // Unlike writeTo, this does not check for a released message and throws after release().
        byte[] payload = mqttMessage.a();
        if (payload != null) {
            totalBytes += payload.length;
        }
        return totalBytes;
    }

    @Override
    public void release() {
        this.mqttMessage = null;
    }

    public org.eclipse.paho.client.mqttv3.p getMqttMessage() {
        return mqttMessage;
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public String toString() {
        return "MqttPacket{" +
                "topic='" + topic + '\'' +
                ", mqttId=" + (mqttMessage != null ? mqttMessage.g() + "" : "--") +
                ", payload=" + payloadString() +
                '}';
    }

    private String payloadString() {
        String payload = null;
        if (mqttMessage != null) {
            byte[] payloadBytes = mqttMessage.a();
            if (payloadBytes != null && payloadBytes.length > 0) {
                payload = new String(payloadBytes);
            }
        }
        return payload;
    }
}
