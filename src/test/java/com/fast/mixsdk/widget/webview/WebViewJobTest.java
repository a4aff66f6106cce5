/*
 * Robolectric tests of the WebView dialog that the game opens from a JSON config through
 * setWebViewConfig and then createWebView. They check window size, visible buttons, the loaded
 * URL, orientation and sensor-driven rotation. setUp builds the game and reads the screen width
 * and height through ScreenUtil, and every expected size is derived from these. open applies a
 * config, idles the looper so the dialog shows, and returns the newest dialog. The last test
 * checks WebViewDialogConfig.Builder and its companion helpers directly.
 */
package com.fast.mixsdk.widget.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvonor.bridge.FastUnityContext;
import com.fast.mixsdk.R;
import com.fast.mixsdk.utils.ScreenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Collections;

/** Job 14: Unity's setWebViewConfig/createWebView on the game activity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobTest {
    private FastUnityContext game;
    /**
     * Screen size in pixels; an expected size is one of these times a scale, truncated by an int
     * cast, so a w of 480 at 0.5 gives 240.
     */
    private int w, h;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(FastUnityContext.class).setup().get();
        idle();
        w = ScreenUtil.getScreenWidth(game);
        h = ScreenUtil.getScreenHeight(game);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebViewDialog open(String json) {
        game.setWebViewConfig(json);
        game.createWebView();
        idle();
        // Relies on the newest dialog being the one this config just created.
        return (WebViewDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertSize(WebViewDialog d, int width, int height) {
        assertEquals(width, d.getWindow().getAttributes().width);
        assertEquals(height, d.getWindow().getAttributes().height);
    }

    private static void assertShown(WebViewDialog d, boolean... shown) {
        // Fixed order: back, forward, refresh, bar cancel, main cancel, bar; each call must pass
        // six flags in this order.
        int[] ids = {R.id.fast_mixsdk_btn_back, R.id.fast_mixsdk_btn_forward, R.id.fast_mixsdk_btn_refresh,
                R.id.fast_mixsdk_btn_bar_cancel, R.id.fast_mixsdk_btn_main_cancel, R.id.fast_mixsdk_webview_bar};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("view " + i, shown[i] ? View.VISIBLE : View.GONE, d.findViewById(ids[i]).getVisibility());
        }
    }

    @Test
    public void barWithChosenButtonsAtScaleThenCancelCloses() {
        WebViewDialog d = open("{\"url\":\"http://127.0.0.1:9/news\",\"tittle\":\"News\","
                + "\"displayBtns\":\"BACK|CANCEL\",\"widthScale\":0.5,\"heightScale\":0.6}");
        assertTrue(d.isShowing());
        assertSize(d, (int) (w * 0.5), (int) (h * 0.6));
        // The web content view takes the same width as the dialog window.
        assertEquals((int) (w * 0.5), d.findViewById(R.id.fast_mixsdk_view_fastwebview).getLayoutParams().width);
        // BACK|CANCEL shows back and bar cancel along with the bar, and main cancel stays hidden
        // while the bar is shown.
        assertShown(d, true, false, false, true, false, true);
        assertEquals("News", ((TextView) d.findViewById(R.id.fast_mixsdk_tv_tittle)).getText().toString());
        WebView web = d.findViewById(R.id.fast_mixsdk_wv_cus);
        assertEquals("http://127.0.0.1:9/news", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode()); // the bridge is exposed
        // Orientation is locked while the dialog shows and returns to unspecified after it closes.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, game.getRequestedOrientation());

        d.findViewById(R.id.fast_mixsdk_btn_bar_cancel).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, game.getRequestedOrientation());
    }

    @Test
    public void modalOpensModelWebViewActFullScreenWithDefaultButtons() {
        // isModal moves the page to a separate ModelWebViewAct instead of a dialog on the game.
        game.setWebViewConfig("{\"url\":\"http://127.0.0.1:9/m\",\"isModal\":true,\"widthScale\":0.5,\"heightScale\":0.5}");
        game.createWebView();
        idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ModelWebViewAct.class.getName(), started.getComponent().getClassName());

        ModelWebViewAct act = Robolectric.buildActivity(ModelWebViewAct.class, started).setup().get();
        WebViewDialog d = (WebViewDialog) ShadowDialog.getLatestDialog();
        // In the modal the given 0.5 scales are ignored and the dialog fills the screen.
        assertSize(d, w, h);
        // With no displayBtns, the default back, forward, refresh and cancel buttons appear,
        // matching the builder default checked below.
        assertShown(d, true, true, true, true, false, true);
        d.findViewById(R.id.fast_mixsdk_btn_bar_cancel).performClick();
        idle();
        // Bar cancel in the modal finishes the hosting activity rather than just the dialog.
        assertTrue(act.isFinishing());
    }

    @Test
    public void sizeModesByPriorityAndNoBarKeepsMainCancel() {
        // Absolute sizes win over the scales when both are given.
        WebViewDialog d = open("{\"absoluteWidth\":300,\"absoluteHeight\":200,\"widthScale\":0.5,\"heightScale\":0.5,"
                + "\"isNeedShowBar\":false,\"displayBtns\":\"CANCEL\"}");
        assertSize(d, 300, 200);
        // With isNeedShowBar false the bar and its buttons are hidden, and CANCEL shows the main
        // cancel instead.
        assertShown(d, false, false, false, false, true, false);
        d.cancel();
        // 0.5 px truncates to 0, so the scale is used
        assertSize(open("{\"absoluteWidth\":0.5,\"absoluteHeight\":200,\"widthScale\":0.5,\"heightScale\":0.5}"),
                (int) (w * 0.5), (int) (h * 0.5));
        // an unknown preset is medium, 0.75x0.8
        assertSize(open("{\"presetSize\":\"HUGE\"}"), (int) (w * 0.75), (int) (h * 0.8));
    }

    @Test
    @Config(qualifiers = "land")
    public void portraitContentOnLandscapeTradesScalesAndTurnsWithTheSensor() {
        SensorManager sm = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registers an accelerometer so the dialog's sensor listener can receive the readings sent
        // below.
        shadowOf(sm).addSensor(acc);
        // gravity along -X: turned 90 degrees clockwise, reverse_landscape; along +X: landscape
        float[][] readings = {{-9.8f, 0, 0}, {9.8f, 0, 0}};
        float[] turns = {90f, -90f};
        for (int i = 0; i < 2; i++) {
            // orientation 1 on a landscape screen swaps the scales, so the window is 0.8 of w by
            // 0.5 of h and the content is h * 0.5 wide.
            WebViewDialog d = open("{\"orientation\":1,\"widthScale\":0.5,\"heightScale\":0.8}");
            assertSize(d, (int) (w * 0.8), (int) (h * 0.5));
            View web = d.findViewById(R.id.fast_mixsdk_view_fastwebview);
            assertEquals((int) (h * 0.5), web.getLayoutParams().width);
            // Each reading rotates the content by the matching turn, 90 for the first and -90 for
            // the second.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, readings[i]).build());
            idle();
            assertEquals(turns[i], web.getRotation(), 0);
            // Closed before the next loop so the next open starts from a fresh dialog.
            d.cancel();
        }
    }

    @Test
    public void builderRules() {
        WebViewDialogConfig.Builder b = new WebViewDialogConfig.Builder();
        // Built before any setter runs, so it keeps the defaults even after the builder is changed
        // below.
        WebViewDialogConfig first = b.build();
        assertEquals("BACK|CANCEL", b.setDisplayBtns("BACK", "CANCEL").build().getDisplayBtns());
        assertEquals("BACK|FORWARD|REFRESH|CANCEL", first.getDisplayBtns());
        // Empty varargs or an empty list both give an empty string.
        assertEquals("", b.setDisplayBtns().build().getDisplayBtns());
        assertEquals("", b.setDisplayBtns(new ArrayList<>()).build().getDisplayBtns());
        // An empty string splits into a one-element list holding the empty string, not an empty
        // list.
        assertEquals(Collections.singletonList(""), WebViewDialogConfig.Companion.getBtns(""));
        assertEquals(0.6, WebViewDialogConfig.Companion.getPresetSizeWidth("SMALL"), 0);
        // The SMALL preset has width 0.6, and an unknown preset falls back to the medium height of
        // 0.8.
        assertEquals(0.8, WebViewDialogConfig.Companion.getPresetSizeHeight("HUGE"), 0);
    }
}
