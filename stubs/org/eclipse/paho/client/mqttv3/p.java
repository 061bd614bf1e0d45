// Stand-in for the IM's modified MQTT client message (obfuscated name "p"), which is not served:
// the served client (Paho 1.2.5) is the stock one. The modified message carried IM header fields
// next to the MQTT payload: a string id (the trace id on publish, the guid on receive), a request
// id and two times. Stock MQTT has no place for them on the wire, so here they live only in this
// object: a message built from a received stock MqttMessage has them unset (request id 0).
package org.eclipse.paho.client.mqttv3;

public class p extends MqttMessage {

    private String guid;

    private long requestId;

    private long sendTime;

    private long receiveTime;

    public p(byte[] payload) {
        super(payload);
    }

    /** Wraps a message received through the stock client. */
    public p(MqttMessage message) {
        super(message.getPayload());
        setId(message.getId());
        setQos(message.getQos());
        setRetained(message.isRetained());
    }

    /** Sets the string id (trace id) sent with the message. */
    public void a(String guid) {
        this.guid = guid;
    }

    /** The string id (guid) of the message. */
    public String k() {
        return guid;
    }

    /** The request id; 0 when unset. */
    public long h() {
        return requestId;
    }

    /** The send time. */
    public long i() {
        return sendTime;
    }

    /** The receive time. */
    public long j() {
        return receiveTime;
    }
}
