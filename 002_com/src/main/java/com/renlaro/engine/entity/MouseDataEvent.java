/*
 * Carries one mouse sample, either filled through its constructors and setters (fastjson can drive
 * these too) or copied from an Android MotionEvent. getMontionEvent turns it back into a
 * MotionEvent. That is either the event it was built from or, on first request, a synthesized
 * single-pointer mouse move that is then cached. Setters called after that first request therefore
 * no longer change the returned event.
 */
package com.renlaro.engine.entity;

import android.os.SystemClock;
import android.support.annotation.Keep;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class MouseDataEvent {
  private String deviceName;
  private int code;
  private int id;
  private int wheel;
  /**
   * Until they are assigned, x and y are -1, not 0, and a synthesized event carries those -1
   * coordinates.
   */
  private float x = -1;
  private float y = -1;
  private int action = MotionEvent.ACTION_MOVE;
  private int offX;
  private int offY;
  private MotionEvent montionEvent;
  private boolean useRelaviteMode;

  public MouseDataEvent()
  {
  }

  public MouseDataEvent(int id, int wheel, float x, float y)
  {
    this.id = id;
    this.wheel = wheel;
    this.x = x;
    this.y = y;
  }

  /**
   * The event must report a device, because its name is read straight from getDevice(). The int
   * casts truncate toward zero: a relative move of 3.7 stores 3, and one of -0.6 stores 0.
   */
  public MouseDataEvent(MotionEvent event) {

    this.id = event.getDeviceId();
    this.x = event.getRawX();
    this.y = event.getRawY();
    this.offX = (int) event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
    this.offY = (int) event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
    this.wheel = (int) event.getAxisValue(MotionEvent.AXIS_VSCROLL);

    this.montionEvent = event;
    setDeviceName(event.getDevice().getName());

  }

  public int getAction() {
    return action;
  }

  public int getCode() {
    return code;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public int getId() {
    return id;
  }

  /**
   * Excluded from fastjson in both directions, so a deserialized sample starts with no cached
   * event and synthesizes one here.
   */
  @JSONField(serialize = false, deserialize = false)
  public MotionEvent getMontionEvent() {
    if(montionEvent == null)
    {
      MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[1];
      MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[1];
      properties[0] = new MotionEvent.PointerProperties();
      pointerCoords[0] = new MotionEvent.PointerCoords();
      properties[0].id = getId();

      pointerCoords[0].clear();
      pointerCoords[0].x = getX();
      pointerCoords[0].y = getY();

      pointerCoords[0].setAxisValue(MotionEvent.AXIS_RELATIVE_X, getOffX());
      pointerCoords[0].setAxisValue(MotionEvent.AXIS_RELATIVE_Y, getOffY());
      pointerCoords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, getWheel());

      // Down time and event time both use the current uptime. The synthesized event is always
      // ACTION_MOVE whatever action holds, with source SOURCE_MOUSE and deviceId 0; the sample's
      // id goes only into the pointer id.
      long downTime = SystemClock.uptimeMillis();

      montionEvent = MotionEvent.obtain(
              downTime,
              downTime,
              MotionEvent.ACTION_MOVE,
              1,
              properties,
              pointerCoords,
              0,
              0,
              1f,
              1f,
              0,
              0,
              InputDevice.SOURCE_MOUSE,
              0);
      
    }
    return montionEvent;
  }

  public int getOffX() {
    return offX;
  }

  public int getOffY() {
    return offY;
  }

  public int getWheel() {
    return wheel;
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  public boolean isUseRelaviteMode() {
    return useRelaviteMode;
  }

  public void setAction(int action) {
    this.action = action;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setOffX(int offX) {
    this.offX = offX;
  }

  public void setOffY(int offY) {
    this.offY = offY;
  }

  public void setUseRelaviteMode(boolean useRelaviteMode) {
    this.useRelaviteMode = useRelaviteMode;
  }

  public void setWheel(int wheel) {
    this.wheel = wheel;
  }

  public void setX(float x) {
    this.x = x;
  }

  public void setY(float y) {
    this.y = y;
  }

  /**
   * Leaves out action, code, device name and the relative-mode flag.
   */
  @Override public String toString() {
    return String.format("MouseDataEvent:{id=%d, wheel=%d, x=%f, y=%f, offx=%d, offy=%d}", getId(),getWheel(), getX(), getY(), getOffX(), getOffY());
  }
}
