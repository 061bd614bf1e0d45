/*
 * Declares an empty public class with no fields or methods.
 */
package com.renlaro.app.libraries.channel;

public class ChannelMarker {
}
