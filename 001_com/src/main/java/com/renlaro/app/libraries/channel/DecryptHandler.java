package com.renlaro.app.libraries.channel;

import java.util.Collection;

public class DecryptHandler extends AbstractHandler<Collection<Packet2>, Collection<Packet2>> {
    private ChannelCodec decoder;

    public DecryptHandler(ChannelCodec decoder) {
        this.decoder = decoder;
    }

    @Override
    public Collection<Packet2> handle(ChannelChain chain, Collection<Packet2> packets) {
        if (decoder == null) {
            return packets;
        }
        for (Packet2 packet : packets) {
            if (packet.getPriority() > 0) {
                try {
                    byte[] output = decoder.decode(packet.getPriority(), packet.getBody());
                    if (output != null && output.length > 0) {
                        packet.setBody(output);
                    } else {
                        ImLog.warn("Pipeline >> decryption", "Output of encryptCoder is empty.");
                    }
                } catch (Exception e) {
                    ImLog.warn("Pipeline >> decryption", "Exception on encryptCoder.");
                    ImLog.warn("Pipeline >> decryption", e);
                }
            }
        }
        return packets;
    }
}
