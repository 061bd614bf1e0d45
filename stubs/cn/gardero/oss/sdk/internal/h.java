package cn.gardero.oss.sdk.internal;

import java.util.concurrent.Future;

/**
 * Stand-in for the OSS SDK's running task (not served): d() waits until it has finished.
 */
public class h<T> {
    private final Future<T> future;

    public h(Future<T> future) {
        this.future = future;
    }

    public void d() {
        try {
            future.get();
        } catch (Exception e) {
            // the callback has already been told
        }
    }
}
