package com.renlaro.app.libraries.channel;

/**
 * MD5 of a text or of bytes, as lower-case hex.
 */
public class DigestUtil {

    public static String digest(String origin) {
        // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return digest(origin.getBytes());
    }

    public static String digest(byte[] bytes) {
        return FileDigestUtils.toHex(FileDigestUtils.md5(bytes), "");
    }
}
