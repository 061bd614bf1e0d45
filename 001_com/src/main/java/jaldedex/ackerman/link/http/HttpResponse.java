/*
 * Holds the outcome of one request attempt: either an HTTP status, message and body, or a failure
 * built from an error code with its cause and an empty body. Success means a status of exactly
 * 200.
 */
package jaldedex.ackerman.link.http;

public class HttpResponse {
    private static final int HTTP_OK = 200;
    private final int code;
    private final String message;
    private final Throwable error;
    private byte[] body;
    private long costMillis;
    //请求id
    private String requestId;

    /**
     * Used for replies that arrived; error stays null even for non-200 codes.
     */
    HttpResponse(int code, String message, byte[] body) {
        this.body = body;
        this.code = code;
        this.message = message;
        this.error = null;
    }

    /**
     * Failure responses carry an empty body rather than null.
     */
    HttpResponse(int code, String message, Throwable t) {
        this.code = code;
        this.message = message;
        this.body = new byte[0];
        this.error = t;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean isSuccess() {
        return HTTP_OK == code;
    }

    /**
     * Code and message are copied from the given Error, so callers tell failures apart by getCode.
     */
    public static HttpResponse failure(jaldedex.ackerman.link.exception.Error e, Throwable t) {
        return new HttpResponse(e.code(), e.msg(), t);
    }

    public Throwable getError() {
        return error;
    }

    public void setCostMillis(long costMillis) {
        this.costMillis = costMillis;
    }

    public long getCostMillis() {
        return costMillis;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
