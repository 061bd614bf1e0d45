/*
 * Final class whose only member is a private constructor, so it cannot be instantiated.
 */
package com.renlaro.app.libraries.channel;

public final class VideoPlayerUtils {
    private VideoPlayerUtils() {}
}
