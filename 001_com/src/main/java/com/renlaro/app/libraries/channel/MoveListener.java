/*
 * Reports a move from previous float coordinates to current integer ones, plus gravity.
 */
package com.renlaro.app.libraries.channel;

public interface MoveListener {

  public void onMove(float previousX, float previousY, int currentX, int currentY, int gravity);
}
