// Stand-in for the IM's modified MQTT client message (obfuscated name "p"), which is not served:
// the served client (Paho 1.2.5) is the stock one. The modified message carried IM header fields
// next to the MQTT payload: the trace id (k, set with a(String) on publish), the server's message
// id (h, the "guid", a number), the sequence number (i) and the send time (j). Stock MQTT has no
// place for them, so this stand-in carries them in the JSON payload, as the stand-in IM broker
// (com.renlaro.stubserver.ImBroker) does: "reqId", "guid", "seqNo" and "sendTime" next to the
// payload's own keys.
package org.eclipse.paho.client.mqttv3;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class p extends MqttMessage {

    private String traceId;

    private long guid;

    private long seqNo;

    private long sendTime;

    public p(byte[] payload) {
        super(payload);
    }

    /** Wraps a message received through the stock client, reading the IM fields of its payload. */
    public p(MqttMessage message) {
        super(message.getPayload());
        setId(message.getId());
        setQos(message.getQos());
        setRetained(message.isRetained());
        JSONObject json = parse(message.getPayload());
        if (json != null) {
            traceId = json.getString("reqId");
            String id = json.getString("guid");
            guid = id != null && id.matches("\\d{1,18}") ? Long.parseLong(id) : 0;
            seqNo = json.getLongValue("seqNo");
            sendTime = json.getLongValue("sendTime");
        }
    }

    /** Sets the trace id sent with the message (as "reqId" in a JSON payload). */
    public void a(String traceId) {
        this.traceId = traceId;
        JSONObject json = parse(getPayload());
        if (json != null) {
            json.put("reqId", traceId);
            setPayload(json.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The trace id. */
    public String k() {
        return traceId;
    }

    /** The server's message id; 0 when the message has none. */
    public long h() {
        return guid;
    }

    /** The sequence number. */
    public long i() {
        return seqNo;
    }

    /** The send time. */
    public long j() {
        return sendTime;
    }

    private static JSONObject parse(byte[] payload) {
        try {
            return JSON.parseObject(new String(payload, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
