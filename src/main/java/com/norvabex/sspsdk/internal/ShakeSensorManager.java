/*
 * Watches the accelerometer (with ShakeDetector) and the gyroscope (the motion range) for a
 * shake, which runs the action.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Two listeners are fed: the ShakeDetector gets the accelerometer events, while this object gets
 * only the gyroscope events and passes them to motionRange.
 */
public final class ShakeSensorManager implements SensorEventListener {
    public final SensorManager sensorManager;
    public final ActionCallback action;
    public final MotionRange motionRange = new MotionRange();
    public final ShakeDetector detector = new ShakeDetector(this);
    public boolean handlingShake;
    public float shakeThreshold = 15f;
    public int requiredPeakCount = 3;
    public long peakWindowMillis = 1500L;

    public ShakeSensorManager(Context context, ActionCallback action) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.action = action;
    }

    /**
     * Static entry point that runs the action once a shake is recognised; it does no filtering of
     * its own.
     */
    public static void onShake(ShakeSensorManager manager) {
        manager.action.onAction();
    }

    /**
     * Does nothing without a SensorManager; each sensor the device lacks is skipped, so a phone
     * without a gyroscope still gets the accelerometer listener.
     */
    public void register() {
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (accelerometer != null) {
            sensorManager.registerListener(detector, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if (gyroscope != null) {
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Pairs with register: both listeners are removed from every sensor they were registered for.
     */
    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(detector);
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only gyroscope events reach this listener, so the three values are the rates of rotation
        // about x, y and z.
        motionRange.update(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
