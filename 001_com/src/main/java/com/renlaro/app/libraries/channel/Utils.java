/*
 * Class with only a private constructor and no other members.
 */
package com.renlaro.app.libraries.channel;

public final class Utils {
    private Utils() {

    }
}
