/*
 * Gzips a raw byte array. If compression throws, the input bytes are returned as they are, so the
 * next handler cannot tell from the output whether compression happened.
 */
package com.renlaro.app.libraries.channel;

import java.io.IOException;

public class GzipCompressHandler extends AbstractHandler<byte[], byte[]> {
    @Override
    public byte[] handle(ChannelChain chain, byte[] raw) {
        try {
            return GzipUtils.compress(raw);
        } catch (IOException e) {
            ImLog.warn("Pipeline >> compression", "GZIP CompressType with error");
            ImLog.warn("Pipeline >> compression", e);
            return raw;
        }
    }
}
