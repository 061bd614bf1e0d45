/*
 * Turns a Packable into a newly allocated ByteBuffer sized to hold it, putting any bytes the chain
 * has stashed as payload ahead of it.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;

public class ByteBufferEncoder extends AbstractHandler<Packable, ByteBuffer> {
    @Override
    public ByteBuffer handle(ChannelChain chain, Packable packable) {
        if (chain.hasPayload()) {
            // stashed bytes go first
            byte[] stashed = chain.takePayload();
            // Capacity is stashed length plus packable size, e.g. 3 stashed bytes and a 10-byte
            // packable give 13. The buffer is returned as the writes left it, with no flip.
            ByteBuffer buffer = ByteBuffer.allocate(stashed.length + packable.size());
            buffer.put(stashed);
            packable.writeTo(buffer);
            return buffer;
        } else {
            ByteBuffer buffer = ByteBuffer.allocate(packable.size());
            packable.writeTo(buffer);
            return buffer;
        }
    }
}
