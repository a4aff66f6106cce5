package com.solmetix.tgame1.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.ixnevio.stub.DeviceInfoServer;

import org.robolectric.shadows.ShadowBuild;

/** Host actions for the notch area: the stand-in device-info server and the device's screen. */
public class NotchHost {
    /**
     * Only one server runs at a time; starting another stops this one first.
     */
    private static DeviceInfoServer server;

    /** Starts the stand-in device-info server on 127.0.0.1:port (Fast_Notch_Url points there). */
    public static DeviceInfoServer startDeviceInfoServer(int port) throws Exception {
        // 86400 seconds is one day.
        return startDeviceInfoServer(port, 86400);
    }

    /** The same, telling clients to keep its answers outTimeSeconds. */
    public static DeviceInfoServer startDeviceInfoServer(int port, long outTimeSeconds) throws Exception {
        stopDeviceInfoServer();
        server = DeviceInfoServer.start(port, outTimeSeconds);
        System.out.println("device-info server: listening on 127.0.0.1:" + port + DeviceInfoServer.PATH);
        return server;
    }

    /** The server goes down. */
    public static void stopDeviceInfoServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The device reports this model (Build.MODEL). */
    public static void setDeviceModel(String model) {
        ShadowBuild.setModel(model);
    }

    /**
     * Gives the shown window a display cutout as a device with a notch would: widthPx x heightPx in
     * the middle of the top edge of the portrait screen (the left edge in landscape), kept in every
     * insets state the window gets, as the window manager does.
     */
    public static void giveCutout(int widthPx, int heightPx) {
        // Takes the first resumed activity. It throws if none is resumed.
        Activity activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // In landscape the notch lies on the left edge, so its width runs along the screen's
        // height. Portrait example: 1080 px wide, 200x80 gives the rect (440,0,640,80) and a top
        // inset of 80.
        DisplayCutout cutout = dm.widthPixels > dm.heightPixels
                ? new DisplayCutout(Insets.of(heightPx, 0, 0, 0), new Rect(0, (dm.heightPixels - widthPx) / 2, heightPx, (dm.heightPixels + widthPx) / 2), null, null, null)
                : new DisplayCutout(Insets.of(0, heightPx, 0, 0), null, new Rect((dm.widthPixels - widthPx) / 2, 0, (dm.widthPixels + widthPx) / 2, heightPx), null, null);
        // A later insets state would lose the cutout, so it is set again after each layout. It is
        // reapplied only when it differs, which keeps requestApplyInsets from looping.
        ViewTreeObserver.OnGlobalLayoutListener keep = () -> {
            InsetsState state = decor.getViewRootImpl().getInsetsController().getState();
            if (!cutout.equals(state.getDisplayCutout())) {
                state.setDisplayCutout(cutout);
                decor.requestApplyInsets();
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(keep);
        // Applies it now rather than waiting for the next layout.
        keep.onGlobalLayout();
        // Runs the posted work so the views have the new insets before this returns.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + activity.getClass().getSimpleName() + " window has a display cutout " + cutout.getBoundingRects());
    }
}
