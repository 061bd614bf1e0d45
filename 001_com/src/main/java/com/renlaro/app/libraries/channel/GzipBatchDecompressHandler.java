package com.renlaro.app.libraries.channel;

import java.io.IOException;
import java.util.Collection;

public class GzipBatchDecompressHandler extends AbstractHandler<Collection<Packet2>, Collection<Packet2>> {
    @Override
    public Collection<Packet2> handle(ChannelChain chain, Collection<Packet2> packets) {
        for (Packet2 packet : packets) {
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
