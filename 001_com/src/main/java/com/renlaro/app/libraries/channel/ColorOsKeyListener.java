package com.renlaro.app.libraries.channel;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Forwards keys that reach the ColorToastLayout wrapper to the wrapped view.
 */
final class ColorOsKeyListener implements View.OnKeyListener {

    final ColorOsWindowManagerProxy owner;

    ColorOsKeyListener(ColorOsWindowManagerProxy owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View dummyView, int keyCode, KeyEvent keyEvent) {
        // Assumes the wrapper's first child is the view. An empty wrapper throws here.
        return ((ViewGroup) dummyView).getChildAt(0).dispatchKeyEvent(keyEvent);
    }
}
