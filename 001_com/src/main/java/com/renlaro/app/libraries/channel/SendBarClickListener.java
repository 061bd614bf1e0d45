package com.renlaro.app.libraries.channel;

import android.view.View;

/**
 * A binding's click listener: hands each click to the binding with the id of the view's handler.
 */
public final class SendBarClickListener implements View.OnClickListener {

    public interface Listener {
        void onClick(int sourceId, View callbackArg0);
    }

    private final Listener listener;
    private final int sourceId;

    public SendBarClickListener(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg0) {
        listener.onClick(sourceId, callbackArg0);
    }
}
