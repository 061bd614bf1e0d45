package cn.gardero.oss.sdk.model;

/**
 * Stand-in for the OSS SDK's resumable upload result (not served): the server's reply body.
 */
public class al {
    private final String serverCallbackReturnBody;

    public al(String serverCallbackReturnBody) {
        this.serverCallbackReturnBody = serverCallbackReturnBody;
    }

    public String e() {
        return serverCallbackReturnBody;
    }
}
