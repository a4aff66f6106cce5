package com.fast.mixsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Reads which way the device is held from the accelerometer, through OrientationSensorListener.
 */
public class OrientationSensorManager {

    public interface CallBack {
        void onSuccess(String orientation);
    }

    private SensorManager sensorManager;
    private OrientationSensorListener listener;

    /**
     * Reports "portrait", "landscape", "reverse_portrait" or "reverse_landscape" for each reading
     * until releaseSensor is called. Readings of a device lying flat (ORIENTATION_UNKNOWN) are not
     * reported. Nothing is reported where the device has no accelerometer.
     */
    public void getOrientation(Activity activity, final CallBack callBack) {
        // Any earlier listener is released first, so only one callback is fed at a time.
        releaseSensor();
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            Logger.w("no accelerometer, orientation unknown", true);
            return;
        }
        // Readings are posted to the main looper, so onSuccess runs on the main thread.
        listener = new OrientationSensorListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String orientation = toName(msg.arg1);
                // The listener check drops readings still queued after releaseSensor.
                if (msg.what == OrientationSensorListener.what && orientation != null && listener != null) {
                    callBack.onSuccess(orientation);
                }
            }
        });
        // SENSOR_DELAY_UI gives a rate suited to screen updates rather than the fastest one.
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void releaseSensor() {
        if (sensorManager != null && listener != null) {
            sensorManager.unregisterListener(listener);
        }
        // Cleared even without a manager; this is what stops queued readings from reaching the
        // callback.
        listener = null;
    }

    /**
     * Degrees the device is turned clockwise from its natural portrait, each name taking 90 degrees
     * around its centre: 315..45 portrait, 45..135 reverse_landscape, 135..225 reverse_portrait,
     * 225..315 landscape.
     */
    static String toName(int degrees) {
        if (degrees == OrientationSensorListener.ORIENTATION_UNKNOWN) return null;
        if (degrees > 45 && degrees <= 135) return "reverse_landscape";
        if (degrees > 135 && degrees <= 225) return "reverse_portrait";
        if (degrees > 225 && degrees <= 315) return "landscape";
        // Covers 315..360, 0..45 and any value outside 0..360.
        return "portrait";
    }
}
