/*
 * Forwards a view click to a callback together with the fixed position given at construction, so
 * one callback can serve many indexed items.
 */
package com.renlaro.app.libraries.channel;

import android.view.View;

/**
 * desc: 通用带index点击事件监听
 */
public final class IndexedClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; every click reports this same index.
     */
    final int               position;
    final OnItemClickCallback listener;

    public IndexedClickListener(OnItemClickCallback listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(position, v);
    }

    public interface OnItemClickCallback {

        void onItemClick(int position, View view);
    }
}
