package cn.gardero.accountsdk.library.network.http;

/**
 * Status, message and body of one HttpRequest.
 */
public class HttpResponse {

    private final int code;
    private final String message;
    private final byte[] body;

    public HttpResponse(int code, String message, byte[] body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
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
}
