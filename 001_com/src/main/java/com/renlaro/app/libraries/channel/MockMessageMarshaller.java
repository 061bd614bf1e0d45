/*
 * Encodes and decodes MessageInfo with MessageSerializer, rebuilding objects through
 * MessageInfo.CREATOR; neither method adds handling of its own.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageInfo;

/**
 * Mock marshaller.
 */
public class MockMessageMarshaller implements MessageCodec {

    @Override
    public MessageInfo decode(byte[] stream) {
        return MessageSerializer.unmarshal(stream, MessageInfo.CREATOR);
    }

    @Override
    public byte[] encode(MessageInfo message) {
        return MessageSerializer.marshal(message);
    }
}
