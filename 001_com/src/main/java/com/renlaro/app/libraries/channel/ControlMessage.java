/*
 * Describes a control message by an integer type and a session ID. It uses the no-argument
 * MessageBase constructor, so its trace ID stays null until setTraceId is called.
 */
package com.renlaro.app.libraries.channel;

public class ControlMessage extends MessageBase {

    private int type;

    private String sessionId;

    public ControlMessage(int type, String sessionId) {
        this.type = type;
        this.sessionId = sessionId;
    }

    public int getType() {
        return type;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "ControlMessage{" +
                "type=" + type +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
