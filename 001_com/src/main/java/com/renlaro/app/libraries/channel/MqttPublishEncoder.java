/*
 * Turns an outgoing ChannelPacket whose attachment is a PublishMessage into an MqttPacket. The
 * message type and content go into a small JSON object, and its bytes become the payload of the
 * paho message object. The packet's trace id is also given to that object, and it is wrapped in an
 * MqttPacket named "IM".
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

import org.eclipse.paho.client.mqttv3.p;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttPublishEncoder extends AbstractHandler<ChannelPacket, MqttPacket> {

    @Override
    public MqttPacket handle(ChannelChain chain, ChannelPacket packet) throws ChannelException {
        // A null attachment also fails this check, so any packet without a PublishMessage ends in
        // ChannelException 317 rather than a ClassCastException.
        if (!(packet.getAttachment() instanceof PublishMessage)) {
            throw new ChannelException(317,
                "Marshalled data inside the sending packet should be a PublishMessage object.");
        }
        PublishMessage message = (PublishMessage) packet.getAttachment();
        return buildMqttPacket(packet.getTraceId(), message);
    }

    private MqttPacket buildMqttPacket(String traceId, PublishMessage message)
        throws ChannelException {
        byte[] payload;
        try {
            JSONObject json = new JSONObject();
            json.put("type", message.getType());
            // The content bytes and the JSON text both use the platform default charset, because
            // neither new String nor getBytes is given one.
            json.put("content", new String(message.getContent()));

            payload = json.toString().getBytes();
        } catch (JSONException e) {
            // JSON errors map to code 313, the same code JsonEncoder uses. Any other failure, such
            // as null content making new String throw, maps to 312.
            throw new ChannelException(313, "Error on generate JSON payload for MQTT packet: " + message, e);
        } catch (Exception e) {
            throw new ChannelException(312, "Error on generate MQTT packet for message: " + message, e);
        }
        p mqttMessage = new p(payload);
        mqttMessage.a(traceId);
        return new MqttPacket("IM", mqttMessage);
    }
}
