/*
 * Carries one snapshot of gamepad axis values: both sticks, the two triggers and the hat, plus the
 * device id, name and time. The values come either from an Android MotionEvent or from setters and
 * JSON. The stick getters do not return the raw values; they apply the deadzone and rescale.
 * getMontionEvent rebuilds a joystick MotionEvent from those processed values when none is held.
 * equals and hashCode cover only the eight raw axis fields, so events from different devices or
 * times with the same axes compare equal.
 */
package com.renlaro.handle.entity;

import android.os.SystemClock;
import android.support.annotation.Keep;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.libraries.channel.LogFacade;

/**
 * 摇杆事件
 */
@Keep
public class AxisDataEvent implements Cloneable {
    /**
     * 手柄ID
     */
    private int id;
    /**
     * 事件时间
     */
    private long eventTime;
    /**
     * 右摇杆Z轴
     */
    private float right3DZ;
    /**
     * 右摇杆RZ轴
     */
    private float right3DRZ;
    /**
     * AXIS_HAT_X
     */
    private float hatX;
    /**
     * AXIS_HAT_Y
     */
    private float hatY;
    /**
     * AXIS_BRAKE
     */
    private float l2;
    /**
     * AXIS_GAS
     */
    private float r2;

    /**
     * 左摇杆X轴
     */
    private float left3DX;

    /**
     * 左摇杆Y轴
     */
    private float left3DY;

    private float l1;

    private float r1;

    /**
     * 手柄死区配置
     */
    private float deadzone = 0.25f;

    /**
     * 手柄名称
     */
    private String deviceName;

    /**
     * Holds either the source event given to the constructor or one that getMontionEvent builds
     * lazily; its getter is marked so that fastjson skips it in both directions.
     */
    private MotionEvent montionEvent;

    public AxisDataEvent() {
    }

    public AxisDataEvent(MotionEvent event) {
        float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

        float left3DX = event.getAxisValue(MotionEvent.AXIS_X);
        float left3DY = event.getAxisValue(MotionEvent.AXIS_Y);


        float right3DZ = event.getAxisValue(MotionEvent.AXIS_Z);
        // Some controllers report the right stick on RX/RY rather than Z/RZ. When Z reads exactly
        // 0, the RX value is used instead, and the same holds for RZ and RY below.
        if (right3DZ == 0) right3DZ = event.getAxisValue(MotionEvent.AXIS_RX);
        float right3DRZ = event.getAxisValue(MotionEvent.AXIS_RZ);
        if (right3DRZ == 0) right3DRZ = event.getAxisValue(MotionEvent.AXIS_RY);

        float l2 = event.getAxisValue(MotionEvent.AXIS_BRAKE);
        float r2 = event.getAxisValue(MotionEvent.AXIS_GAS);

        setLeft3DX(left3DX);
        setLeft3DY(left3DY);
        setRight3DZ(right3DZ);

        setRight3DRZ(right3DRZ);

        setHatX(hatX);
        setHatY(hatY);

        setL2(l2);
        setR2(r2);


        // l1 and r1 are not read from the event and stay 0.
        setId(event.getDeviceId());
        setEventTime(event.getEventTime());
        setDeviceName(event.getDevice().getName());

        // Keeping the source event means getMontionEvent returns it unchanged instead of building
        // a new one.
        setMontionEvent(event);
    }

    public float getLeft3DX() {
        // When X is the minor axis and lies inside the deadzone, magnitudes up to 0.1 become 0 and
        // larger ones pass through raw. With deadzone 0.25, x=0.05 and y=0.6 give 0, while x=0.15
        // and y=0.6 give 0.15.
        if (Math.abs(left3DX) < Math.abs(left3DY) && Math.abs(left3DX) < getDeadzone()) {
            return Math.abs(left3DX) > 0.1f ? left3DX : 0f;
        }
        // Otherwise the value is scaled into the outer band and pushed out by the deadzone, so 1.0
        // stays 1.0 and any nonzero value lands past it. With deadzone 0.25, 0.5 becomes
        // 0.5*0.75+0.25 = 0.625, -0.5 becomes -0.625, and exactly 0 stays 0.
        float result = left3DX * (1.0f - getDeadzone());
        if (left3DX > 0f) result += getDeadzone();
        else if (left3DX < 0f) result -= getDeadzone();
        return result;
    }

    public void setLeft3DX(float left3DX) {
        this.left3DX = left3DX;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Works like getLeft3DX with the roles of X and Y swapped.
     */
    public float getLeft3DY() {
        if (Math.abs(left3DX) > Math.abs(left3DY) && Math.abs(left3DY) < getDeadzone()) {
            return Math.abs(left3DY) > 0.1f ? left3DY : 0f;
        }
        float result = left3DY * (1.0f - getDeadzone());
        if (left3DY > 0f) result += getDeadzone();
        else if (left3DY < 0f) result -= getDeadzone();
        return result;
    }

    public void setLeft3DY(float left3DY) {
        this.left3DY = left3DY;
    }

    public float getRight3DZ() {
        // Uses the same rescaling as the left stick, except that a minor axis inside the deadzone
        // is returned raw, with no 0.1 cutoff.
        if (Math.abs(right3DZ) < Math.abs(right3DRZ) && Math.abs(right3DZ) < getDeadzone())
            return right3DZ;
        float result = right3DZ * (1.0f - getDeadzone());
        if (right3DZ > 0f) result += getDeadzone();
        else if (right3DZ < 0f) result -= getDeadzone();
        return result;
    }

    public void setRight3DZ(float right3DZ) {
        this.right3DZ = right3DZ;
    }

    public float getRight3DRZ() {
        if (Math.abs(right3DZ) > Math.abs(right3DRZ) && Math.abs(right3DRZ) < getDeadzone())
            return right3DRZ;
        float result = right3DRZ * (1.0f - getDeadzone());
        if (right3DRZ > 0f) result += getDeadzone();
        else if (right3DRZ < 0) result -= getDeadzone();
        return result;
    }

    public void setRight3DRZ(float right3DRZ) {
        this.right3DRZ = right3DRZ;
    }

    public float getHatX() {
        return hatX;
    }

    public void setHatX(float hatX) {
        this.hatX = hatX;
    }

    public float getHatY() {
        return hatY;
    }

    public void setHatY(float hatY) {
        this.hatY = hatY;
    }

    public float getL1() {
        return l1;
    }

    public void setL1(float l1) {
        this.l1 = l1;
    }

    public float getR1() {
        return r1;
    }

    public void setR1(float r1) {
        this.r1 = r1;
    }

    public float getL2() {
        return l2;
    }

    public void setL2(float l2) {
        this.l2 = l2;
    }

    public float getR2() {
        return r2;
    }

    public void setR2(float r2) {
        this.r2 = r2;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public float getDeadzone() {
        return deadzone;
    }

    public void setDeadzone(float deadzone) {
        this.deadzone = deadzone;
    }

    /**
     * 获取事件来获取数据
     */
    @JSONField(serialize = false, deserialize = false)
    public MotionEvent getMontionEvent() {
        // The event is built only when none is held, e.g. after the no-arg constructor or JSON
        // parsing. Once built it is cached, so later setter calls do not change the event
        // returned.
        if (montionEvent == null) {

            MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[1];
            MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[1];

            pointerProperties[0] = new MotionEvent.PointerProperties();
            pointerCoords[0] = new MotionEvent.PointerCoords();

            pointerProperties[0].id = this.getId();

            pointerCoords[0].clear();
            // Stick coordinates take the deadzone-processed getter values, not the raw fields; hat
            // and trigger values are copied raw.
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_X, this.getLeft3DX());
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_Y, this.getLeft3DY());


            pointerCoords[0].setAxisValue(MotionEvent.AXIS_Z, this.getRight3DZ());
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_RZ, this.getRight3DRZ());

            pointerCoords[0].setAxisValue(MotionEvent.AXIS_BRAKE, this.getL2());
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_GAS, this.getR2());

            pointerCoords[0].setAxisValue(MotionEvent.AXIS_HAT_X, this.getHatX());
            pointerCoords[0].setAxisValue(MotionEvent.AXIS_HAT_Y, this.getHatY());


            // Both times are the current uptime, not the stored eventTime. deviceId is 0, while
            // the pointer id carries getId().
            long downtime = SystemClock.uptimeMillis();//动作按下的时间
            long eventTime = downtime;//当前执行动作的时间

            int action = MotionEvent.ACTION_MOVE;//当前状态
            int pointerCount = 1;//一个手指
            int metaState = 0;//没有组合键
            float xPrecision = 1;//x精度，一般为1即可
            float yPrecision = 1;//y精度，一般为1即可
            int deviceId = 0;
            int edgeFlag = 0;//没有边界标志位
            int source = InputDevice.SOURCE_JOYSTICK;//表示是摇杆
            int flags = 0;
            montionEvent = MotionEvent.obtain(downtime,
                    eventTime,
                    action,
                    pointerCount,
                    pointerProperties,
                    pointerCoords,
                    metaState,
                    0,
                    xPrecision,
                    yPrecision,
                    deviceId,
                    edgeFlag,
                    source,
                    flags);
        }
        return montionEvent;
    }

    public void setMontionEvent(MotionEvent montionEvent) {
        this.montionEvent = montionEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AxisDataEvent that = (AxisDataEvent) o;

        // Only the raw axis fields are compared; id, eventTime, deviceName, deadzone, l1, r1 and
        // the held event are ignored.
        if (Float.compare(that.left3DX, left3DX) != 0) return false;
        if (Float.compare(that.left3DY, left3DY) != 0) return false;
        if (Float.compare(that.right3DZ, right3DZ) != 0) return false;
        if (Float.compare(that.right3DRZ, right3DRZ) != 0) return false;
        if (Float.compare(that.hatX, hatX) != 0) return false;
        if (Float.compare(that.hatY, hatY) != 0) return false;
        if (Float.compare(that.l2, l2) != 0) return false;
        return Float.compare(that.r2, r2) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields as equals. The +0.0f check maps both 0.0f and -0.0f to 0,
        // so events that Float.compare finds equal always get equal hashes.
        int result = (left3DX != +0.0f ? Float.floatToIntBits(left3DX) : 0);
        result = 31 * result + (left3DY != +0.0f ? Float.floatToIntBits(left3DY) : 0);
        result = 31 * result + (right3DZ != +0.0f ? Float.floatToIntBits(right3DZ) : 0);
        result = 31 * result + (right3DRZ != +0.0f ? Float.floatToIntBits(right3DRZ) : 0);
        result = 31 * result + (hatX != +0.0f ? Float.floatToIntBits(hatX) : 0);
        result = 31 * result + (hatY != +0.0f ? Float.floatToIntBits(hatY) : 0);
        result = 31 * result + (l2 != +0.0f ? Float.floatToIntBits(l2) : 0);
        result = 31 * result + (r2 != +0.0f ? Float.floatToIntBits(r2) : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the processed getter values rather than the raw fields.
        return String.format("AxisDataEvent:{ID=%d, AXIS_X=%f, AXIS_Y=%f, AXIS_Z=%f, AXIS_RZ=%f, AXIS_HAT_X=%f, AXIS_HAT_Y=%f, AXIS_GAS=%f, AXIS_BRAKE=%f}",
                getId(), getLeft3DX(), getLeft3DY(), getRight3DZ(), getRight3DRZ(), getHatX(), getHatY(), getL2(), getR2());
    }

    @Override
    public AxisDataEvent clone() {
        AxisDataEvent data = null;
        try {
            // Makes a shallow copy, so the clone shares the same MotionEvent reference. If
            // CloneNotSupportedException is thrown it is logged and null is returned.
            data = (AxisDataEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            LogFacade.warnObject(e.toString());
        }
        return data;
    }


}
