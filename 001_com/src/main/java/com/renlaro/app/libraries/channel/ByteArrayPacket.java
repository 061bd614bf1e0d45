/*
 * Wraps a raw byte array as a Packable. writeTo copies the whole array and returns its length,
 * size reports that same length, and release drops the array so both later report 0.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;

public class ByteArrayPacket implements Packable {

    private byte[] bytes;

    ByteArrayPacket(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public int writeTo(ByteBuffer buffer) {
        if (bytes != null) {
            // ByteBuffer.put throws BufferOverflowException when the buffer has fewer than
            // bytes.length bytes remaining.
            buffer.put(bytes);
            return bytes.length;
        }
        return 0;
    }

    @Override
    public int size() {
        return bytes != null ? bytes.length : 0;
    }

    @Override
    public void release() {
        bytes = null;
    }

    @android.support.annotation.NonNull
    @Override
    public String toString() {
        // Decodes with the platform default charset and keeps at most the first 24 characters.
        String text = new String(bytes);
        if (text.length() > 24) {
            text = text.substring(0, 24);
        }
        return "ByteArrayPacket{" + text + "}";
    }

    public static ByteArrayPacket fromBytes(byte[] bytes) {
        return new ByteArrayPacket(bytes);
    }

    public static ByteArrayPacket fromBuffer(ByteBuffer buffer) {
        // Takes only the bytes between the buffer's position and its limit, and moves the position
        // to the limit.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return new ByteArrayPacket(bytes);
    }
}
