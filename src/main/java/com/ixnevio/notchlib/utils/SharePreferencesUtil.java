/*
 * Persists one JSON device-info record in a private preferences file under a single key, and each
 * save replaces it. getDeviceInfo parses it back, saveDeviceInfo writes it, and clearDeviceInfo
 * removes it; the three share only the file name and key.
 */
package com.ixnevio.notchlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the device info as {"data": the server's data, "expirationTime": ms}.
 */
public class SharePreferencesUtil {
    private static final String NAME = "notch_device_info";
    private static final String KEY_DEVICE_INFO = "device_info";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when nothing is saved or the saved text is unreadable.
     */
    public static JSONObject getDeviceInfo(Context context) {
        String saved = prefs(context).getString(KEY_DEVICE_INFO, null);
        if (saved == null) {
            return null;
        }
        try {
            // Text written by saveDeviceInfo parses here; anything else stored under the key
            // reaches the catch and gives null.
            return new JSONObject(saved);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void saveDeviceInfo(Context context, String data, long expirationTime) {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("data", data);
            deviceInfo.put("expirationTime", expirationTime);
            // apply writes to disk in the background, but a following getDeviceInfo on the same
            // file already sees the new value.
            prefs(context).edit().putString(KEY_DEVICE_INFO, deviceInfo.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clearDeviceInfo(Context context) {
        prefs(context).edit().remove(KEY_DEVICE_INFO).apply();
    }
}
