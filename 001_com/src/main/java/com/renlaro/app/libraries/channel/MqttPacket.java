/*
 * Wraps a topic and a p object named mqttMessage as a Packable. writeTo writes a 10-byte header
 * (id, QoS, retained flag, duplicate flag) followed by the payload bytes. The topic is kept for
 * reading and for toString but is never written. size predicts that same byte count, and after
 * release writeTo writes nothing.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;

import org.eclipse.paho.client.mqttv3.p;

public class MqttPacket implements Packable {

    public static final String CHANNEL_PREFIX = "IM";

    private String topic;
    private p mqttMessage;

    public MqttPacket(String topic, p message) {
        this.topic = topic;
        this.mqttMessage = message;
    }

    @Override
    public int writeTo(ByteBuffer buffer) {
        if (mqttMessage == null) {
            return 0;
        }
        // The count is measured from the starting position, so a buffer that already holds data
        // still gets the right result. Example: a 5-byte payload gives 4 + 4 + 1 + 1 + 5 = 15.
        int offset = buffer.position();

        // 4 bytes (int)
        buffer.putInt(mqttMessage.getId());

        // 4 bytes (int)
        buffer.putInt(mqttMessage.getQos());

        // 1 byte (bool)
        buffer.put(mqttMessage.isRetained() ? (byte) 1 : (byte) 0);

        // 1 byte (bool)
        buffer.put(mqttMessage.isDuplicate() ? (byte) 1 : (byte) 0);

        byte[] payload = mqttMessage.getPayload();
        // A null or empty payload adds nothing, leaving only the 10-byte header.
        if (payload != null && payload.length > 0) {
            buffer.put(payload);
        }

        return buffer.position() - offset;
    }

    @Override
    public int size() {
        // The 10 header bytes are 4 + 4 + 1 + 1, matching writeTo. This method reads mqttMessage
        // directly, so it has to be called before release.
        int totalBytes = 10;
        byte[] payload = mqttMessage.getPayload();
        if (payload != null) {
            totalBytes += payload.length;
        }
        return totalBytes;
    }

    @Override
    public void release() {
        this.mqttMessage = null;
    }

    public p getMqttMessage() {
        return mqttMessage;
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public String toString() {
        return "MqttPacket{" +
                "topic='" + topic + '\'' +
                ", mqttId=" + (mqttMessage != null ? mqttMessage.getId() + "" : "--") +
                ", payload=" + payloadString() +
                '}';
    }

    /**
     * Returns null once the packet is released or when the payload is null or empty. Otherwise it
     * decodes the payload with the platform default charset.
     */
    private String payloadString() {
        String payload = null;
        if (mqttMessage != null) {
            byte[] payloadBytes = mqttMessage.getPayload();
            if (payloadBytes != null && payloadBytes.length > 0) {
                payload = new String(payloadBytes);
            }
        }
        return payload;
    }
}
