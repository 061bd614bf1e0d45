/*
 * Pairs an int type with a little-endian ByteBuffer and copies out the buffer's remaining bytes on
 * request.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 底层的数据包
 */
public class Packet {
    private final int type;
    private final ByteBuffer buffer;

    public Packet(int type, ByteBuffer buffer) {
        this.type = type;
        // A newly allocated ByteBuffer is big-endian, so callers must call
        // order(ByteOrder.LITTLE_ENDIAN) on it first.
        if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
        this.buffer = buffer;
    }

    public int getType() {
        return this.type;
    }

    public byte[] getBytes() {
        byte[] ba = buffer.array();
        int offset = buffer.arrayOffset();
        // Copies from position up to limit, shifted by arrayOffset for sliced buffers. For
        // example, position 2 and limit 6 give 4 bytes. The buffer's position is left unchanged,
        // and it needs an accessible backing array.
        return Arrays.copyOfRange(ba, buffer.position() + offset, offset + buffer.limit());
    }
}
