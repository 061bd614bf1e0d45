/*
 * Declares an empty final class whose private constructor blocks instantiation.
 */
package com.renlaro.app.libraries.channel;

public final class AfuHelper {

    private AfuHelper() {
    }
}
