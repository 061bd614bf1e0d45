package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports how the device tilts (the gyroscope's rotation rates around the y and x axes) to its
 * TiltListener while started. A device without a gyroscope reports nothing.
 */
public class TiltSensor implements SensorEventListener {

    public interface TiltListener {
        void onTilt(float tiltX, float tiltY);
    }

    private final SensorManager sensorManager;
    private TiltListener tiltListener;

    public TiltSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setTiltListener(TiltListener listener) {
        tiltListener = listener;
    }

    public void start() {
        Sensor gyroscope = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (tiltListener != null) {
            // Turning around the y axis moves the picture sideways, around the x axis up and down.
            tiltListener.onTilt(event.values[1], event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
