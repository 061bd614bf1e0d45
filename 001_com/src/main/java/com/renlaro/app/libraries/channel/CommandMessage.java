package com.renlaro.app.libraries.channel;

/**
 * A command pushed on the long link ("CMD" type) or fetched offline: its data type names the
 * command and data is its JSON body. A listener that handles a command may consume it so that it
 * is not notified further.
 */
public class CommandMessage {

    private final String traceId;

    private final String guid;

    private final String dataType;

    private final String data;

    private boolean ack;

    private boolean consumed;

    public CommandMessage(String traceId, String guid, String dataType, String data) {
        this.traceId = traceId;
        this.guid = guid;
        this.dataType = dataType;
        this.data = data;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getGuid() {
        return guid;
    }

    public String getDataType() {
        return dataType;
    }

    public String getData() {
        return data;
    }

    /** Whether the command came with a delivery ack. */
    public boolean isAck() {
        return ack;
    }

    public void consume() {
        this.consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    @Override
    public String toString() {
        return "CommandMessage{traceId='" + traceId + "', guid='" + guid + "', dataType='" + dataType
            + "', consumed=" + consumed + '}';
    }
}
