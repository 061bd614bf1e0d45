package cn.gardero.oss.sdk.common.utils;

/**
 * Stand-in for the OSS SDK's clock (not served): the device time in milliseconds.
 */
public final class c {
    private c() {
    }

    public static long a() {
        return System.currentTimeMillis();
    }
}
