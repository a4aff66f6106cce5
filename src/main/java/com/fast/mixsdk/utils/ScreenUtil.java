package com.fast.mixsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

public class ScreenUtil {

    /**
     * Shared by all activities. autoScaleView uses whatever the last calculateViewSize stored, and
     * 0 before any call.
     */
    private static int viewWidth;
    private static int viewHeight;

    /** Screen width in pixels in the current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels in the current orientation. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Keeps the activity in the rotation it has now until requestedOrientation is set again. */
    public static void lockScreenOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * Size of a centred panel for the activity's orientation: 85% x 70% of the screen in portrait,
     * 80% x 80% in landscape (as the privacy dialog), so 1080x1920 gives 918x1344.
     */
    public static void calculateViewSize(Activity activity) {
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The cast drops the fraction: 1080 * 0.85 = 918.0 gives 918.
        viewWidth = (int) (getScreenWidth(activity) * (portrait ? 0.85 : 0.8));
        viewHeight = (int) (getScreenHeight(activity) * (portrait ? 0.7 : 0.8));
    }

    /** Gives the view the size calculateViewSize found. */
    public static void autoScaleView(Activity activity, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The view must already have layout params, as it does once it is attached to a parent.
        params.width = viewWidth;
        params.height = viewHeight;
        view.setLayoutParams(params);
    }
}
