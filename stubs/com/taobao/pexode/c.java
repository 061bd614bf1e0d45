package com.taobao.pexode;

/**
 * Stand-in for the image decoder registry (not served): the platform decoder does the decoding,
 * so registered pools, decoders and contexts are only accepted.
 */
public final class c {
    private c() {
    }

    public static void a(Object poolDecoderOrContext) {
    }
}
