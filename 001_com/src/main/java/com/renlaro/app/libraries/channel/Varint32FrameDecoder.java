/*
 * Splits one frame off an inbound byte buffer, using a length prefix read by the subclass's
 * readLength. A complete frame is returned as a single-element collection, and any bytes after it
 * are sent back through the parent as a newly received packet. An incomplete frame, prefix
 * included, is copied out and stored as the chain's payload. A negative length, or a 0 that
 * consumed bytes, aborts the chain.
 */
package com.renlaro.app.libraries.channel;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Collections;

public abstract class Varint32FrameDecoder extends AbstractHandler<ByteBuffer, Collection<byte[]>> {
    @Override
    public Collection<byte[]> handle(ChannelChain chain, ByteBuffer buf) {
        // The mark lets a short frame rewind to the start of the prefix. VarintFrameDecoder marks
        // again at this same position, so reset still lands here.
        buf.mark();
        int start = buf.position();
        int length = readLength(buf);
        // A length of 0 with nothing consumed means the length itself is still incomplete.
        if (length < 0 || (length == 0 && buf.position() != start)) {
            ImLog.warn("Pipeline", "Varint32FrameDecoder >> wrong frame length, abort.");
            chain.abort();
            return null;
        } else if (length == 0 || buf.remaining() < length) {
            ImLog.debug("Pipeline", "Varint32FrameDecoder >> not enough remained bytes, stashed." +
                    "require: %d, remaining: %d", length, buf.remaining());
            buf.reset();
            byte[] stashed = new byte[buf.remaining()];
            buf.get(stashed);
            chain.setPayload(stashed);
            return null;
        }

        byte[] frame = new byte[length];
        buf.get(frame);
        // Extra bytes, e.g. a second frame in the same read, are dispatched again from the current
        // position, so a later run parses them.
        if (buf.hasRemaining()) {
            ImLog.debug("Pipeline", "Varint32FrameDecoder >> remaining: %d Bytes, post received packet.",
                    buf.remaining());
            chain.getParent().dispatchReceived(ByteArrayPacket.fromBuffer(buf));
        }

        return Collections.singleton(frame);
    }

    protected abstract int readLength(ByteBuffer buf);
}
