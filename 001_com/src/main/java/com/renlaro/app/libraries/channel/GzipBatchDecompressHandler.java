/*
 * Gunzips, in place, the body of every packet in a received batch whose retained flag is set,
 * which is the flag GzipCompressPacketHandler sets after compressing.
 */
package com.renlaro.app.libraries.channel;

import java.io.IOException;
import java.util.Collection;

public class GzipBatchDecompressHandler extends AbstractHandler<Collection<ChannelPacket>, Collection<ChannelPacket>> {
    @Override
    public Collection<ChannelPacket> handle(ChannelChain chain, Collection<ChannelPacket> packets) {
        for (ChannelPacket packet : packets) {
            // Packets without the flag pass unchanged. On an IOException the body stays compressed
            // and only a warning is logged, so the batch size never changes.
            if (packet.isRetained()) {
                try {
                    byte[] raw = GzipUtils.decompressToBytes(packet.getBody());
                    packet.setBody(raw);
                } catch (IOException e) {
                    ImLog.warn("Pipeline >> compression", "GZIP Uncompress with error");
                    ImLog.warn("Pipeline >> compression", e);
                }
            }
        }
        return packets;
    }
}
