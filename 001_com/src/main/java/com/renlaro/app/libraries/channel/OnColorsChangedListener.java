/*
 * Callback receiving a new start and end color pair and whether to animate the change.
 */
package com.renlaro.app.libraries.channel;

public interface OnColorsChangedListener {
  void onColorsChanged(@android.support.annotation.ColorInt int startColor, @android.support.annotation.ColorInt int endColor, boolean animate);
}
