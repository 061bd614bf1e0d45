/*
 * Holds one gamepad key press or release: device id, action, key code as text and device name,
 * optionally backed by the KeyEvent it came from. getKeyEvent returns that KeyEvent when one was
 * given, or otherwise builds a new KeyEvent from the action and key code each time it is called.
 */
package com.renlaro.engine.entity;

import android.support.annotation.Keep;
import android.view.KeyEvent;

@Keep
public class KeyDataEvent {
	/**
	 * Mirror the KeyEvent action constants so callers can compare against getAction without
	 * importing KeyEvent.
	 */
	public static final int ACTION_DOWN = KeyEvent.ACTION_DOWN;

	public static final int ACTION_UP = KeyEvent.ACTION_UP;

	private int id;
	private String keycode;
	private int action;
	private String deviceName;
	private KeyEvent keyEvent;

	public KeyDataEvent() {
	}

	/**
	 * Leaves keyEvent null, so getKeyEvent must parse keycode, which has to start with a decimal
	 * number.
	 */
	public KeyDataEvent(int id, String keycode, int action, String deviceName) {
		this.id = id;
		this.keycode = keycode;
		this.action = action;
		this.deviceName = deviceName;
	}

	public KeyDataEvent(KeyEvent event) {
		id = event.getDeviceId();
		// The key code is stored as its decimal text, e.g. 96 becomes "96".
		keycode = event.getKeyCode() + "";
		action = event.getAction();
		// Requires the event to have an InputDevice, since its name is read here.
		deviceName = event.getDevice().getName();
		keyEvent=event;
	}

	public int getAction() {
		return action;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getId() {
		return id;
	}

	/**
	 * The rebuilt event is not cached, so each call with no stored event creates a fresh KeyEvent.
	 */
	public KeyEvent getKeyEvent() {
		if (null == keyEvent) {
			if (getKeycode().contains("x")) {
				// Only the text before the first "x" is parsed, so "96x2" yields key code 96;
				// non-numeric text makes Integer.valueOf throw NumberFormatException.
				return new KeyEvent(getAction(), Integer.valueOf(getKeycode().split("x")[0]));
			}
			return new KeyEvent(getAction(), Integer.valueOf(getKeycode()));
		}
		return keyEvent;
	}

	public String getKeycode() {
		return keycode;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setKeycode(String keycode) {
		this.keycode = keycode;
	}

	@Override public String toString() {
		return String.format("KeyDataEvent:{id=%d, action=%d, keycode=%s}", getId(), getAction(),
				getKeycode());
	}
}
