/*
 * Chooses an encoder by the request's format mode from a lazily created singleton. Modes with no
 * registered encoder fall back to a default encoder.
 */
package com.renlaro.app.libraries.channel;

import android.util.SparseArray;

import cn.gardero.netadapter.protocal.post.PostBody;

import com.alibaba.fastjson.JSONObject;

public class RequestEncoderRouter implements RequestEncoder {

    public static RequestEncoderRouter getInstance() {
        // The holder class is loaded on the first call, so the instance is created once and
        // lazily.
        return Holder.INSTANCE;
    }

    private static class Holder {

        private static final RequestEncoderRouter INSTANCE = new RequestEncoderRouter();
    }

    private RequestEncoder defaultEncoder = new DefaultRequestEncoder();

    private SparseArray<RequestEncoder> encoders = new SparseArray<>();

    private RequestEncoderRouter() {

    }

    /**
     * A null encoder is ignored, and the current default is kept.
     */
    public void setDefaultEncoder(RequestEncoder encoder) {
        if (encoder != null) {
            this.defaultEncoder = encoder;
        }
    }

    public void registerEncoder(int mode, RequestEncoder encoder) {
        encoders.put(mode, encoder);
    }

    @Override
    public JSONObject encode(HttpClient context, PostBody body) {
        RequestEncoder encoder = encoders.get(context.getFormatMode());
        // The fallback is stored under the mode, so a later setDefaultEncoder does not affect
        // modes already seen; registering null for a mode falls back again on next use.
        if (encoder == null) {
            encoder = defaultEncoder;
            encoders.put(context.getFormatMode(), encoder);
        }
        return encoder.encode(context, body);
    }
}
