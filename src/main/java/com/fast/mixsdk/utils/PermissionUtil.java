/*
 * Checks, requests and classifies Android runtime permissions, and parses a permission config
 * string of entries separated by "/", where each entry is a permission name, then "-", then a
 * message. Below API level 23 (M) the check methods report every permission as granted. The
 * overloads without an Activity take it from the SDK singleton's getContext, and
 * checkPermissionState sorts names by whether the system suggests showing a rationale.
 */
package com.fast.mixsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fast.mixsdk.FastMixSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionUtil {
    /**
     * Map keys that checkPermissionState uses for its two groups.
     */
    public static final String shouldShow = "shouldShow";
    public static final String shouldNotShow = "shouldNotShow";

    public static final String key = "permissions";
    public static final String regex = "/";
    public static final String regexInner = "-";

    public static final int ALL_PERMISSION = 170;
    public static final int READ_PHONE_STATE = 171;
    public static final int WRITE_EXTERNAL_STORAGE = 172;
    public static final int ACCESS_WIFI_STATE = 173;
    public static final int GO_SETTINGS_PAGE = 180;


    public static boolean checkPermission(Activity activity, String permission) {
        if (FastUtils.getSDKVersion() < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only if every listed permission is granted; an empty array returns true.
     */
    public static boolean checkPermission(Activity activity, String[] permissions) {
        if (FastUtils.getSDKVersion() < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldRequest(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * True only when every permission wants a rationale; the first false returns false at once,
     * and an empty array gives true.
     */
    public static boolean shouldRequest(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!shouldRequest(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: "A-need a/B-need b" yields {"A", "B"}; an entry with no "-" is kept whole, and a
     * null or empty config gives an empty array.
     */
    public static String[] getPermissions(String permissionsConfig) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(permissionsConfig)) {
            return result.toArray(new String[0]);
        }

        String[] permissions = permissionsConfig.split(regex);
        for (String permission : permissions) {
            String[] pInfo = permission.split(regexInner);
            // Guards against an entry made only of "-", which split turns into an empty array.
            if (pInfo.length > 0) {
                result.add(pInfo[0]);
            }
        }
        return result.toArray(new String[0]);
    }

    public static String[] getPermissionsDenied(String[] permissionNames) {
        return getPermissionsDenied(FastMixSDK.getInstance().getContext(), permissionNames);
    }

    /**
     * Keeps input order and returns only the names that checkPermission reports as not granted.
     */
    public static String[] getPermissionsDenied(Activity activity, String[] permissions) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                result.add(permission);
            }
        }
        return result.toArray(new String[0]);
    }

    public static HashMap<String, String[]> checkPermissionState(String[] permissionNames) {
        return checkPermissionState(FastMixSDK.getInstance().getContext(), permissionNames);
    }

    /**
     * 检测权限的状态
     */
    public static HashMap<String, String[]> checkPermissionState(Activity activity, String[] permissionNames) {
        // shouldShowRequestPermissionRationale is false before a first request, after a denial
        // with don't ask again, and when the permission is already granted, so shouldNotShow mixes
        // all of those cases.
        HashMap<String, String[]> result = new HashMap<>();
        List<String> showList = new ArrayList<>();
        List<String> notShowList = new ArrayList<>();
        for (String permission : permissionNames) {
            if (PermissionUtil.shouldRequest(activity, permission)) {
                showList.add(permission);
            } else {
                notShowList.add(permission);
            }
        }
        result.put(shouldShow, showList.toArray(new String[0]));
        result.put(shouldNotShow, notShowList.toArray(new String[0]));
        return result;
    }

    /**
     * Finds the message for permissionName by a case-insensitive match on the name part; returns
     * an empty string when no entry has both a name and a message.
     */
    public static String getMessage(String permissionsConfig, String permissionName) {
        permissionName = permissionName.trim();
        permissionsConfig = permissionsConfig.trim();

        String[] permissions = permissionsConfig.split(regex);
        for (String permission : permissions) {
            // Limit 2 splits only at the first "-", so a message may itself contain "-": "A-x-y"
            // gives the message "x-y".
            String[] pInfo = permission.split(regexInner, 2);
            if (pInfo.length > 1) {
                if (pInfo[0].equalsIgnoreCase(permissionName)) {
                    return pInfo[1];
                }
            }
        }
        return "";
    }
}
