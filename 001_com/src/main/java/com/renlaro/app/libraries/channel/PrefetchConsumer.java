/*
 * Turns each outcome of one request into a PrefetchCallback.onResult call. A result comes with a
 * null error, a failure comes with a null result and the throwable, and a cancellation comes with
 * both null.
 */
package com.renlaro.app.libraries.channel;

import com.taobao.phenix.common.d;

public class PrefetchConsumer extends BaseConsumer<ImageResult, com.taobao.phenix.request.b> {

    private final PrefetchCallback callback;

    public PrefetchConsumer(com.taobao.phenix.request.b request, PrefetchCallback callback) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onNewResult(ImageResult result, boolean isComplete) {
        callback.onResult(getContext(), result, null);
    }

    @Override
    protected void onFailure(Throwable throwable) {
        if (d.b(3) && throwable != null) {
            throwable.printStackTrace();
        }
        d.e("PrefetchConsumer", getContext(), "received failure=%s", throwable);
        callback.onResult(getContext(), null, throwable);
    }

    @Override
    protected void onCancellation() {
        callback.onResult(getContext(), null, null);
    }
}
