/*
 * Holds the response to an upstream request: the trace ID, a guid, a status code and a status
 * message, all filled through setters after construction.
 */
package com.renlaro.app.libraries.channel;

public final class ResponseMessage extends MessageBase {

    /**
     * statusCode starts at the int default of 0, not at RESPONSE_UNSET, and keeps that value until
     * setStatusCode is called.
     */
    public static final int RESPONSE_UNSET = -1;

    public static final int RESPONSE_SUCCESS = 200;

    private String guid;

    private int statusCode;

    private String statusMessage;

    public ResponseMessage(String traceId) {
        super(traceId);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        // Leaves out the base payload summary.
        return "ResponseMessage{" +
                "traceId='" + getTraceId() + '\'' +
                ", guid='" + guid + '\'' +
                ", statusCode=" + statusCode +
                ", statusMessage='" + statusMessage + '\'' +
                '}';
    }

}
