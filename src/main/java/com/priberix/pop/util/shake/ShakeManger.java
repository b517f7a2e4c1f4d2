/*
 * Watches the accelerometer while registered and calls the listener on the main looper when any
 * axis reaches the threshold, at most once per second. register and unregister pair up through the
 * registered flag, so repeated calls do nothing extra, and unregister after a failed register does
 * nothing.
 */
package com.priberix.pop.util.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Listens to the accelerometer and reports a shake (acceleration past the threshold), at most
 * once a second, on the main thread.
 */
public class ShakeManger implements SensorEventListener {
    /**
     * In m/s² per axis; gravity alone is about 9.8, so a phone lying still stays below it.
     */
    private static final float SHAKE_THRESHOLD = 19f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    public interface OnShakedListener {
        void onShaked();
    }

    private final SensorManager sensorManager;
    private final OnShakedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean registered;
    private long lastShakeTime;

    public ShakeManger(Context context, OnShakedListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void register() {
        if (registered || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Holds whether the system accepted the listener, so a failed attempt can be retried
            // later.
            registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregister() {
        if (registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (Math.abs(x) < SHAKE_THRESHOLD && Math.abs(y) < SHAKE_THRESHOLD && Math.abs(z) < SHAKE_THRESHOLD) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Elapsed realtime ignores wall-clock changes; e.g. readings at 5000 and 5600 ms give one
        // shake, and the next can count from 6000.
        if (now - lastShakeTime < SHAKE_INTERVAL_MS) {
            return;
        }
        lastShakeTime = now;
        // Posting makes the listener run on the main thread whatever thread delivers sensor
        // events.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onShaked();
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
