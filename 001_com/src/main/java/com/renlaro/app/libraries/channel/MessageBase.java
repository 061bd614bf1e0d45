/*
 * Base for channel messages. It keeps a trace ID and a short text summary of the payload, which
 * subclasses fill by passing raw bytes to decodePayload, where bytesToString and summarize work
 * together.
 */
package com.renlaro.app.libraries.channel;

public abstract class MessageBase {

    private static final int MAX_SUMMARY_LENGTH = 32;

    private String traceId;

    private String payload;

    public MessageBase() {
    }

    public MessageBase(String traceId) {
        this.traceId = traceId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getPayload() {
        return payload;
    }

    protected void decodePayload(byte[] bytes) {
        payload = summarize(bytesToString(bytes));
    }

    /**
     * Returns "[NULL]" for null input and "[EMPTY]" for empty input. Otherwise, if the text holds
     * "data":, the summary starts 8 characters after that key and keeps up to 32 characters. If
     * the key is missing or nothing follows it, the summary is the first 32 characters.
     */
    @android.support.annotation.NonNull
    public static String summarize(String payload) {
        String summary;
        if (payload == null) {
            summary = "[NULL]";
        } else if (payload.isEmpty()) {
            summary = "[EMPTY]";
        } else {
            int start = payload.indexOf("\"data\":");
            // The key is 7 characters long, so adding 8 also skips one following character.
            // Example: in {"data":"hello"} the key starts at 1, start becomes 9 at the h, and the
            // summary is hello"}.
            if (start >= 0 && (start += 8) < payload.length()) {
                int length = Math.min(MAX_SUMMARY_LENGTH, payload.length() - start);
                summary = payload.substring(start, start + length);
            } else if (payload.length() > MAX_SUMMARY_LENGTH) {
                summary = payload.substring(0, MAX_SUMMARY_LENGTH);
            } else {
                summary = payload;
            }
        }

        return summary;
    }

    /**
     * Returns null for null input and decodes with the platform default charset. Any exception
     * raised while decoding becomes the "[DECODE_ERROR]" marker.
     */
    public static String bytesToString(byte[] bytes) {
        String content;
        if (bytes == null) {
            content = null;
        } else {
            try {
                content = new String(bytes);
            } catch (Exception e) {
                content = "[DECODE_ERROR]";
            }
        }
        return content;
    }

}
