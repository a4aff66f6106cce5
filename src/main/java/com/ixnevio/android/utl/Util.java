package com.ixnevio.android.utl;

import android.app.ActivityManager;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Util {

    /** Lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // The mask turns each byte into 0..255, so a byte of -1 prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** True while this app's process shows an activity in front (getRunningTasks only lists the app's own tasks). */
    public static boolean isTopActivity(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
