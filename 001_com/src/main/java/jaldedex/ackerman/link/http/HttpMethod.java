package jaldedex.ackerman.link.http;

/**
 * HTTP request methods; method() gives the name sent on the request line.
 */
public enum HttpMethod {
    GET("GET"),
    POST("POST");

    private final String method;

    HttpMethod(String method) {
        this.method = method;
    }

    public String method() {
        return method;
    }
}
