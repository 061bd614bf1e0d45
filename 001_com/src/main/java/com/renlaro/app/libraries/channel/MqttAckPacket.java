/*
 * Wraps a PubAck from the Paho MQTT client as a Packable that adds no bytes. writeTo and size both
 * report 0, so the packet carries the ack object rather than data, and release drops the ack.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.wire.PubAck;

/**
 * Mqtt Ack for publish message
 */
public class MqttAckPacket implements Packable {

    private PubAck mqttAck;

    public MqttAckPacket(PubAck mqttAck) {
        this.mqttAck = mqttAck;
    }

    public PubAck getMqttAck() {
        return mqttAck;
    }

    @Override
    public int writeTo(ByteBuffer buffer) {
        // not write anything to buffer
        return 0;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public void release() {
        this.mqttAck = null;
    }

    @Override
    public String toString() {
        // Shows "--" for the message ID once the ack has been released.
        return "MqttAckPacket{" +
                "mqttMsgId=" + (mqttAck != null ? mqttAck.getMessageId() + "" : "--") +
                ", payload=" + payloadString() +
                '}';
    }

    /**
     * Returns null when the ack has been released, when getPayload throws MqttException, or when
     * the payload is empty. Otherwise it decodes the payload with the platform default charset.
     */
    private String payloadString() {
        String payload = null;
        if (mqttAck != null) {
            byte[] payloadBytes = null;
            try {
                payloadBytes = mqttAck.getPayload();
            } catch (MqttException ignored) {

            }

            if (payloadBytes != null && payloadBytes.length > 0) {
                payload = new String(payloadBytes);
            }
        }
        return payload;
    }
}
