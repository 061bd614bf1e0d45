package com.renlaro.app.libraries.base.floating;

/**
 * A floating view that can tuck itself against the screen edge and come back.
 */
public interface FloatBehavior {
    void hideToEdge();

    void restoreFromEdge();
}
