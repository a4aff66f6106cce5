/*
 * Wraps android.util.Log with level methods d, v, i, w and e, each in three forms: a message under
 * the shared default tag, a message under a caller's tag, and a message with an isRequired flag.
 * Output is gated by the SDK's log switch, which is read on every call, and isRequired true forces
 * the line out even when that switch is off.
 */
package com.fast.mixsdk.utils;

import android.util.Log;

import com.fast.mixsdk.FastMixSDK;

public class Logger {

    /**
     * Default tag for the one-argument and isRequired forms; it is static, so setTAG changes it
     * for every caller in the process.
     */
    private static String TAG = "MixSDK";

    public static void setTAG(String tag) {
        TAG = tag;
    }

    public static void d(Object msg) {
        d(TAG, msg);
    }

    /**
     * isRequired is unboxed here, so it must not be null; true logs even when the SDK switch is
     * off.
     */
    public static void d(String msg, Boolean isRequired) {
        if (logEnable() || isRequired) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, Object msg) {
        if (logEnable()) {
            Log.d(tag, msg.toString());
        }
    }

    public static void v(Object msg) {
        v(TAG, msg);
    }

    public static void v(String msg, Boolean isRequired) {
        if (logEnable() || isRequired) {
            Log.v(TAG, msg);
        }
    }

    public static void v(String tag, Object msg) {
        if (logEnable()) {
            Log.v(tag, msg.toString());
        }
    }

    public static void i(Object msg) {
        i(TAG, msg);
    }

    public static void i(String msg, Boolean isRequired) {
        if (logEnable() || isRequired) {
            Log.i(TAG, msg.toString());
        }
    }

    public static void i(String tag, Object msg) {
        if (logEnable()) {
            Log.i(tag, msg.toString());
        }
    }

    public static void w(Object msg) {
        w(TAG, msg);
    }

    public static void w(String msg, Boolean isRequired) {
        if (logEnable() || isRequired) {
            Log.w(TAG, msg.toString());
        }
    }

    public static void w(String tag, Object msg) {
        if (logEnable()) {
            Log.w(tag, msg.toString());
        }
    }

    public static void e(Object msg) {
        e(TAG, msg);
    }

    public static void e(String msg, Boolean isRequired) {
        if (logEnable() || isRequired) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, Object msg) {
        if (logEnable()) {
            Log.e(tag, msg.toString());
        }
    }

    /**
     * Looks up the SDK singleton on each call, so a change to its log switch applies to the next
     * log call.
     */
    private static boolean logEnable() {
        return FastMixSDK.getInstance().isLogEnable();
    }
}
