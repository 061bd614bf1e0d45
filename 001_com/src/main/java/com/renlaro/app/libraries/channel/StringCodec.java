package com.renlaro.app.libraries.channel;

/**
 * The codec of the app's hidden strings. No codec ships with this build: nothing is encoded or
 * decoded, both calls give null, so a round trip never gives its input back.
 */
public class StringCodec {

    public static String encode(String plain) {
        return null;
    }

    public static String decode(String encoded) {
        return null;
    }
}
