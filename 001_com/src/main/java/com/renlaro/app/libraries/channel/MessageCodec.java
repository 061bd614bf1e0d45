/*
 * Converts MessageInfo to bytes and back, and both directions may throw.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageInfo;

public interface MessageCodec {
    MessageInfo decode(byte[] bytes) throws Exception;

    byte[] encode(MessageInfo mi) throws Exception;
}
