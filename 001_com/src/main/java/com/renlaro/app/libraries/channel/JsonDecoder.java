package com.renlaro.app.libraries.channel;

import java.lang.reflect.ParameterizedType;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;

public abstract class JsonDecoder<T> extends AbstractHandler<Collection<byte[]>, Collection<T>> {
    @SuppressWarnings("unchecked")
    private Class<T> elementType =
            (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    private Charset charset;

    public JsonDecoder() {
        charset = Charset.defaultCharset();
    }

    public JsonDecoder(String charset) {
        try {
            this.charset = Charset.forName(charset);
        } catch (Exception e) {
            this.charset = Charset.defaultCharset();
        }
    }

    public JsonDecoder(Charset charset) {
        this.charset = charset;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Collection<T> handle(ChannelChain chain, Collection<byte[]> frames) {
        Collection<T> decoded = new ArrayList<>(frames.size());
        for (byte[] input : frames) {
            try {
                String json = new String(input, charset);
                Object element = JsonUtils.fromJson(json, elementType);
                if (element != null) {
                    decoded.add((T) element);
                } else {
                    ImLog.warn("Pipeline >> JSON", "json deserialize error, raw: %s", json);
                }
            } catch (Exception e) {
                ImLog.warn("Pipeline >> JSON", "json decode with error");
                ImLog.warn("Pipeline >> JSON", e);
            }
        }
        return decoded;
    }
}
