package cn.gardero.oss.sdk;

/**
 * Stand-in for the OSS SDK's client settings (not served): timeouts are used, retries and threads
 * kept.
 */
public class a {
    int connectTimeout = 15000;
    int socketTimeout = 15000;
    int maxRetries = 2;
    int maxConcurrentRequests = 2;

    public void c(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void b(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void a(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void d(int maxConcurrentRequests) {
        this.maxConcurrentRequests = maxConcurrentRequests;
    }
}
