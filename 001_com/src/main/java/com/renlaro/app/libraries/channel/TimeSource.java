/*
 * Supplies a current time value as a long through a single method.
 */
package com.renlaro.app.libraries.channel;

public interface TimeSource {
    long getTime();
}
