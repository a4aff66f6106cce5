/*
 * Robolectric tests for calling plugin methods by class and method name. The first starts the game
 * activity, calls a user-plugin method whose result lands in UnityPlayer.messages, and checks the
 * return-value path, including "" for unknown names. The second checks ReflectUtils overload
 * matching directly against JDK classes.
 */
package com.evvonor.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fast.mixsdk.utils.ReflectUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginsFuncTest {
    private static final String USER = "com.fast.mixsdk.plugin.FastUser";

    // job 15: Unity names a plugin and method; the method runs and its return comes back.
    @Test
    public void unityCallsPluginByReflection() throws Exception {
        // The permission is granted before the activity is built and set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        FastUnityContext game = Robolectric.buildActivity(FastUnityContext.class).setup().get();
        // Running the main looper finishes posted startup work; clearing messages afterwards
        // leaves only this call's output to inspect.
        shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.messages.clear();

        game.callPluginFunc(USER, "dealProductList", "[\"gem_60\"]");
        shadowOf(Looper.getMainLooper()).idle();
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        // The third element of a message holds the JSON result; code 1501 carries the passed
        // product list back as msg.
        assertEquals("{\"code\":1501,\"msg\":\"[\\\"gem_60\\\"]\"}", last[2]);

        assertTrue(new JSONObject(game.callPluginFuncWithReturn(USER, "getSDKExtension")).has("rand"));
        // An unknown method or class only gives "".
        assertEquals("", game.callPluginFuncWithReturn(USER, "noSuchMethod"));
        assertEquals("", game.callPluginFuncWithReturn("com.fast.NoSuchPlugin", "getSDKExtension"));
    }

    // Boxed arguments match primitive parameters, and an exact overload beats f(Object).
    @Test
    public void reflectMatchesBoxedArguments() {
        assertEquals(7, ReflectUtils.reflect("java.lang.Math").method("max", 3, 7).get());
        assertEquals(7L, ReflectUtils.reflect("java.lang.Math").method("max", 3L, 7L).get());
        // A char[] argument selects valueOf(char[]) rather than valueOf(Object), which gives "ok".
        assertEquals("ok", ReflectUtils.reflect("java.lang.String").method("valueOf", new char[]{'o', 'k'}).get());
        // Chains a second call on the returned Integer 12: compareTo(13) gives -1.
        assertEquals(-1, ReflectUtils.reflect("java.lang.Integer").method("valueOf", "12").method("compareTo", 13).get());
        try {
            // String arguments fit no max overload, so reflect throws a RuntimeException.
            ReflectUtils.reflect("java.lang.Math").method("max", "3", "7");
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
