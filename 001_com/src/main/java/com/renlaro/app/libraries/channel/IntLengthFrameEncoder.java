/*
 * Writes each frame length as a fixed 4-byte int, so the prefix size is 4 for any length, matching
 * what IntLengthFrameDecoder reads.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;

public class IntLengthFrameEncoder extends Varint32FrameEncoder {
    @Override
    protected void writeLength(ByteBuffer buffer, int length) {
        buffer.putInt(length);
    }

    @Override
    protected int lengthPrefixSize(int length) {
        return 4;
    }
}
