/*
 * Decrypts, in place, each packet of a received batch with the given ChannelCodec, using the
 * packet's priority as the decode type. It then returns the same collection.
 */
package com.renlaro.app.libraries.channel;

import java.util.Collection;

public class DecryptHandler extends AbstractHandler<Collection<ChannelPacket>, Collection<ChannelPacket>> {
    private ChannelCodec decoder;

    public DecryptHandler(ChannelCodec decoder) {
        this.decoder = decoder;
    }

    @Override
    public Collection<ChannelPacket> handle(ChannelChain chain, Collection<ChannelPacket> packets) {
        // With no codec the batch passes through unchanged.
        if (decoder == null) {
            return packets;
        }
        for (ChannelPacket packet : packets) {
            // Priority 0 is what EncryptHandler leaves on packets it did not encrypt, so those are
            // skipped; any positive value is passed to decode.
            if (packet.getPriority() > 0) {
                try {
                    byte[] output = decoder.decode(packet.getPriority(), packet.getBody());
                    // A null or empty result, or an exception, leaves the body as it was and only
                    // logs a warning, so a packet is never dropped from the batch.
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
