/*
 * Binds a fixed position to a click, so one ItemClickListener can serve many views. Each click
 * forwards the stored position together with the clicked view.
 */
package com.renlaro.app.libraries.channel;

import android.view.View;

public final class ItemClickBinder implements View.OnClickListener {

    public interface ItemClickListener {

        void onItemClick(final int position, final View view);

    }

    final ItemClickListener listener;

    final int position;

    /**
     * The position is captured at construction, so a moved item still reports its old index until
     * a new binder is made.
     */
    public ItemClickBinder(final ItemClickListener listener, final int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(position, v);
    }
}
