/*
 * Reads the frame length as a 4-byte int in the buffer's byte order, for the framing logic in
 * Varint32FrameDecoder.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;

public class IntLengthFrameDecoder extends Varint32FrameDecoder {
    @Override
    protected int readLength(ByteBuffer buf) {
        return buf.getInt();
    }
}
