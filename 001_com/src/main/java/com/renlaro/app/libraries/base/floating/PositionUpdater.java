package com.renlaro.app.libraries.base.floating;

/**
 * Moves the window that holds a floating view to a new screen position.
 */
public interface PositionUpdater {
    void updatePosition(int x, int y);
}
