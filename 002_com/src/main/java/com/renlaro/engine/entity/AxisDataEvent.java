/*
 * Captures one joystick sample as plain float fields: stick, hat and trigger axes, plus device id,
 * name and event time. The values come either from a MotionEvent passed to the constructor or from
 * the setters. getMontionEvent hands back the MotionEvent the values came from, or builds and
 * caches a synthetic joystick move event from the current fields when none is held. equals and
 * hashCode look only at the eight axis values read from MotionEvent, so two samples from different
 * devices or times compare equal when their axes match.
 */
package com.renlaro.engine.entity;

import android.os.SystemClock;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

@Keep
public class AxisDataEvent implements Cloneable {
    /**
     * Left stick, filled from AXIS_X and AXIS_Y.
     */
    private float left3DX, left3DY;

    /**
     * Right stick, filled from AXIS_Z and AXIS_RZ, or from AXIS_RX and AXIS_RY when those read
     * exactly zero.
     */
    private float right3DZ, right3DRZ;

    /**
     * r2 comes from AXIS_GAS; r1 is only ever set through setR1 and takes no part in equals,
     * hashCode or toString.
     */
    private float r1, r2;

    /**
     * l2 comes from AXIS_BRAKE; l1, like r1, is only set through its setter.
     */
    private float l1, l2;

    private float hatX, hatY;

    /**
     * Copied from MotionEvent.getEventTime in the constructor; getMontionEvent does not use it
     * when building an event.
     */
    private long eventTime;

    private int id;

    private String deviceName;

    /**
     * keep last ref
     */
    private MotionEvent montionEvent;

    /**
     * Leaves every axis at 0 and the cached event null, so a later getMontionEvent call builds a
     * synthetic event.
     */
    public AxisDataEvent() {

    }

    /**
     * Reads every axis from the event first, then stores them through the setters, and keeps the
     * event itself so getMontionEvent returns it unchanged.
     */
    public AxisDataEvent(MotionEvent montionEvent) {
        float hatX = montionEvent.getAxisValue(MotionEvent.AXIS_HAT_X);
        float hatY = montionEvent.getAxisValue(MotionEvent.AXIS_HAT_Y);
        float left3DX = montionEvent.getAxisValue(MotionEvent.AXIS_X);
        float left3DY = montionEvent.getAxisValue(MotionEvent.AXIS_Y);
        float right3DZ = montionEvent.getAxisValue(MotionEvent.AXIS_Z);
        // An exact zero is taken to mean the pad reports the right stick on RX instead; for
        // example Z = 0 with RX = 0.4 stores 0.4. A stick truly centred on Z also falls through to
        // RX.
        if(right3DZ == 0) {
            right3DZ = montionEvent.getAxisValue(MotionEvent.AXIS_RX);
        }
        float right3DRZ = montionEvent.getAxisValue(MotionEvent.AXIS_RZ);

        // Same fallback for the vertical right-stick axis, using AXIS_RY.
        if(right3DRZ == 0) {
            right3DRZ = montionEvent.getAxisValue(MotionEvent.AXIS_RY);
        }
        float l2 = montionEvent.getAxisValue(MotionEvent.AXIS_BRAKE);
        float r2 = montionEvent.getAxisValue(MotionEvent.AXIS_GAS);
        setLeft3DX(left3DX);
        setLeft3DY(left3DY);
        setRight3DZ(right3DZ);
        setRight3DRZ(right3DRZ);
        setHatX(hatX);
        setHatY(hatY);
        setL2(l2);
        setR2(r2);
        setId(montionEvent.getDeviceId());
        setEventTime(montionEvent.getEventTime());
        // Requires the event to carry an InputDevice, since its name is read here.
        setDeviceName(montionEvent.getDevice().getName());
        setMontionEvent(montionEvent);
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the same cached MotionEvent reference.
     */
    @Override
    public AxisDataEvent clone() {
        AxisDataEvent newEvent = null;

        try {
            newEvent = (AxisDataEvent) super.clone();
        } catch (final CloneNotSupportedException e) {
            // This class implements Cloneable, so the exception path is not expected; if it were
            // taken, the method would log the exception and return null.
            Log.w(getClass().getSimpleName(), e.toString());
        }

        return newEvent;
    }

    /**
     * Compares only left stick, right stick, hat and l2/r2 with Float.compare, so NaN equals NaN
     * and 0.0 differs from -0.0; id, name, time, l1, r1 and the event are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        AxisDataEvent that = (AxisDataEvent) o;

        if(Float.compare(that.left3DX, left3DX) != 0) return false;
        if(Float.compare(that.left3DY, left3DY) != 0) return false;
        if(Float.compare(that.right3DZ, right3DZ) != 0) return false;
        if(Float.compare(that.right3DRZ, right3DRZ) != 0) return false;
        if(Float.compare(that.hatX, hatX) != 0) return false;
        if(Float.compare(that.hatY, hatY) != 0) return false;
        if(Float.compare(that.l2, l2) != 0) return false;
        return Float.compare(that.r2, r2) == 0;

    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getEventTime() {
        return eventTime;
    }

    public float getHatX() {
        return hatX;
    }

    public float getHatY() {
        return hatY;
    }

    public int getId() {
        return id;
    }

    public float getL1() {
        return l1;
    }

    public float getL2() {
        return l2;
    }

    public float getLeft3DX() {
        return left3DX;
    }

    public float getLeft3DY() {
        return left3DY;
    }

    public MotionEvent getMontionEvent() {
        // Builds the event only once; it is kept in the field and returned on every later call
        // until setMontionEvent replaces it.
        if(null == montionEvent) {
            final MotionEvent.PointerProperties[] pointerProperties;
            final MotionEvent.PointerCoords[] pointerCoords;

            pointerProperties = new MotionEvent.PointerProperties[1];
            pointerCoords = new MotionEvent.PointerCoords[1];
            pointerProperties[0] = new MotionEvent.PointerProperties();
            pointerCoords[0] = new MotionEvent.PointerCoords();

            // The single pointer takes the device id as its pointer id, while the event's own
            // deviceId argument below stays 0.
            pointerProperties[0].id = getId();

            pointerCoords[0].clear();
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_X, getLeft3DX());
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_Y, getLeft3DY());
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_Z, getRight3DZ());
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_RZ, getRight3DRZ());
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_GAS, getR2());
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_BRAKE, getL2());
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_HAT_X, getHatX());

            pointerCoords[0].setAxisValue(MotionEvent.AXIS_HAT_Y, getHatY());

            // Down time and event time are both the current uptime, not the stored eventTime.
            final long now = SystemClock.uptimeMillis();

            // Produces a single-pointer ACTION_MOVE from SOURCE_JOYSTICK with x and y precision 1,
            // no meta or button state, and no flags.
            montionEvent = MotionEvent.obtain(
                now,
                now,
                MotionEvent.ACTION_MOVE,
                1,
                pointerProperties,
                pointerCoords,
                0,// meta state
                0,// button state
                1,
                1,
                0,// deviceId
                0,
                InputDevice.SOURCE_JOYSTICK,
                0);
        }
        return montionEvent;
    }

    public float getR1() {
        return r1;
    }

    public float getR2() {
        return r2;
    }

    public float getRight3DRZ() {
        return right3DRZ;
    }

    public float getRight3DZ() {
        return right3DZ;
    }

    /**
     * Folds the same eight axes as equals with the usual 31 multiplier; both 0.0 and -0.0
     * contribute 0.
     */
    @Override
    public int hashCode() {
        int result = (left3DX != 0 ? Float.floatToIntBits(left3DX) : 0);
        result = 31 * result + (left3DY != 0 ? Float.floatToIntBits(left3DY) : 0);
        result = 31 * result + (right3DZ != 0 ? Float.floatToIntBits(right3DZ) : 0);
        result = 31 * result + (right3DRZ != 0 ? Float.floatToIntBits(right3DRZ) : 0);
        result = 31 * result + (hatX != 0 ? Float.floatToIntBits(hatX) : 0);
        result = 31 * result + (hatY != 0 ? Float.floatToIntBits(hatY) : 0);
        result = 31 * result + (l2 != 0 ? Float.floatToIntBits(l2) : 0);
        result = 31 * result + (r2 != 0 ? Float.floatToIntBits(r2) : 0);
        return result;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setHatX(float hatX) {
        this.hatX = hatX;
    }

    public void setHatY(float hatY) {
        this.hatY = hatY;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setL1(float l1) {
        this.l1 = l1;
    }

    public void setL2(float l2) {
        this.l2 = l2;
    }

    public void setLeft3DX(float left3DX) {
        this.left3DX = left3DX;
    }

    public void setLeft3DY(float left3DY) {
        this.left3DY = left3DY;
    }

    /**
     * Passing null makes the next getMontionEvent call rebuild a synthetic event from the fields.
     */
    public void setMontionEvent(MotionEvent montionEvent) {
        this.montionEvent = montionEvent;
    }

    public void setR1(float r1) {
        this.r1 = r1;
    }

    public void setR2(float r2) {
        this.r2 = r2;
    }

    public void setRight3DRZ(float right3DRZ) {
        this.right3DRZ = right3DRZ;
    }

    public void setRight3DZ(float right3DZ) {
        this.right3DZ = right3DZ;
    }

    /**
     * Prints the id and the eight axes, each float with %f (six decimals).
     */
    @Override
    public String toString() {
        return String.format(
            "AxisDataEvent:{ID=%d, AXIS_X=%f, AXIS_Y=%f, AXIS_Z=%f, AXIS_RZ=%f, AXIS_HAT_X=%f, AXIS_HAT_Y=%f, AXIS_GAS=%f, AXIS_BRAKE=%f}",
            getId(),
            getLeft3DX(),
            getLeft3DY(),
            getRight3DZ(),
            getRight3DRZ(),
            getHatX(),
            getHatY(),
            getL2(),
            getR2());
    }
}
