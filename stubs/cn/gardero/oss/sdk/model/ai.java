package cn.gardero.oss.sdk.model;

/**
 * Stand-in for the OSS SDK's put-object result (not served): the server's reply body.
 */
public class ai {
    private final String serverCallbackReturnBody;

    public ai(String serverCallbackReturnBody) {
        this.serverCallbackReturnBody = serverCallbackReturnBody;
    }

    public String b() {
        return serverCallbackReturnBody;
    }
}
