/*
 * Describes one gamepad key press or release by device id, device name and a string key code, and
 * turns it into Android KeyEvents on demand. The code string holds either one numeric key code or
 * several joined by "x"; in the second case one KeyEvent is made per code, all with the same
 * action. An instance built from a real KeyEvent keeps that event, so getKeyEvents returns it
 * without parsing.
 */
package com.renlaro.handle.entity;

import android.support.annotation.Keep;
import android.view.KeyEvent;

/**
 * 键盘事件
 */
@Keep
public class KeyDataEvent {
    /**
     * These match KeyEvent.ACTION_DOWN and KeyEvent.ACTION_UP, so getAction can be passed straight
     * to the KeyEvent constructor.
     */
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;

    /**
     * 手柄ID
     */
    private int id;

    /**
     * 键码
     */
    private String keycode;

    /**
     * 行为
     * {@link #ACTION_DOWN} {@link #ACTION_UP}
     */
    private int action;

    /**
     * 手柄名称
     */
    private String deviceName;


    /**
     * Holds either the cached result of getKeyEvents or the wrapped source event.
     */
    private KeyEvent[] keyEvents;

    public KeyDataEvent() {
    }


    public KeyDataEvent(final int id, final String keycode, final int action, final String deviceName) {
        this.id = id;
        this.keycode = keycode;
        this.action = action;
        this.deviceName = deviceName;
    }

    public KeyDataEvent(KeyEvent event) {
        this.id = event.getDeviceId();
        // The code is stored as decimal text, the same format that getKeyEvents parses.
        this.keycode = event.getKeyCode() + "";
        this.action = event.getAction();
        this.deviceName = event.getDevice().getName();

        keyEvents = new KeyEvent[]{event};
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKeycode() {
        return keycode;
    }

    public void setKeycode(String keycode) {
        this.keycode = keycode;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * 根据Code获取多个Key事件
     */
    public KeyEvent[] getKeyEvents() {
        if (keyEvents == null)
            try {
                // For example, "96x97" splits into 96 and 97 and yields two KeyEvents with the
                // same action.
                if (getKeycode().contains("x")) {
                    String[] keys = getKeycode().split("x");
                    keyEvents = new KeyEvent[keys.length];
                    for (int i = 0; i < keyEvents.length; i++) {
                        keyEvents[i] = new KeyEvent(this.getAction(), Integer.valueOf(keys[i]));
                    }
                } else {
                    keyEvents = new KeyEvent[]{new KeyEvent(this.getAction(), Integer.valueOf(this.getKeycode()))};
                }
            } catch (NumberFormatException e) {
                // Any part that is not a number, e.g. "96xA", makes this call return null.
                return null;
            }
        return keyEvents;
    }

    @Override
    public String toString() {
        return String.format("KeyDataEvent:{id=%d, action=%d, keycode=%s}", getId(), getAction(), getKeycode());
    }
}
