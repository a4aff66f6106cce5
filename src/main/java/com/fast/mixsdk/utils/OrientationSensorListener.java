/*
 * Turns each sensor reading into a screen angle from 0 to 359, or ORIENTATION_UNKNOWN when the
 * device lies nearly flat, and posts it to a Handler as a message carrying the what constant with
 * the angle in arg1.
 */
package com.fast.mixsdk.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

public class OrientationSensorListener implements SensorEventListener {

    /**
     * Static, so the handler passed to the most recently constructed listener receives messages
     * from every instance.
     */
    private static Handler rotateHandler;
    public static final int ORIENTATION_UNKNOWN = -1;
    public static final int what = 10999;

    private static final int DATA_X = 0;
    private static final int DATA_Y = 1;
    private static final int DATA_Z = 2;

    public OrientationSensorListener(Handler handler) {
        rotateHandler = handler;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        int orientation = ORIENTATION_UNKNOWN;
        float X = -values[DATA_X];
        float Y = -values[DATA_Y];
        float Z = -values[DATA_Z];
        float magnitude = X * X + Y * Y;
        // Computes an angle only when the in-plane part is large enough, that is when X²+Y² is at
        // least a quarter of Z²; otherwise the result stays unknown.
        if (magnitude * 4 >= Z * Z) {
            float OneEightyOverPi = 57.29577957855f;
            float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
            // Example: the upright reading values {0, 9.8, 0} gives X=0 and Y=-9.8, atan2(9.8, 0)
            // is 90°, so orientation is 0.
            orientation = 90 - Math.round(angle);
            // normalize to 0 - 359 range
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        if (rotateHandler != null) {
            rotateHandler.obtainMessage(what, orientation, 0).sendToTarget();
        }
    }

}
