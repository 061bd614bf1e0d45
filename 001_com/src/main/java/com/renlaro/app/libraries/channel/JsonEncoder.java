/*
 * Serializes any object to JSON through JsonUtils and returns the text's bytes in the chosen
 * charset.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

import java.nio.charset.Charset;

public class JsonEncoder<T> extends AbstractHandler<T, byte[]> {
    private Charset charset;

    public JsonEncoder() {
        charset = Charset.defaultCharset();
    }

    /**
     * As in JsonDecoder, a bad charset name falls back to the platform default.
     */
    public JsonEncoder(String charset) {
        try {
            this.charset = Charset.forName(charset);
        } catch (Exception e) {
            this.charset = Charset.defaultCharset();
        }
    }

    public JsonEncoder(Charset charset) {
        this.charset = charset;
    }

    @Override
    public byte[] handle(ChannelChain chain, T raw) throws ChannelException {
        try {
            String json = JsonUtils.toJson(raw);
            return json.getBytes(charset);
        } catch (Exception e) {
            // Unlike the decoders, this handler does not swallow a failure: it is rethrown as
            // ChannelException code 313, so the caller of handle sees it.
            ImLog.warn("Pipeline >> JSONEncoder", "Error on encode JSON");
            ImLog.warn("Pipeline >> JSONEncoder", e);
            throw new ChannelException(313, e);
        }
    }
}
