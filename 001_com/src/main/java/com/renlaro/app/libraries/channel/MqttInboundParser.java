/*
 * Turns inbound MQTT packets into channel packets. A message on topic "IM" is parsed as JSON and
 * becomes either a response (type "RESP") or a push message, and an MqttAckPacket becomes an ack
 * packet carrying the PubAck's fields. Other topics are rejected with 319 and other packable types
 * with 313. Payloads that are not valid JSON give 313, and other parse failures give 312.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

import org.eclipse.paho.client.mqttv3.internal.wire.PubAck;
import org.eclipse.paho.client.mqttv3.p;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttInboundParser extends AbstractHandler<Packable, ChannelPacket> {

    @Override
    public ChannelPacket handle(ChannelChain chain, Packable packable) throws ChannelException {
        if (packable instanceof MqttPacket) {
            MqttPacket mPacket = (MqttPacket) packable;
            String topic = mPacket.getTopic();

            if (!"IM".equals(topic)) {
                throw new ChannelException(319, "input mqtt topic cannot be handle: " + topic);
            }

            return parseMessage(mPacket.getMqttMessage());
        } else if (packable instanceof MqttAckPacket) {
            PubAck ack = ((MqttAckPacket) packable).getMqttAck();
            return buildAckPacket(ack);
        } else {
            // Any other Packable type is rejected with code 313.
            throw new ChannelException(313, "input packable object cannot be handle: "
                + packable.getClass().getName());
        }
    }

    private ChannelPacket parseMessage(p message) throws ChannelException {
        String jsonString = null;
        try {
            jsonString = new String(message.getPayload());
            JSONObject json = new JSONObject(jsonString);
            String type = json.getString("type");
            // content is null when the key is absent, so a push without content carries a null
            // payload.
            String content = json.has("content") ? json.optString("content") : null;
            String guid = message.k();
            // A value from h() that is zero or negative is rejected. The ChannelException thrown
            // here is caught by the generic handler below and rethrown with code 312.
            if (message.h() <= 0) {
                throw new ChannelException(313, "Field 'guid' should not be null or empty! type: " + type);
            }
            String reqId = String.valueOf(message.h());

            ChannelPacket packet;
            // The third constructor argument is 10 for responses, 5 for pushes and 4 for acks.
            if ("RESP".equals(type)) {
                packet = new ChannelPacket(guid, 1, 10);
                // For a response, content holds the response JSON; for example,
                // {"status":{"code":200,"msg":"success"}} gives status code 200 and message
                // "success".
                packet.setAttachment(buildResponse(guid, reqId, content));
            } else {
                packet = new ChannelPacket(guid, 1, 5);
                byte[] payload = content == null ? null : content.getBytes();
                PushMessage pushMessage = new PushMessage(guid, reqId, message.i(), message.j(), type, payload);
                packet.setAttachment(pushMessage);
            }
            return packet;
        } catch (JSONException e) {
            throw new ChannelException(313, "error on parse mqtt payload into JSON: " + jsonString, e);
        } catch (Exception e) {
            throw new ChannelException(312, "error on parse mqtt payload", e);
        }
    }

    private ResponseMessage buildResponse(String guid, String reqId, String json) throws JSONException {
        JSONObject statusJson;
        try {
            JSONObject responseJson = new JSONObject(json);
            statusJson = responseJson.getJSONObject("status");
            ResponseMessage response = new ResponseMessage(guid);
            int code = statusJson.getInt("code");
            String msg = statusJson.optString("msg");
            response.setStatusCode(code);
            response.setStatusMessage(msg);
            // The response's guid is replaced by reqId, while the enclosing packet keeps the
            // message guid.
            response.setGuid(reqId);
            return response;
        } catch (JSONException e) {
            throw e;
        }
    }

    private ChannelPacket buildAckPacket(PubAck ack) throws ChannelException {
        try {
            // The packet id is the ack's pub trace id. Any failure while reading the ack is
            // reported with code 312.
            ChannelPacket packet = new ChannelPacket(ack.getPubTraceId(), 1, 4);
            AckMessage ackMessage = new AckMessage(ack.getAckContent());
            ackMessage.setPubTraceId(ack.getPubTraceId());
            ackMessage.setGuid(String.valueOf(ack.getGuid()));
            ackMessage.setStatusCode(ack.getStatusCode());
            ackMessage.setSeqNo(ack.getSeqNo());
            ackMessage.setSendTime(ack.getSendTime());
            packet.setAttachment(ackMessage);
            return packet;
        } catch (Exception e) {
            throw new ChannelException(312, "error on parse mqtt ack", e);
        }
    }
}
