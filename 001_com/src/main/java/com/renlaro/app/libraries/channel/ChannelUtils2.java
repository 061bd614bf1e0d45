/*
 * Has only a private constructor, so no outside code can instantiate it.
 */
package com.renlaro.app.libraries.channel;

public final class ChannelUtils2 {

    private ChannelUtils2() {}
}
