/*
 * Holds a cache mode and a time-to-live as two mutable ints. HttpClient keeps one instance per
 * request and changes it only through the setters.
 */
package com.renlaro.app.libraries.channel;

public class CachePolicy {

    private int mode;
    private int ttl;

    public CachePolicy(int mode) {
        // mode 为 0 时 ttl 为 0，否则为 30
        this(mode, mode == 0 ? 0 : 30);
    }

    public CachePolicy(int mode, int ttl) {
        this.mode = mode;
        this.ttl = ttl;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }
}
