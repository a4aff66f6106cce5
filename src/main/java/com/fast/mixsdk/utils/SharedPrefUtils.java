/*
 * Reads and writes the SDK's preferences file "fast_mixsdk_sp". Each getInstance call builds a new
 * wrapper over the SharedPreferences the Context returns for that name and mode. The no-argument
 * form uses FastMixSDK's Application with MODE_PRIVATE. put stores Booleans as booleans and every
 * other value as its string form, which the two readers here cover.
 */
package com.fast.mixsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fast.mixsdk.FastMixSDK;

/**
 * SDK的SharedPreferences读写
 */
public class SharedPrefUtils {
    private static final String SP_NAME = "fast_mixsdk_sp";
    private final SharedPreferences sp;

    private SharedPrefUtils(Context context, int mode) {
        sp = context.getSharedPreferences(SP_NAME, mode);
    }

    public static SharedPrefUtils getInstance(Context context, int mode) {
        return new SharedPrefUtils(context, mode);
    }

    /**
     * The SDK's Application's preferences (SplashPage reads them before UserAuth.init).
     */
    public static SharedPrefUtils getInstance() {
        return getInstance(FastMixSDK.getInstance().getApplication(), Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public String getString(String key) {
        // A missing key reads as "".
        return sp.getString(key, "");
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // An Integer 5 is stored as the string "5" and must be read back with getString. A null
        // value is stored as the text "null".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory preferences at once and writes the file asynchronously.
        editor.apply();
    }
}
