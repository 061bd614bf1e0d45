/*
 * Wraps an outgoing packet in a lazy Packable that writes a length prefix and then the packet
 * body; the subclass chooses the prefix format through writeLength and lengthPrefixSize. size
 * reports prefix plus body, so a caller such as ByteBufferEncoder can allocate the exact buffer
 * before writeTo runs.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;

public abstract class Varint32FrameEncoder extends AbstractHandler<ChannelPacket, Packable> {
    @Override
    public Packable handle(ChannelChain chain, final ChannelPacket packet) {
        return new Packable() {
            @Override
            public int writeTo(ByteBuffer buffer) {
                // The body is read when writeTo or size is called, not when handle runs, so
                // changing the packet's body afterwards changes what is written.
                byte[] payload = packet.getBody();
                int length = payload.length;
                int requiredBytes = length + lengthPrefixSize(length);
                // A short buffer is only logged; the puts below then throw
                // BufferOverflowException.
                if (buffer.remaining() < requiredBytes) {
                    ImLog.debug("Pipeline", "Varint32FrameEncoder >> not enough remained bytes," +
                            " require: %d, remaining: %d", requiredBytes, buffer.remaining());
                }
                writeLength(buffer, length);
                buffer.put(payload);
                // Returns the buffer's limit, e.g. 13 for a freshly allocated 13-byte buffer,
                // whatever was written.
                return buffer.limit();
            }

            @Override
            public int size() {
                int length = packet.getBody().length;
                return length + lengthPrefixSize(length);
            }

            @Override
            public void release() {

            }
        };
    }

    protected abstract void writeLength(ByteBuffer buffer, int payloadLength);

    protected abstract int lengthPrefixSize(int payloadLength);
}
