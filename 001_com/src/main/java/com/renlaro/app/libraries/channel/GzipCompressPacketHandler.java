/*
 * Gzips a packet body in place and sets the retained flag as the marker that the body is
 * compressed, which GzipBatchDecompressHandler checks on receipt.
 */
package com.renlaro.app.libraries.channel;

import java.io.IOException;

public class GzipCompressPacketHandler extends AbstractHandler<ChannelPacket, ChannelPacket> {

    @Override
    public ChannelPacket handle(ChannelChain chain, ChannelPacket packet) {
        try {
            byte[] compressed = GzipUtils.compress(packet.getBody());
            packet.setRetained(true);
            packet.setBody(compressed);
        } catch (IOException e) {
            // On failure the flag is cleared and the body is left plain, so the receiver will not
            // try to gunzip uncompressed bytes.
            packet.setRetained(false);
            ImLog.warn("Pipeline >> compression", "GZIP CompressType with error");
            ImLog.warn("Pipeline >> compression", e);
        }

        return packet;
    }
}
