/*
 * Class that cannot be instantiated, with no members but its private constructor.
 */
package com.renlaro.app.libraries.channel;

public final class ChannelUtils3 {

    private ChannelUtils3() {
    }
}
