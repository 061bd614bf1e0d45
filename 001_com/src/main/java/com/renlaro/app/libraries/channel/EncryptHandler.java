/*
 * Encrypts an outgoing packet body in place with the given ChannelCodec. It records the codec's
 * type in the packet priority, which DecryptHandler later reads to choose the decode type.
 */
package com.renlaro.app.libraries.channel;

public class EncryptHandler extends AbstractHandler<ChannelPacket, ChannelPacket> {
    private ChannelCodec encoder;

    public EncryptHandler(ChannelCodec encoder) {
        this.encoder = encoder;
    }

    @Override
    public ChannelPacket handle(ChannelChain chain, ChannelPacket packet) {
        // A missing codec, or a codec whose type equals RESULT_OK (0), leaves the packet
        // untouched.
        if (encoder != null && encoder.getType() != PacketCipher.RESULT_OK) {
            try {
                byte[] ciphertext = encoder.encode(encoder.getType(), packet.getBody());
                if (ciphertext != null && ciphertext.length > 0) {
                    packet.setPriority(encoder.getType());
                    packet.setBody(ciphertext);
                } else {
                    ImLog.warn("Pipeline >> encryption", "Output of encryptCoder is empty.");
                }
            } catch (Exception e) {
                // The body is set only after a successful encode, so here it is still plain;
                // resetting priority to 0 makes the receiver skip decryption.
                packet.setPriority(PacketCipher.RESULT_OK);
                ImLog.warn("Pipeline >> encryption", "Exception on encryptCoder.");
                ImLog.warn("Pipeline >> encryption", e);
            }
        }
        return packet;
    }
}
