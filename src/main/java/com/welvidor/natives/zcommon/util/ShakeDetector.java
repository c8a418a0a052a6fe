/*
 * Listens to the accelerometer and calls the registered ShakeListener when acceleration changes
 * fast enough between samples. The constructor registers at game-rate delay right away, and
 * unregister stops delivery. onSensorChanged keeps the last accepted sample's axes and time in
 * fields and compares each new reading against them.
 */
package com.welvidor.natives.zcommon.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class ShakeDetector implements SensorEventListener {

    private Vibrator vibrator; // 振动
    private SensorManager sensorManager; // 传感器
    private Sensor accelerometer; // 三轴

    private float lastX, lastY, lastZ;
    private long lastSampleTime; // 上次采样时间

    private Context context;

    public ShakeDetector(Context context) {
        this.context = context;
        register();
    }

    public void register() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Without an accelerometer no listener is registered, so onShake never fires.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long diffSampleTime = currentTime - lastSampleTime;
        // Readings closer than 70 ms to the last accepted one are dropped; lastSampleTime starts
        // at 0, so the first reading always passes and seeds lastX, lastY and lastZ.
        if (diffSampleTime >= 70) {
            lastSampleTime = currentTime;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;

            lastX = x;
            lastY = y;
            lastZ = z;

            // 计算速度，达到阈值时回调
            double speed = (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffSampleTime * 10000);
            // Speed is the length of the change vector divided by the elapsed milliseconds, times
            // 10000; e.g. deltas 12, 8, 0 over 70 ms give about 14.42 / 70 * 10000 ≈ 2060, which
            // reaches 2000 and fires.
            if (speed >= 2000) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    private ShakeListener listener;

    public void setOnShakeListener(ShakeListener listener) {
        this.listener = listener;
    }

    public interface ShakeListener {
        void onShake();
    }

}
