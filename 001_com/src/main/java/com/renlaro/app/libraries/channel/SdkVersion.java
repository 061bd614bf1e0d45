/*
 * Two fixed version strings plus a mutable, shared static int counter.
 */
package com.renlaro.app.libraries.channel;

public class SdkVersion {

    public static final String protocolVersion = "1.0.0";

    public static final String versionName = "2.1.0";

    public static int counter = 0;
}
