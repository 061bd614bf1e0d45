/*
 * Non-instantiable holder for static helpers; the private constructor blocks instances.
 */
package com.renlaro.app.libraries.channel;

public final class HelperUtils {

    private HelperUtils() {
    }

}
