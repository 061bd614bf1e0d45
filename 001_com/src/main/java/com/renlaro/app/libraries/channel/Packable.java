/*
 * Lets a packet write its bytes to a buffer, predict that count and drop its data.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;

public interface Packable {

    int writeTo(ByteBuffer buffer);

    int size();

    void release();
}
