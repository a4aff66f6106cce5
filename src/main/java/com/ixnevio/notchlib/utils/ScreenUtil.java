/*
 * Reports whether the context's current orientation is portrait; any other value, including
 * undefined, gives false.
 */
package com.ixnevio.notchlib.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
