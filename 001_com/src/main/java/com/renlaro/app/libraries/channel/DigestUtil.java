package com.renlaro.app.libraries.channel;

/**
 * Uses one static Digest instance shared by every caller.
 */
public class DigestUtil {
    private static Digest encoder = new Digest();

    public static String digest(String origin) {
        // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return encoder.encode(origin.getBytes());
    }

    public static String digest(byte[] bytes) {
        return encoder.encode(bytes);
    }
}
