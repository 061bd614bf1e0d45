package com.renlaro.app.libraries.channel;

public class EncryptHandler extends AbstractHandler<Packet2, Packet2> {
    private ChannelCodec encoder;

    public EncryptHandler(ChannelCodec encoder) {
        this.encoder = encoder;
    }

    @Override
    public Packet2 handle(ChannelChain chain, Packet2 packet) {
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
                packet.setPriority(PacketCipher.RESULT_OK);
                ImLog.warn("Pipeline >> encryption", "Exception on encryptCoder.");
                ImLog.warn("Pipeline >> encryption", e);
            }
        }
        return packet;
    }
}
