/*
 * Turns virtual pad input into parameter maps and passes each to the matching CloudGamePlayer call
 * for key, axis, mouse or screen-touch events. Each map carries the control id, the event and a
 * pad mode taken from PadEventHandler. The event is serialised to JSON, except for touch, where
 * the MotionEvent itself is passed. Results of the key, axis and mouse calls are logged with their
 * elapsed time when they differ from the values treated as normal.
 */
package com.renlaro.app.libraries.channel;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.renlaro.handle.VirtualPadView;
import com.renlaro.handle.entity.AxisDataEvent;
import com.renlaro.handle.entity.KeyDataEvent;
import com.renlaro.engine.entity.MouseDataEvent;

import java.util.HashMap;
import java.util.Map;

public class PadEventDispatcher extends PadEventHandler {
  private final CloudGamePlayer engine;

  public PadEventDispatcher(CloudGamePlayer engine, VirtualPadView padView) {
    super(padView);
    this.engine = engine;
  }

  @Override
  public void onKeyEvent(int id, KeyDataEvent event, MotionEvent motionEvent) {
    Map<String, Object> params = new HashMap<>();
    params.put("id", id);
    params.put("event", JsonUtils.toJson(event));
    params.put("motion_event", motionEvent);

    // With the pad active, Enter is sent with pad_mode 1 whatever the configured mode. Other keys,
    // and every key when the pad is off, get getPadMode(), which may be -1.
    if (isPadEnabled()) {
      if (isEnterKey(event)) {
        params.put("pad_mode", 1);
      } else {
        params.put("pad_mode", getPadMode());
      }
    } else {
      params.put("pad_mode", getPadMode());
    }

    // Timing covers only the engine call; a result of 2 after 15 ms logs "TEST###onKeyEvent:
    // 2#15ms#" followed by the event.
    long start = System.currentTimeMillis();
    int keyEvent = engine.onKeyEvent(params);
    if (keyEvent != 0) {
      LogFacade.infoObject(("TEST###onKeyEvent: " + keyEvent + "#" + (System.currentTimeMillis() - start)
          + "ms#" + event.toString()));
    }
  }

  @Override
  public void onAxisEvent(int id, AxisDataEvent event, double angle, double power, int direction) {
    Map<String, Object> params = new HashMap<>();
    params.put("id", id);
    params.put("event", JsonUtils.toJson(event));
    params.put("angle", angle);
    params.put("power", power);
    params.put("direction", direction);
    params.put("pad_mode", getPadMode());

    long start = System.currentTimeMillis();
    int axisEvent = engine.onAxisEvent(params);
    // Unlike key and mouse events, axis results 0 and 1 both count as normal and are not logged.
    if (axisEvent != 0 && axisEvent != 1) {
      LogFacade.infoObject(("TEST###onAxisEvent: " + axisEvent + "#" + (System.currentTimeMillis() - start)
          + "ms#" + event.toString()));
    }
  }

  @Override
  public void onMouseDataEvent(int id, MouseDataEvent event, MotionEvent motionEvent) {
    Map<String, Object> params = new HashMap<>();
    params.put("id", id);
    params.put("event", JsonUtils.toJson(event));
    params.put("motion_event", motionEvent);
    params.put("pad_mode", getPadMode());

    long start = System.currentTimeMillis();
    int mouseDataEvent = engine.onMouseDataEvent(params);
    if (mouseDataEvent != 0) {
      LogFacade.infoObject(("TEST###onMouseDataEvent: " + mouseDataEvent + "#" + (System.currentTimeMillis() - start)
          + "ms#" + event.toString()));
    }
  }

  @Override
  public void onMotionEvent(int id, MotionEvent event, int direction_x, int direction_y) {
    Map<String, Object> params = new HashMap<>();
    params.put(CloudGameConstants.KEY_ID, id);
    params.put(CloudGameConstants.KEY_EVENT, event);
    params.put(CloudGameConstants.KEY_DIRECTION_X, direction_x);
    params.put(CloudGameConstants.KEY_DIRECTION_Y, direction_y);
    params.put(CloudGameConstants.KEY_PAD_MODE, getPadMode());
    System.currentTimeMillis();

    engine.onScreenTouchEvent(params);
  }

  /**
   * 是否为回车键
   */
  boolean isEnterKey(KeyDataEvent event) {
    // Compares the key code string with the decimal form of KEYCODE_ENTER (66), so "66" is Enter;
    // a null key code throws NullPointerException.
    if (event.getKeycode().equals(String.valueOf(KeyEvent.KEYCODE_ENTER))) {
      return true;
    }
    return false;
  }
}
