/*
 * Reads a protobuf-style base-128 varint length: seven bits per byte, least significant group
 * first, with the top bit set on every byte except the last. When the buffer ends mid-varint it
 * rewinds to the mark and returns 0, which Varint32FrameDecoder treats as incomplete and stashes.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;

public class VarintFrameDecoder extends Varint32FrameDecoder {
    @Override
    protected int readLength(ByteBuffer buf) {
        // Protocol Buffer VarInts
        int result;
        // This mark sits at the same position as the caller's, so either reset returns to the
        // start of the prefix.
        buf.mark();
        // get returns a signed byte, so b < 0 means the continuation bit is set; on an empty
        // buffer get throws BufferUnderflowException.
        int b = buf.get();
        if (b >= 0) {
            // A single byte below 0x80 is the whole length, e.g. 0x05 gives 5. A real 0x00 byte
            // returns 0 after consuming a byte, which the caller aborts on.
            result = b;
        } else {
            result = b & 0x7f;
            if (buf.hasRemaining()) {
                b = buf.get();
                if (b >= 0) {
                    // E.g. bytes 0xAC 0x02 give 0x2C | (2 << 7) = 44 + 256 = 300.
                    result |= b << 7;
                } else {
                    result |= (b & 0x7f) << 7;
                    if (buf.hasRemaining()) {
                        b = buf.get();
                        if (b >= 0) {
                            result |= b << 14;
                        } else {
                            result |= (b & 0x7f) << 14;
                            if (buf.hasRemaining()) {
                                b = buf.get();
                                if (b >= 0) {
                                    result |= b << 21;
                                } else {
                                    result |= (b & 0x7f) << 21;
                                    if (buf.hasRemaining()) {
                                        b = buf.get();
                                        // The fifth byte is shifted whole, so a value of 8 or more
                                        // sets bit 31 and makes the result negative, which the
                                        // caller rejects as a wrong length.
                                        result |= b << 28;
                                        if (b < 0) {
                                            // A fifth byte with its top bit set would mean more
                                            // than five bytes, which a 32-bit length never needs.
                                            throw new RuntimeException("malformed varint.");
                                        }
                                    } else {
                                        // wait to read
                                        buf.reset();
                                        return 0;
                                    }
                                }
                            } else {
                                // wait to read
                                buf.reset();
                                return 0;
                            }
                        }
                    } else {
                        // wait to read
                        buf.reset();
                        return 0;
                    }
                }
            } else {
                // wait to read
                buf.reset();
                // E.g. a lone 0x96 with nothing after it rewinds and returns 0, so the whole
                // prefix is read again once more data arrives.
                return 0;
            }
        }
        return result;
    }
}
