/*
 * Detects shakes from accelerometer readings. It counts direction reversals of strong readings on
 * the x or y axis, and when enough of them fall within a time window it calls
 * ShakeSensorManager.onShake. The manager supplies the threshold, the required peak count, the
 * window and a motion range that must have spread before any reading counts. Its handlingShake
 * flag blocks new work while a shake is being processed, and a five-second cooldown suppresses
 * repeated shakes.
 */
package com.norvabex.sspsdk.internal;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

public final class ShakeDetector implements SensorEventListener {
   public final ShakeSensorManager shakeConfig;

   /**
    * Values of the last accepted peak on each axis; only their sign matters. lastAxis is 0 for
    * none, 1 for x and 2 for y.
    */
   public float lastX;
   public float lastY;
   public int lastAxis;

   /**
    * Sensor timestamps, in nanoseconds, of the peaks collected since the last evaluation.
    */
   public final ArrayList peakTimes;
   public long lastShakeTime;

   public ShakeDetector(ShakeSensorManager config) {
      this.shakeConfig = config;

      this.lastX = 0.00f;
      this.lastY = 0.00f;
      this.lastAxis = 0;

      this.peakTimes = new ArrayList(32);
      this.lastShakeTime = 0L;
   }

   @Override
   public final void onAccuracyChanged(Sensor sensor, int i) {
   }

   @Override
   public final void onSensorChanged(SensorEvent sensorEvent) {
      if (!this.shakeConfig.handlingShake) {
         if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            MotionRange shakeCount = this.shakeConfig.motionRange;
            // Only react once the device has actually moved along some axis
            if (shakeCount.minX != Float.MAX_VALUE && shakeCount.maxX != Float.MIN_VALUE &&
               (shakeCount.maxX - shakeCount.minX > 0.46f || shakeCount.maxY - shakeCount.minY > 0.46f || shakeCount.maxZ - shakeCount.minZ > 0.46f)) {

               float x = sensorEvent.values[0];
               float y = sensorEvent.values[1];
               // An x peak counts when |x| reaches the threshold and either the sign flipped since
               // the last x peak (product ≤ 0) or the previous peak was on another axis. For
               // example, with threshold 11 and lastX 12, an x of -13 counts but 13 does not. When
               // an x reading qualifies, the y axis is not examined.
               if (Math.abs(x) >= this.shakeConfig.shakeThreshold && (this.lastX * x <= 0.00f || this.lastAxis != 1)) {
                  this.lastAxis = 1;
                  this.lastX = x;
                  this.peakTimes.add(sensorEvent.timestamp);

                  // Each peak resets the range, so the device must move again before the next peak
                  // can count.
                  this.shakeConfig.motionRange.reset();
               } else {
                  // Same rule for y. A reading that qualifies on neither axis ends processing.
                  if (!(Math.abs(y) >= this.shakeConfig.shakeThreshold) || !(this.lastY * y <= 0.00f) && this.lastAxis == 2) {
                     return;
                  }

                  this.lastAxis = 2;
                  this.lastY = y;
                  this.peakTimes.add(sensorEvent.timestamp);

                  this.shakeConfig.motionRange.reset();
               }

               if (this.peakTimes.size() >= this.shakeConfig.requiredPeakCount) {
                  // Measures the span from the newest peak back across requiredPeakCount peaks.
                  // For example, with a count of 3 and peaks at 0, 200 and 400 ms, the span is 400
                  // ms, which is then compared with the window.
                  long interval = (Long)this.peakTimes.get(this.peakTimes.size() - 1) -
                     (Long)this.peakTimes.get(this.peakTimes.size() - this.shakeConfig.requiredPeakCount);

                  // The window is set in milliseconds, and the factor 1,000,000 converts it to the
                  // nanosecond sensor timestamps.
                  boolean shouldNotify = interval < this.shakeConfig.peakWindowMillis * 1000000L;
                  this.peakTimes.clear();
                  if (shouldNotify) {
                     this.lastX = 0.00f;
                     this.lastY = 0.00f;
                     this.lastAxis = 0;

                     // Ignore shakes within 5 seconds of the previous one
                     if (this.lastShakeTime != 0L && sensorEvent.timestamp - this.lastShakeTime < 5000000000L) {
                        return;
                     }

                     this.lastShakeTime = sensorEvent.timestamp;
                  } else {
                     // A run that was too slow restarts from the latest peak instead of discarding
                     // it.
                     this.peakTimes.add(sensorEvent.timestamp);
                  }

                  if (shouldNotify) {
                     try {
                        // The flag stays set while onShake runs, so readings arriving meanwhile
                        // are dropped by the first check in this method.
                        this.shakeConfig.handlingShake = true;

                        ShakeSensorManager.onShake(this.shakeConfig);
                        this.shakeConfig.handlingShake = false;
                     } catch (Throwable ignored) {
                        this.shakeConfig.handlingShake = false;
                     }
                  }

                  return;
               }
            }
         }

      }
   }
}
