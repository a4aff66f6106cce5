/*
 * Robolectric tests of the notch plugin that query a local device-info server, which NotchHost
 * starts on a fixed port. Before each test, Notch's private static notch field is reset to null by
 * reflection, so nothing cached by an earlier test carries over. The phone permission is granted
 * before the game is built so that init is not held. call sends one method through callPluginFunc,
 * then polls the main looper for up to five seconds, looking only at messages added since the call
 * for the wanted code. The server is stopped after each test.
 */
package com.fast.mixsdk.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvonor.bridge.FastUnityContext;
import com.fast.mixsdk.impl.EvvoNorImpl;
import com.solmetix.tgame1.host.NotchHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NotchTest {
    private static final String NOTCH = "com.fast.mixsdk.notch.Notch";
    /**
     * Every test starts the device-info server on this port.
     */
    private static final int PORT = 18082; // Fast_Notch_Url
    private FastUnityContext game;

    @Before
    public void startGame() throws Exception {
        // Clearing the static field through reflection makes each test start with no prior notch
        // state, as a fresh process would.
        Field notch = Notch.class.getDeclaredField("notch"); // each test is a new program run
        notch.setAccessible(true);
        notch.set(null, null);
        UnityPlayer.messages.clear();
        EvvoNorImpl.getInstance().getSDKCallback().clear(); // listeners of earlier tests' activities
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE"); // asked before init
        game = Robolectric.buildActivity(FastUnityContext.class).setup().get();
    }

    @After
    public void stopServer() {
        NotchHost.stopDeviceInfoServer();
    }

    /** Calls Notch as Unity does and waits for the OnAndroidResult with that code; gives its msg. */
    private String call(String method, int code) throws Exception {
        // Remembers where new messages begin, so an older result with the same code is never
        // matched.
        int from = UnityPlayer.messages.size();
        game.callPluginFunc(NOTCH, method);
        // Sleeps 20 ms between rounds so background work can post its answer, and gives up after
        // 5000 ms.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            while (from < UnityPlayer.messages.size()) {
                // Each new payload is parsed as JSON, whatever its method name.
                JSONObject result = new JSONObject(UnityPlayer.messages.get(from++)[2]);
                if (result.getInt("code") == code) {
                    return result.getString("msg");
                }
            }
        }
        // fail throws an AssertionError, so the return null is never reached.
        fail("no " + code + " after " + method);
        return null;
    }

    @Test
    public void notchPluginAnswersTheGame() throws Exception {
        NotchHost.startDeviceInfoServer(PORT);
        assertEquals("open Notch Success", call("openNotchScreen", 702));
        // no cutout and a model the server does not know: f from is_shaped (0)
        assertEquals("false", new JSONObject(call("getNotchScreen", 700)).getString("hasNotchScreen"));
        JSONObject device = new JSONObject(call("getDeviceInfo", 701));
        // The default Robolectric device model comes back as unit_type.
        assertEquals("robolectric", device.getString("unit_type"));
        assertEquals(0, device.getInt("f"));
        assertEquals(86400, device.getInt("out_time"));
    }

    @Test
    public void notchFromServerTableWithoutCutoutElseFromTheCutout() throws Exception {
        NotchHost.startDeviceInfoServer(PORT);
        // No cutout is given yet, so the server's table decides, and the notch width equals the
        // system status bar height.
        NotchHost.setDeviceModel("ANE-AL00"); // a notch model in the server's table
        JSONObject info = new JSONObject(call("getNotchScreen", 700));
        assertEquals("true", info.getString("hasNotchScreen"));
        int statusBar = game.getResources().getDimensionPixelSize(game.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(statusBar, info.getInt("notchWight"));

        // Once a real cutout exists, its height of 80 is reported instead of the status bar height
        // from the table.
        NotchHost.giveCutout(100, 80);
        info = new JSONObject(call("getNotchScreen", 700));
        assertEquals("true", info.getString("hasNotchScreen"));
        assertEquals(80, info.getInt("notchWight")); // portrait: the cutout's height
        assertEquals("top", info.getString("notchLocation"));
        assertEquals("center", info.getString("notchLocationDetail"));
    }

    @Test
    public void deviceInfoIsCachedUntilOutTimeThenServerDownGivesMinusOne() throws Exception {
        // The second argument gives an out_time of 1, so the cached answer expires within the 1100
        // ms sleep below.
        NotchHost.startDeviceInfoServer(PORT, 1);
        NotchHost.setDeviceModel("SM-G9600");
        String first = call("getDeviceInfo", 701);
        JSONObject device = new JSONObject(first);
        assertEquals("samsung", device.getString("brand"));
        assertEquals(0, device.getInt("f"));

        NotchHost.stopDeviceInfoServer();
        // With the server down, the cached answer still comes back unchanged because out_time has
        // not yet passed.
        assertEquals(first, call("getDeviceInfo", 701)); // from the cache
        Thread.sleep(1100);
        // After expiry the fetch fails, and the result carries status -1.
        assertEquals(-1, new JSONObject(call("getDeviceInfo", 701)).getInt("status"));
    }
}
