/*
 * Writes frame lengths as protobuf-style varints, seven bits per byte with the continuation bit on
 * all but the last, and reports the matching prefix size of 1 to 5 bytes.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;

public class VarintFrameEncoder extends Varint32FrameEncoder {
    @Override
    protected void writeLength(ByteBuffer buffer, int length) {
        // protobuf varint encoding
        while ((length & ~0x7F) != 0) {
            // E.g. 300 writes 0xAC then 0x02. The unsigned shift lets a negative length end after
            // five bytes rather than loop forever.
            buffer.put((byte) ((length & 0x7F) | 0x80));
            length >>>= 7;
        }
        buffer.put((byte) length);
    }

    /**
     * Each test checks whether any bit at or above 7, 14, 21 or 28 is set; e.g. 127 needs 1 byte,
     * 300 needs 2 and a negative length needs 5.
     */
    @Override
    protected int lengthPrefixSize(int length) {
        // protobuf varint encoding
        if ((length & (0xffffffff << 7)) == 0)
            return 1;
        if ((length & (0xffffffff << 14)) == 0)
            return 2;
        if ((length & (0xffffffff << 21)) == 0)
            return 3;
        if ((length & (0xffffffff << 28)) == 0)
            return 4;
        return 5;
    }
}
