/*
 * Class with only a private constructor and no other members, so it can't be instantiated from
 * outside.
 */
package com.renlaro.app.libraries.channel;

public final class Utils2 {

    private Utils2() {

    }
}
