/*
 * Holds an upstream message's type and raw content bytes along with its trace ID. The constructor
 * also stores a short text summary of the content as the base payload through decodePayload.
 */
package com.renlaro.app.libraries.channel;

public final class PublishMessage extends MessageBase {

    private String type;

    private byte[] content;

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public PublishMessage(String traceId, String type, byte[] content) {
        super(traceId);
        this.type = type;
        this.content = content;
        decodePayload(content);
    }

    @Override
    public String toString() {
        // Prints the whole decoded content, not the summary of at most 32 characters.
        return "PublishMessage{" +
                "traceId='" + getTraceId() + '\'' +
                ", type='" + type + '\'' +
                ", content='" + bytesToString(content) + '\'' +
                '}';
    }

}
