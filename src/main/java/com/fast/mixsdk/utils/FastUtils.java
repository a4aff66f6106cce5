/*
 * Small static helpers: membership in a string array, conversion between maps and JSON object
 * strings, the app's version code and name, and the device API level. The package lookups fall
 * back to 0 or "" when the package info can't be read, after printing the stack trace.
 */
package com.fast.mixsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FastUtils {

    /**
     * Calls item.equals(value), so a null element in the array throws a NullPointerException. A
     * null value matches no non-null item.
     */
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static String createJsonDataFormHashMap(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /**
     * The key/value pairs of a JSON object string; empty when the string is no JSON object.
     */
    public static HashMap<String, String> getExtensionMap(String json) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString gives non-string values as their text, so 5 becomes "5". If reading
                // fails part-way, the pairs already read stay in the map.
                map.put(key, obj.getString(key));
            }
        } catch (Exception e) {
            Logger.w("FastUtils", "getExtensionMap: not a JSON object: " + json);
        }
        return map;
    }

    /**
     * The game server id kept beside the raw serverId; the game sends it as it is.
     */
    public static String getGameServerId(String serverId) {
        return serverId;
    }

    public static int getApkVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getApkVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
