/*
 * Final outgoing handler that passes data to the ChannelDriver. A Packable goes as it is, a byte
 * array is wrapped by ByteArrayPacket.fromBytes, and any other type is dropped without notice; it
 * always returns null.
 */
package com.renlaro.app.libraries.channel;

public class PacketSink extends AbstractHandler {
    private ChannelDriver sender;

    public PacketSink(ChannelDriver sender) {
        this.sender = sender;
    }

    @Override
    public Object handle(ChannelChain chain, Object raw) {
        Packable packet = null;
        if (raw instanceof Packable) {
            packet = (Packable) raw;
        } else if (raw instanceof byte[]) {
            packet = ByteArrayPacket.fromBytes((byte[]) raw);
        }
        if (packet != null) {
            sender.onReceive(packet);
        }
        return null;
    }
}
