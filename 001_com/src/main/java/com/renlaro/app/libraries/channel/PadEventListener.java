/*
 * Receiver for the four kinds of virtual pad input: keys with their motion event, axes with angle,
 * power and direction, mouse data, and screen motion with x and y directions.
 */
package com.renlaro.app.libraries.channel;

import android.view.MotionEvent;

import com.renlaro.handle.entity.AxisDataEvent;
import com.renlaro.handle.entity.KeyDataEvent;
import com.renlaro.engine.entity.MouseDataEvent;

public interface PadEventListener {

  public void onKeyEvent(int id, KeyDataEvent event, MotionEvent motionEvent);

  public void onAxisEvent(int id, AxisDataEvent event, double angle, double power, int direction);

  public void onMouseDataEvent(int id, MouseDataEvent event, MotionEvent motionEvent);

  public void onMotionEvent(int id, MotionEvent event, int direction_x, int direction_y);
}
