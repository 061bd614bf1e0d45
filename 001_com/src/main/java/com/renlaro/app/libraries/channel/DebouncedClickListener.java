package com.renlaro.app.libraries.channel;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click arriving within {@link #INTERVAL_MS} of the last one
 * it let through, so a double tap does not share or open twice.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 500;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
