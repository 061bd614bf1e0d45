package com.renlaro.app.libraries.channel;

/**
 * Resolves the app's hidden strings. No codec ships with this build, so no string can be
 * resolved: every call throws, and callers take their failure path.
 */
public class StringResolver {

    public static String decode(String encoded) {
        throw new IllegalStateException("no string codec in this build");
    }
}
