/*
 * Fakes the broker side of MQTT. For each packet published on topic "IM", buildReply() reads its
 * reqId and returns an ack packet whose body is a two-byte sequence number followed by a JSON
 * success response. toPacket() turns a PushMessage into an "IM" MQTT packet. Both paths share the
 * static sequenceNo counter, and the handler chains are the same as those of MqttDriver.
 */
package com.renlaro.app.libraries.channel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.internal.wire.PubAck;
import org.eclipse.paho.client.mqttv3.p;
import org.json.JSONException;
import org.json.JSONObject;

public class MockMqttDriver extends MockChannelDriver {

    /**
     * Shared by all instances; toPacket() and buildResponsePayload() increment it before use, so
     * the first number handed out is 1.
     */
    private static int sequenceNo = 0;

    @Override
    protected Packable buildReply(Packable info) {
        MqttPacket pair = (MqttPacket) info;
        MqttMessage message = pair.getMqttMessage();

        // Packets on any other topic, and requests whose payload cannot be read as JSON, give
        // null, which deliverPacket() drops.
        if ("IM".equals(pair.getTopic())) {

            byte[] payload;
            try {
                String json = new String(message.getPayload());
                JSONObject obj = new JSONObject(json);
                String reqId = obj.optString("reqId");
                payload = buildResponsePayload(reqId);
            } catch (Exception e) {
                ImLog.warn(LOG_TAG, e);
                return null;
            }
            ByteArrayOutputStream baos = null;
            DataOutputStream out = null;
            try {
                baos = new ByteArrayOutputStream();
                out = new DataOutputStream(baos);
                // buildResponsePayload() has already incremented the counter, so this short equals
                // the JSON seqNo: with the counter at 4 beforehand, both are 5. writeShort keeps
                // only the low 16 bits.
                out.writeShort(sequenceNo);
                out.write(payload);
                byte type = 0;
                PubAck ack = new PubAck(type, baos.toByteArray());
                return new MqttAckPacket(ack);
            } catch (Exception e) {
                // ignore
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected Packable toPacket(PushMessage message) {
        byte[] payload = null;
        try {
            JSONObject body = new JSONObject();
            body.put("type", message.getType());
            // content is optional; when it is null the key is left out of the JSON.
            if (message.getContent() != null) {
                body.put("content", new String(message.getContent()));
            }
            payload = body.toString().getBytes();
        } catch (Exception e) {
            // ignore
        }
        // If building the JSON threw, payload is still null at this point and is passed on as it
        // is.
        p mqttMessage = new p(payload);
        mqttMessage.a(message.getTraceId());
        mqttMessage.setId(++sequenceNo);
        return new MqttPacket("IM", mqttMessage);
    }

    private byte[] buildResponsePayload(String reqId) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("reqId", reqId);
        obj.put("msgId", UUID.randomUUID().toString());
        obj.put("seqNo", ++sequenceNo);
        obj.put("version", 1);
        obj.put("sendTime", reqId);
        JSONObject status = new JSONObject();
        status.put("code", 200);
        status.put("msg", "success");
        obj.put("status", status);
        return obj.toString().getBytes();
    }

    @Override
    public ChannelChain.Builder configureUpstream(ChannelChain.Builder builder) {
        return builder.addHandlerLast("packer", new MqttPublishEncoder()).addHandlerLast("channel-write", new PacketSink(this));
    }

    @Override
    public ChannelChain.Builder configureDownstream(ChannelChain.Builder builder) {
        return builder.addHandlerLast("parser", new MqttInboundParser()).addHandlerLast("single",
            new PacketToCollectionHandler());
    }
}
