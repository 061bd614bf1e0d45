// Stand-in for the IM's modified MQTT client publish ack, which is not served: in the modified
// client the PUBACK carried the server's ack (trace id, guid, status code, sequence number, send
// time and content). The stock client (Paho 1.2.5) reads plain MqttPubAck packets and never builds
// this class, and a standard PUBACK has no room for those fields: so the stand-in reads the ack from
// the broker's response to the publish ("RESP", carrying the publish's "reqId", the "guid",
// "sendTime" and "seqNo"; see org.eclipse.paho.client.mqttv3.p), with code 200: the broker got it.
package org.eclipse.paho.client.mqttv3.internal.wire;

import com.alibaba.fastjson.JSON;

import org.eclipse.paho.client.mqttv3.p;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PubAck extends MqttPubAck {

    private String pubTraceId;

    private String ackContent;

    private long guid;

    private int statusCode;

    private long seqNo;

    private long sendTime;

    public PubAck(byte info, byte[] data) throws IOException {
        super(info, data);
    }

    private PubAck(p response) {
        super(response.getId());
        pubTraceId = response.k();
        guid = response.h();
        statusCode = 200;
        seqNo = response.i();
        sendTime = response.j();
    }

    /** The ack of the publish that a received message answers; null when it answers none. */
    public static PubAck of(p message) {
        try {
            String type = JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8)).getString("type");
            return "RESP".equals(type) && message.k() != null ? new PubAck(message) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getPubTraceId() {
        return pubTraceId;
    }

    public String getAckContent() {
        return ackContent;
    }

    public long getGuid() {
        return guid;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public long getSendTime() {
        return sendTime;
    }
}
