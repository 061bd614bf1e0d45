// Stand-in for the IM's modified MQTT client publish ack, which is not served: in the modified
// client the PUBACK carried the server's ack (trace id, guid, status code, sequence number, send
// time and content). The stock client (Paho 1.2.5) reads plain MqttPubAck packets and never builds
// this class, so no ack reaches the IM through a standard broker.
package org.eclipse.paho.client.mqttv3.internal.wire;

import java.io.IOException;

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
