/*
 * Robolectric test of the rewarded-ad plugin, called the way Unity calls it through
 * FastUnityContext.callPluginFunc with the AdMobManager class name. The test checks the result
 * codes each ad id receives and each id's final status. The codes helper filters
 * UnityPlayer.messages to ad results for one id in arrival order and, as a side effect, stores the
 * last reward payload in earned. The test idles the main looper between steps to let loads finish
 * before the next calls, so the exact code sequences depend on where those idles fall.
 */
package com.fast.mixsdk.admob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvonor.bridge.FastUnityContext;
import com.fast.mixsdk.impl.EvvoNorImpl;
import com.fast.mixsdk.interfaces.IAD;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    /**
     * The class name passed as the target to callPluginFunc.
     */
    private static final String AD = "com.fast.mixsdk.admob.AdMobManager";

    /**
     * Set by codes whenever a matching result carries rewardAmount; because it is static, it keeps
     * the last payload found by any codes call.
     */
    private static JSONObject earned;

    /** The ad result codes Unity got for one ad id, in order; the reward data goes to earned. */
    private static List<Integer> codes(String adId) throws Exception {
        List<Integer> codes = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            if (!"OnAndroidResult".equals(m[1])) continue;
            JSONObject result = new JSONObject(m[2]);
            // Only codes 800 to 808 inclusive count as ad results; every other code is skipped.
            if (result.getInt("code") < 800 || result.getInt("code") > 808) continue;
            // msg is itself a JSON string holding adId and, for a reward, rewardAmount and
            // rewardType.
            JSONObject data = new JSONObject(result.getString("msg"));
            if (adId.equals(data.getString("adId"))) {
                codes.add(result.getInt("code"));
                if (data.has("rewardAmount")) earned = data;
            }
        }
        return codes;
    }

    // job 16: Unity preloads two ads, shows one, shows one not loaded, loads a blank id, reads a status.
    @Test
    public void rewardedAdsFromUnity() throws Exception {
        // Granting the gate permission lets init finish without opening PermissionActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        EvvoNorImpl.getInstance().getSDKCallback().clear(); // listeners of earlier tests' activities
        FastUnityContext game = Robolectric.buildActivity(FastUnityContext.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared after init so that only ad messages follow.
        UnityPlayer.messages.clear();

        game.callPluginFunc(AD, "preloadRewardedAD", "reward-a");
        game.callPluginFunc(AD, "preloadRewardedAD", "reward-b");
        game.callPluginFunc(AD, "preloadRewardedAD", "reward-b"); // still loading: dropped
        // A blank id still starts a load, which fails, so it receives 800 and then 802.
        game.callPluginFunc(AD, "preloadRewardedAD", " ");
        // Before the looper is idled the first load is still in flight.
        assertEquals(IAD.FastAdStatus.LOADING, AdMobManager.getInstance().getAdStatus("reward-a"));
        shadowOf(Looper.getMainLooper()).idle();
        game.callPluginFunc(AD, "preloadRewardedAD", "reward-b"); // loaded: reported again, no new load
        game.callPluginFunc(AD, "showRewardedAD", "reward-a");
        // reward-c was never preloaded, so the show gets 804 and no status is recorded for it.
        game.callPluginFunc(AD, "showRewardedAD", "reward-c");
        shadowOf(Looper.getMainLooper()).idle();
        game.callPluginFunc(AD, "showRewardedAD", "reward-a"); // already shown
        shadowOf(Looper.getMainLooper()).idle();

        // The second show of reward-a, after the first completed, gives the same 804 that the
        // never-loaded reward-c gets.
        assertEquals(List.of(800, 801, 803, 806, 807, 808, 804), codes("reward-a"));
        assertEquals(List.of(800, 801, 801), codes("reward-b"));
        assertEquals(List.of(804), codes("reward-c"));
        assertEquals(List.of(800, 802), codes(" "));
        assertEquals("reward-a", earned.getString("adId"));
        assertEquals(10, earned.getInt("rewardAmount"));
        assertEquals("coins", earned.getString("rewardType"));
        // Each status reflects the id's last step: the shown ad is DISMISSED, the unshown one
        // stays LOADED, the blank one LOAD_FAILED, and reward-c is absent (null).
        assertEquals(IAD.FastAdStatus.DISMISSED, AdMobManager.getInstance().getAdStatus("reward-a"));
        assertEquals(IAD.FastAdStatus.LOADED, AdMobManager.getInstance().getAdStatus("reward-b"));
        assertEquals(IAD.FastAdStatus.LOAD_FAILED, AdMobManager.getInstance().getAdStatus(" "));
        assertNull(AdMobManager.getInstance().getAdStatus("reward-c"));
    }
}
