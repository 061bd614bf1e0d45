package com.renlaro.app.libraries.channel;

import java.io.IOException;

public class GzipCompressHandler extends AbstractHandler<byte[], byte[]> {
    @Override
    public byte[] handle(ChannelChain chain, byte[] raw) {
        try {
            return GzipUtils.compress(raw);
        } catch (IOException e) {
            Log2.warn("Pipeline >> compression", "GZIP CompressType with error");
            Log2.warn("Pipeline >> compression", e);
            return raw;
        }
    }
}
