package com.renlaro.app.libraries.channel;

/**
 * Receives a new start and end color pair, either animated or not.
 */
public interface OnColorsChangedListener {
  void onColorsChanged(@android.support.annotation.k int startColor, @android.support.annotation.k int endColor, boolean animate);
}
