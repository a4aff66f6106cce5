/*
 * Reports display-cutout facts for an activity's window and can set that window to draw into the
 * cutout, all through one eagerly created instance. getNotchInfo wraps getNotchDetailInfo.
 * getNotchDetailInfo posts to the decor view, reads the root window insets there, and classifies
 * the cutout's first bounding rect by screen edge and by position along that edge. Below API 28,
 * or without insets, callers get hasNotch false, zero size and empty strings. getCpuName and
 * getScreenWH are separate device queries and share no state with the cutout code.
 */
package com.ixnevio.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.fast.mixsdk.notch.util.net.CallBack;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Notch facts from the window's display cutout (API 28+; older systems report no notch).
 */
public class NotchScreenManager {
    /**
     * Created at class load and holding no fields, so every caller shares it without any locking.
     */
    private static final NotchScreenManager instance = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return instance;
    }

    /**
     * Lets the window lay out into the cutout on the short edges; callBack gets the cutout mode now set.
     */
    public void setDisplayInNotch(Activity activity, CallBack callBack) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Below API 28 the mode stays "", so callBack still runs once, but with an empty string.
        String mode = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The new mode is written into the params object, then handed back through
            // setAttributes so the window applies it.
            activity.getWindow().setAttributes(lp);
            mode = String.valueOf(lp.layoutInDisplayCutoutMode);
        }
        callBack.callBack(mode);
    }

    public void getNotchInfo(Activity activity, final INotchScreen.NotchScreenCallback callback) {
        // Adapts the detail callback to the plain one by passing on only the info object and
        // dropping size and location.
        getNotchDetailInfo(activity, new INotchScreen.NotchScreenDetailInfoCallback() {
            @Override
            public void onDetailResult(INotchScreen.NotchScreenInfo notchScreenInfo, int notchWidth, int notchHeight, String notchLocation, String notchLocationDetail) {
                callback.onResult(notchScreenInfo);
            }
        });
    }

    /**
     * Runs once the window is attached (the insets exist only then), on the main thread.
     */
    public void getNotchDetailInfo(Activity activity, final INotchScreen.NotchScreenDetailInfoCallback callback) {
        final View decor = activity.getWindow().getDecorView();
        // The callback always runs later from the main thread's queue, never inside this call,
        // even when the view is already attached.
        decor.post(new Runnable() {
            @Override
            public void run() {
                INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
                // Below API 28 insets is forced to null so no DisplayCutout method is reached; a
                // view with no root insets also gives null and ends as "no notch".
                WindowInsets insets = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? null : decor.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                List<Rect> rects = cutout == null ? null : cutout.getBoundingRects();
                // A cutout whose bounding-rect list is empty still counts as no notch.
                info.hasNotch = rects != null && !rects.isEmpty();
                if (!info.hasNotch) {
                    callback.onDetailResult(info, 0, 0, "", "");
                    return;
                }
                // Only the first bounding rect is measured; any further cutouts are ignored.
                Rect rect = rects.get(0);
                String location;
                String detail;
                // Vertical insets win: a positive top or bottom inset picks that edge, with top
                // preferred when both are set. Otherwise the edge is left or right, and right is
                // chosen whenever the left inset is zero.
                if (cutout.getSafeInsetTop() > 0 || cutout.getSafeInsetBottom() > 0) {
                    location = cutout.getSafeInsetTop() > 0 ? "top" : "bottom";
                    detail = along(rect.centerX(), decor.getWidth(), "left", "right");
                } else {
                    location = cutout.getSafeInsetLeft() > 0 ? "left" : "right";
                    detail = along(rect.centerY(), decor.getHeight(), "top", "bottom");
                }
                callback.onDetailResult(info, rect.width(), rect.height(), location, detail);
            }
        });
    }

    private static String along(int center, int length, String start, String end) {
        // Splits the length into thirds with integer division. For length 1080, a center below 360
        // gives start, above 720 gives end, and 360 to 720 inclusive gives "center".
        return center < length / 3 ? start : center > length * 2 / 3 ? end : "center";
    }

    /**
     * The "Hardware" (ARM) or "model name" (x86) line of /proc/cpuinfo, else Build.HARDWARE.
     */
    public String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The first line with either prefix wins; the text after its first colon is
                // returned trimmed, and a line with no colon returns whole because indexOf gives
                // -1.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when no line matches or the file cannot be read.
        return Build.HARDWARE;
    }

    /**
     * The full screen size in pixels as "WxH", in the current orientation.
     */
    public String getScreenWH(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the system bar areas too, so the size can exceed the app's usable
        // window.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
